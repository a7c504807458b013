package com.solnotix.core.utils.adapters;

import java.util.function.Consumer;

/**
 * A {@link Consumer} that ignores its argument, the default for optional callbacks.
 */
public class EmptyConsumer<T> implements Consumer<T> {
    /**
     * A non-null no-op, so the callback can be invoked without a null check.
     */
    @Override
    public void accept(T t) {
        // nothing to do
    }
}
