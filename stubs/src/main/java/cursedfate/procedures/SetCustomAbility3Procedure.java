package cursedfate.procedures;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;

/**
 * Stand-in for Cursed Fate's SetCustomAbility3 procedure: sets custom ability slot 3 of the player named by the command.
 */
public class SetCustomAbility3Procedure {
    public static void execute(CommandContext<CommandSourceStack> arguments) {
        CustomAbilitySlots.set(arguments, 3);
    }
}
