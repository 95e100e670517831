/*
 * Copies the arguments of the slot-2 custom ability command into RawAbilityRegistrationTracker
 * before SetCustomAbility2Procedure.execute runs. Each record is tagged with slot 2 and the
 * target's Technique value. The handler only reads the command context and never cancels or alters
 * the procedure.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.RawAbilityRegistrationTracker;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.SetCustomAbility2Procedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SetCustomAbility2Procedure.class, remap = false)
public class SetCustomAbility2CaptureMixin {
	/**
	 * Injecting at HEAD means the arguments and pv.Technique are read before the procedure body
	 * can change the player's variables.
	 */
	@Inject(
			method = "execute",
			at = @At("HEAD")
	)
	private static void cursedfateaddonpatcher$captureRaw(CommandContext<CommandSourceStack> arguments, CallbackInfo ci) {
		// Any failure, such as a missing argument or an unresolvable target, is swallowed so the
		// command still runs; nothing is captured in that case.
		try {
			Entity entity = EntityArgument.m_91452_(arguments, "name");
			String description = MessageArgument.m_96835_(arguments, "abilityname").getString();
			double chantCost = DoubleArgumentType.getDouble(arguments, "chantflow");
			// If the target lacks the player-variables capability, ifPresent skips the lambda and
			// no record is made.
			entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(pv -> {
				// The literal 2 is the slot number passed to the tracker.
				RawAbilityRegistrationTracker.capture(entity.m_20148_(), 2, pv.Technique, description, chantCost);
			});
		} catch (Exception ignored) {}
	}
}
