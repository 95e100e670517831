package net.minecraftforge.api.distmarker;

/**
 * Stand-in for Forge's Dist: the kind of game the code runs in.
 */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
