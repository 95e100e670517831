package net.minecraft.commands;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level, and the players
 * online that its arguments can name.
 */
public class CommandSourceStack {
    private final int permissionLevel;
    private final List<ServerPlayer> players;

    public CommandSourceStack(int permissionLevel, List<ServerPlayer> players) {
        this.permissionLevel = permissionLevel;
        this.players = players;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
