package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
 */
public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}
