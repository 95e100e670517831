package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    /** The type id of the elements, 0 while the list is empty. */
    public byte elementType() {
        return elements.isEmpty() ? 0 : elements.get(0).getId();
    }

    /** The compound at {@code index}, or a new empty compound when that element is not one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!elements.isEmpty() && tag.getId() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType());
        }
        elements.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return elements.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return elements.remove(index);
    }
}
