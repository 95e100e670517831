package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's NBT tag: a value that a compound or a list can hold, with its type id.
 */
public interface Tag {
    /** The tag's type id: 9 for a list, 10 for a compound. */
    byte getId();
}
