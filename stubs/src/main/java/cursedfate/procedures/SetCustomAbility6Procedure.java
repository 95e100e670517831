package cursedfate.procedures;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;

/**
 * Stand-in for Cursed Fate's SetCustomAbility6 procedure: sets custom ability slot 6 of the player named by the command.
 */
public class SetCustomAbility6Procedure {
    public static void execute(CommandContext<CommandSourceStack> arguments) {
        CustomAbilitySlots.set(arguments, 6);
    }
}
