/*
 * Records the Technique of the target of every custom-ability command, across all six
 * SetCustomAbility procedures. It passes the target's m_20148_() value and pv.Technique to
 * AddonCallerResolver.recordCaller. The hook runs at the head of execute, so it sees the technique
 * before the procedure body runs, and it never cancels or changes the call.
 */
package com.qualatro.addonpatcher.mixin;

import com.qualatro.addonpatcher.AddonCallerResolver;
import com.mojang.brigadier.context.CommandContext;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.SetCustomAbility1Procedure;
import cursedfate.procedures.SetCustomAbility2Procedure;
import cursedfate.procedures.SetCustomAbility3Procedure;
import cursedfate.procedures.SetCustomAbility4Procedure;
import cursedfate.procedures.SetCustomAbility5Procedure;
import cursedfate.procedures.SetCustomAbility6Procedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Listing all six procedure classes applies the same handler to each of them; remap = false makes
 * Mixin match the target names exactly as written.
 */
@Mixin(value = {
		SetCustomAbility1Procedure.class,
		SetCustomAbility2Procedure.class,
		SetCustomAbility3Procedure.class,
		SetCustomAbility4Procedure.class,
		SetCustomAbility5Procedure.class,
		SetCustomAbility6Procedure.class
}, remap = false)
public class SetCustomAbilityCallerMixin {
	@Inject(
			method = "execute",
			at = @At("HEAD")
	)
	private static void cursedfateaddonpatcher$captureCaller(CommandContext<CommandSourceStack> arguments, CallbackInfo ci) {
		// Exceptions from argument lookup or recording are dropped, so this hook can never stop
		// the command itself.
		try {
			Entity entity = EntityArgument.m_91452_(arguments, "name");
			// orElse(null) turns an absent capability into null, which the check below uses to
			// skip recording.
			CursedfateModVariables.PlayerVariables pv = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (pv != null) {
				AddonCallerResolver.recordCaller(entity.m_20148_(), pv.Technique);
			}
		} catch (Exception ignored) {}
	}
}
