package com.weakerthanman.kusakabect.client;

import com.weakerthanman.kusakabect.helpers.CursedFateBridge;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for the Kusakabe addon's client texture helper: a player of Kusakabe's technique gets its shadow-style
 * ability icons.
 */
public class KusakabeAbilityTexturesClient {
    public static boolean usesNewShadowStyleIcons(Player player) {
        return player != null && CursedFateBridge.isKusakabe(player);
    }
}
