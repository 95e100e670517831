package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ServerPlayer: the server side of a connected player.
 */
public class ServerPlayer extends Player {
    public ServerPlayer(Level level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}
