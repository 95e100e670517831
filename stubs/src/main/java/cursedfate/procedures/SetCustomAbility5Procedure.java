package cursedfate.procedures;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;

/**
 * Stand-in for Cursed Fate's SetCustomAbility5 procedure: sets custom ability slot 5 of the player named by the command.
 */
public class SetCustomAbility5Procedure {
    public static void execute(CommandContext<CommandSourceStack> arguments) {
        CustomAbilitySlots.set(arguments, 5);
    }
}
