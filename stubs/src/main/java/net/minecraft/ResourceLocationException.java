package net.minecraft;

/**
 * Stand-in for Minecraft's ResourceLocationException: thrown for a resource location with a character it may not hold.
 */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
