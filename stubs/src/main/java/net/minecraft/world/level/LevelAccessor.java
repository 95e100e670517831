package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's LevelAccessor, the view of a level that procedures receive.
 */
public interface LevelAccessor {
    boolean m_5776_();
}
