package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;

/**
 * Localised texts.
 */
public interface MessageService {
    /**
     * Returns the text stored under the key.
     */
    @NotNull
    String getMessage(@NotNull String key);
}
