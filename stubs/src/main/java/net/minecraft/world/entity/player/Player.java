package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Player: an entity with a game profile that keeps the messages shown to it.
 */
public class Player extends Entity {
    private final GameProfile gameProfile;
    private final List<Component> shownMessages = new ArrayList<>();

    public Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** Shows {@code message} to the player, above the hotbar when {@code actionBar}; kept in order of display. */
    public void m_5661_(Component message, boolean actionBar) {
        shownMessages.add(message);
    }

    public List<Component> shownMessages() {
        return shownMessages;
    }
}
