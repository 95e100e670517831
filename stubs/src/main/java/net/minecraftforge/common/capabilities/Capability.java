package net.minecraftforge.common.capabilities;

/**
 * Stand-in for Forge's Capability: a key under which an entity carries an instance of {@code T}.
 */
public class Capability<T> {
}
