package com.weakerthanman.kusakabect.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the Kusakabe addon's per-entity runtime state: the maculation an ability hold builds up, which
 * burns out after a long hold and expires a while after the last one, and whether Kusakabe's menu is shown.
 */
public final class KusakabeRuntimeState {
    private static final long MACULATION_TICKS = 100;
    private static final int BURNOUT_HOLD_TICKS = 200;

    private static final class State {
        long maculationUntil = -1;
        int heldTicks;
        long lastTick;
        boolean menuShown;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    private KusakabeRuntimeState() {
    }

    /** One more tick of holding an ability: the maculation lasts until {@code now} plus its duration. */
    public static void maculate(Entity entity, long now) {
        State state = STATES.computeIfAbsent(entity.m_20148_(), id -> new State());
        state.maculationUntil = now + MACULATION_TICKS;
        state.heldTicks++;
    }

    public static void tick(Entity entity, long now) {
        State state = STATES.get(entity.m_20148_());
        if (state == null) {
            return;
        }
        state.lastTick = now;
        if (state.maculationUntil < 0) {
            return;
        }
        if (state.heldTicks >= BURNOUT_HOLD_TICKS) {
            clearMaculation(entity, true);
        } else if (now >= state.maculationUntil) {
            clearMaculation(entity, false);
        }
    }

    /** Ends the maculation; a burnout also ends the hold that caused it. */
    public static void clearMaculation(Entity entity, boolean burnout) {
        State state = STATES.get(entity.m_20148_());
        if (state != null) {
            state.maculationUntil = -1;
            if (burnout) {
                state.heldTicks = 0;
            }
        }
    }

    public static void showMenu(Entity entity, boolean shown) {
        State state = STATES.get(entity.m_20148_());
        if (state != null) {
            state.menuShown = shown;
        }
    }

    public static boolean hasAnyState(Entity entity) {
        return STATES.containsKey(entity.m_20148_());
    }

    public static boolean isMaculated(Entity entity) {
        State state = STATES.get(entity.m_20148_());
        return state != null && state.maculationUntil >= 0;
    }

    public static boolean isMenuShown(Entity entity) {
        State state = STATES.get(entity.m_20148_());
        return state != null && state.menuShown;
    }

    /** The game time of the last tick of the entity's state, or -1 without state. */
    public static long lastTick(Entity entity) {
        State state = STATES.get(entity.m_20148_());
        return state == null ? -1 : state.lastTick;
    }

    public static void clearAll(Entity entity) {
        STATES.remove(entity.m_20148_());
    }
}
