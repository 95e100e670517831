package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Stand-in for Minecraft's Entity: its UUID, the level it is in, Forge's persistent data and its capabilities.
 */
public class Entity {
    private final UUID uuid;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Attaches {@code instance} under {@code capability}, as a capability provider does when the entity is created. */
    public <T> void attachCapability(Capability<T> capability, T instance) {
        capabilities.put(capability, instance);
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        T instance = (T) capabilities.get(capability);
        return instance == null ? LazyOptional.empty() : LazyOptional.of(instance);
    }
}
