package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ClientLevel: the client's level and the players loaded in it.
 */
public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    public List<AbstractClientPlayer> m_6907_() {
        return players;
    }
}
