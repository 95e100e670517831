/*
 * Keeps a stack of technique overrides in an entity's persistent data and mirrors the top entry
 * into the player variables' Technique field. The first push saves the current Technique under
 * BASE_KEY and sends it to a server player's client as the stable technique. The pop methods
 * shorten the stack and call applyTopOrBase, which applies the new top or, once the stack is
 * empty, restores the saved base and sends null. Pushes and re-applies store a marker under
 * LAST_TOUCH_KEY, which wasActiveThisTick compares against.
 */
package com.qualatro.addonpatcher;

import com.qualatro.addonpatcher.network.AddonPatcherNetwork;
import com.qualatro.addonpatcher.network.StableTechniquePacket;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

// Stack of temporary Technique overrides kept in the entity's persistent data; the original technique is restored once the stack empties.
public final class TechniqueDisguiseStack {
	/**
	 * Each list element is a compound holding an APPLIED technique string and a PERSISTENT flag;
	 * the last element is the one in effect.
	 */
	private static final String KEY = "cursedfate_addon_patcher_technique_disguise_stack";
	/**
	 * Written on the first push and removed when the stack empties, so baseTechnique checks the
	 * stack before reading it.
	 */
	private static final String BASE_KEY = "cursedfate_addon_patcher_technique_disguise_base";
	private static final String LAST_TOUCH_KEY = "cursedfate_addon_patcher_technique_disguise_last_touch";
	private static final String APPLIED = "applied";
	private static final String PERSISTENT = "persistent";

	private TechniqueDisguiseStack() {}

	public static boolean isActive(Entity entity) {
		return !stackOf(entity).isEmpty();
	}

	// True when a disguise is active now, or when the stack was changed during the current game tick.
	// Kusakabe cleanup hooks use this to avoid clearing state while a disguise is being pushed or popped.
	public static boolean wasActiveThisTick(Entity entity) {
		if (isActive(entity))
			return true;
		if (entity.m_9236_() == null)
			return false;
		// Example: touch stored 1200; while m_46467_ still returns 1200 this is true, and from
		// 1201 on it is false.
		return entity.getPersistentData().m_128454_(LAST_TOUCH_KEY) == entity.m_9236_().m_46467_();
	}

	private static void touch(Entity entity) {
		if (entity.m_9236_() != null) {
			entity.getPersistentData().m_128356_(LAST_TOUCH_KEY, entity.m_9236_().m_46467_());
		}
	}

	public static String baseTechnique(Entity entity) {
		if (stackOf(entity).isEmpty())
			return null;
		return entity.getPersistentData().m_128461_(BASE_KEY);
	}

	public static void push(Entity entity, String technique) {
		push(entity, technique, false);
	}

	public static void pushPersistent(Entity entity, String technique) {
		push(entity, technique, true);
	}

	private static void push(Entity entity, String technique, boolean persistent) {
		CursedfateModVariables.PlayerVariables pv = playerVariables(entity);
		if (pv == null)
			return;

		ListTag stack = stackOf(entity);
		// Only the first push saves the base, so after pushing A, then B, then popping both,
		// Technique returns to the value it had before A, not to A.
		if (stack.isEmpty()) {
			entity.getPersistentData().m_128359_(BASE_KEY, pv.Technique);
			// tell the client the base technique while the disguise is active
			sendStableTechnique(entity, pv.Technique);
		}
		CompoundTag entry = new CompoundTag();
		entry.m_128359_(APPLIED, technique);
		entry.m_128379_(PERSISTENT, persistent);
		stack.add(entry);
		entity.getPersistentData().m_128365_(KEY, stack);
		pv.Technique = technique;
		pv.syncPlayerVariables(entity);
		touch(entity);
	}

	public static void popTop(Entity entity) {
		ListTag stack = stackOf(entity);
		if (stack.isEmpty())
			return;
		int lastIndex = stack.size() - 1;
		// A persistent top blocks this pop: with [A, B persistent], popTop does nothing, while
		// popTopForce removes B and re-applies A.
		if (stack.m_128728_(lastIndex).m_128471_(PERSISTENT))
			return;
		stack.remove(lastIndex);
		entity.getPersistentData().m_128365_(KEY, stack);
		applyTopOrBase(entity, stack);
	}

	public static void popTopForce(Entity entity) {
		ListTag stack = stackOf(entity);
		if (stack.isEmpty())
			return;
		stack.remove(stack.size() - 1);
		entity.getPersistentData().m_128365_(KEY, stack);
		applyTopOrBase(entity, stack);
	}

	public static boolean popAs(Entity entity, String technique) {
		ListTag stack = stackOf(entity);
		int index = -1;
		// Searching from the top removes the newest match and ignores the persistent flag; a null
		// technique throws NullPointerException at equals.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (technique.equals(stack.m_128728_(i).m_128461_(APPLIED))) {
				index = i;
				break;
			}
		}
		if (index < 0)
			return false;

		boolean wasTop = index == stack.size() - 1;
		stack.remove(index);
		entity.getPersistentData().m_128365_(KEY, stack);
		// Removing a lower entry leaves the top, and so Technique, unchanged and stores no touch:
		// with [A, B, A], popAs(B) keeps A, while popAs(A) removes index 2 and applies B.
		if (wasTop)
			applyTopOrBase(entity, stack);
		return true;
	}

	private static void applyTopOrBase(Entity entity, ListTag remainingStack) {
		CursedfateModVariables.PlayerVariables pv = playerVariables(entity);
		// Without the capability, the stack is already shortened by the caller, but Technique and
		// BASE_KEY stay as they were and no touch is stored.
		if (pv == null)
			return;
		if (remainingStack.isEmpty()) {
			// The base must be read before BASE_KEY is removed on the next line.
			pv.Technique = entity.getPersistentData().m_128461_(BASE_KEY);
			entity.getPersistentData().m_128473_(BASE_KEY);
			// clear the client's stable technique
			sendStableTechnique(entity, null);
			pv.syncPlayerVariables(entity);
		} else {
			pv.Technique = remainingStack.m_128728_(remainingStack.size() - 1).m_128461_(APPLIED);
			pv.syncPlayerVariables(entity);
		}
		touch(entity);
	}

	private static void sendStableTechnique(Entity entity, String technique) {
		if (entity instanceof ServerPlayer serverPlayer) {
			AddonPatcherNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new StableTechniquePacket(technique));
		}
	}

	private static ListTag stackOf(Entity entity) {
		// 10 = compound tag type
		return entity.getPersistentData().m_128437_(KEY, 10);
	}

	private static CursedfateModVariables.PlayerVariables playerVariables(Entity entity) {
		return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
