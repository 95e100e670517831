package net.minecraftforge.common.util;

import java.util.function.Consumer;

/**
 * Stand-in for Forge's LazyOptional: a capability instance that may be absent.
 */
public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    /**
     * Holds the value itself, whereas Forge's version takes a NonNullSupplier and resolves it
     * lazily.
     */
    public static <T> LazyOptional<T> of(T value) {
        return new LazyOptional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
