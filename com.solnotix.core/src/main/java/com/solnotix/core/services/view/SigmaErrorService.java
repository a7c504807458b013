package com.solnotix.core.services.view;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the language server failed to start.
 */
public interface SigmaErrorService {
    /**
     * A boxed Boolean, but never null either way.
     */
    @NotNull
    Boolean getSigmaError();

    void setSigmaError(@NotNull Boolean error);
}
