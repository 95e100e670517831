package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's Level: which side it lives on and its game time, advanced by the host once a tick.
 */
public class Level implements LevelAccessor {
    private final boolean clientSide;
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    @Override
    public boolean m_5776_() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** Advances the game time by one tick. */
    public void advanceTime() {
        gameTime++;
    }
}
