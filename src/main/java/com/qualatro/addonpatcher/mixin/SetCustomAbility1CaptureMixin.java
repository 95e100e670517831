/*
 * Runs at the head of SetCustomAbility1Procedure.execute and passes its command arguments to
 * RawAbilityRegistrationTracker.capture. The capture is keyed by the target's m_20148_ value and
 * slot 1, and it also records the Technique the entity held before the procedure ran. The
 * procedure continues in every case, because the injection is not cancellable.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.RawAbilityRegistrationTracker;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.SetCustomAbility1Procedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Records the raw command arguments of SetCustomAbility1Procedure (slot 1) without cancelling it.
@Mixin(value = SetCustomAbility1Procedure.class, remap = false)
public class SetCustomAbility1CaptureMixin {

    @Inject(method = "execute", at = @At("HEAD"))
    private static void cursedfateaddonpatcher$captureRaw(CommandContext<CommandSourceStack> arguments, CallbackInfo ci) {
        // The catch also covers exceptions thrown by capture itself, so a failure there cannot
        // stop the command.
        try {
            Entity entity = EntityArgument.m_91452_(arguments, "name");
            String description = MessageArgument.m_96835_(arguments, "abilityname").getString();
            double chantCost = DoubleArgumentType.getDouble(arguments, "chantflow");
            entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
                // Technique is read at HEAD, before the procedure changes anything; entities
                // without the capability are skipped without a capture.
                RawAbilityRegistrationTracker.capture(entity.m_20148_(), 1, pv.Technique, description, chantCost);
            });
        } catch (Exception ignored) {
            // arguments missing or unreadable: skip the capture
        }
    }
}
