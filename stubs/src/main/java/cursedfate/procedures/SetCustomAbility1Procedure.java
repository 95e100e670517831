package cursedfate.procedures;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;

/**
 * Stand-in for Cursed Fate's SetCustomAbility1 procedure: sets custom ability slot 1 of the player named by the command.
 */
public class SetCustomAbility1Procedure {
    public static void execute(CommandContext<CommandSourceStack> arguments) {
        CustomAbilitySlots.set(arguments, 1);
    }
}
