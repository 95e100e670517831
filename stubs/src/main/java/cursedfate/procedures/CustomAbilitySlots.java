/*
 * Builds each field name from a prefix plus the slot number and reads or writes it by reflection;
 * a slot outside 1..6 has no such field and throws IllegalArgumentException naming it.
 */
package cursedfate.procedures;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the body Cursed Fate's six SetCustomAbility procedures share: custom slot N is ability 112 + N, with
 * the description and chant flow given on the command line, read and written in the numbered menu fields.
 */
final class CustomAbilitySlots {
    private CustomAbilitySlots() {
    }

    static void set(CommandContext<CommandSourceStack> arguments, int slot) {
        Entity entity;
        try {
            entity = EntityArgument.m_91452_(arguments, "name");
        } catch (CommandSyntaxException e) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }
        write(pv, "MenuAbilitySlotId", slot, 112.0 + slot);
        write(pv, "AbilityMenuDescribsion", slot, MessageArgument.m_96835_(arguments, "abilityname").getString());
        write(pv, "GuiAbilityFlowChant", slot, DoubleArgumentType.getDouble(arguments, "chantflow"));
        pv.syncPlayerVariables(entity);
    }

    static Object read(CursedfateModVariables.PlayerVariables pv, String field, int slot) {
        try {
            return CursedfateModVariables.PlayerVariables.class.getField(field + slot).get(pv);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field + slot, e);
        }
    }

    private static void write(CursedfateModVariables.PlayerVariables pv, String field, int slot, Object value) {
        try {
            CursedfateModVariables.PlayerVariables.class.getField(field + slot).set(pv, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field + slot, e);
        }
    }
}
