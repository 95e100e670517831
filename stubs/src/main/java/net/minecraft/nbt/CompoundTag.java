package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's CompoundTag: named values (strings, longs, booleans and nested tags) in a map.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** The stored string, or "" when the key is missing or holds something else. */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Long l ? l : 0L;
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    /**
     * The stored list when it is empty or holds elements of {@code elementType}; otherwise a new list that is not
     * attached to this compound.
     */
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public void m_128473_(String key) {
        values.remove(key);
    }
}
