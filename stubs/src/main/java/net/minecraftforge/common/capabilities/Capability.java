package net.minecraftforge.common.capabilities;

/**
 * Stand-in for Forge's Capability: a named key under which an entity carries an instance of {@code T}.
 */
public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
