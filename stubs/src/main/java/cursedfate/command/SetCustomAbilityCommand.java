package cursedfate.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import cursedfate.procedures.SetCustomAbility1Procedure;
import cursedfate.procedures.SetCustomAbility2Procedure;
import cursedfate.procedures.SetCustomAbility3Procedure;
import cursedfate.procedures.SetCustomAbility4Procedure;
import cursedfate.procedures.SetCustomAbility5Procedure;
import cursedfate.procedures.SetCustomAbility6Procedure;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stand-in for Cursed Fate's custom ability commands:
 * {@code /setcustomability<N> <name> <chantflow> <abilityname...>} runs SetCustomAbility N's procedure.
 */
@Mod.EventBusSubscriber
public class SetCustomAbilityCommand {
    private static final List<Consumer<CommandContext<CommandSourceStack>>> PROCEDURES = List.of(
            SetCustomAbility1Procedure::execute, SetCustomAbility2Procedure::execute, SetCustomAbility3Procedure::execute,
            SetCustomAbility4Procedure::execute, SetCustomAbility5Procedure::execute, SetCustomAbility6Procedure::execute);

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        for (int i = 0; i < PROCEDURES.size(); i++) {
            Consumer<CommandContext<CommandSourceStack>> procedure = PROCEDURES.get(i);
            event.getDispatcher().register(Commands.m_82127_("setcustomability" + (i + 1))
                    .then(Commands.m_82129_("name", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("chantflow", DoubleArgumentType.doubleArg())
                                    .then(Commands.m_82129_("abilityname", MessageArgument.message())
                                            .executes(ctx -> {
                                                procedure.accept(ctx);
                                                return 0;
                                            })))));
        }
    }
}
