package com.weakerthanman.kusakabect.helpers;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for the Kusakabe addon's bridge to Cursed Fate: reads the player's Cursed Fate variables by name.
 */
public final class CursedFateBridge {
    /** Cursed Fate's technique value for Kusakabe's technique. */
    public static final String KUSAKABE_TECHNIQUE = "NewShadowStyle";

    private CursedFateBridge() {
    }

    /** The named boolean variable of the entity; false when the entity has no variables or no such field. */
    public static boolean readBool(Entity entity, String field) {
        CursedfateModVariables.PlayerVariables pv = variables(entity);
        try {
            return pv != null && (boolean) CursedfateModVariables.PlayerVariables.class.getField(field).get(pv);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    public static boolean isKusakabe(Entity entity) {
        CursedfateModVariables.PlayerVariables pv = variables(entity);
        return pv != null && KUSAKABE_TECHNIQUE.equals(pv.Technique);
    }

    /** The game time of the entity's level. */
    public static long serverTick(Entity entity) {
        return entity.m_9236_().m_46467_();
    }

    private static CursedfateModVariables.PlayerVariables variables(Entity entity) {
        return entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }
}
