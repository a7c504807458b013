package com.solnotix.core.utils.adapters;

import java.util.function.BiConsumer;

/**
 * A {@link BiConsumer} that ignores its arguments, the default for optional callbacks.
 */
public class EmptyBiConsumer<T, U> implements BiConsumer<T, U> {
    /**
     * A non-null no-op, so the callback can be invoked without a null check.
     */
    @Override
    public void accept(T t, U u) {
        // nothing to do
    }
}
