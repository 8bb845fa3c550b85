// Stand-in for Fresco's CloseableReference (Fresco's image pipeline needs native code): a plain holder, as
// nothing here is pooled.
package com.facebook.common.references;

public final class CloseableReference<T> {
    private final T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T> CloseableReference<T> of(T value) {
        return new CloseableReference<>(value);
    }

    public T get() {
        return value;
    }
}
