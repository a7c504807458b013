package com.solnotix.core.models.scan;

/**
 * How the code-analysis view scans: automatically on change, on request, or from a server.
 */
public enum ScanMode {
    /**
     * Stored in PersistentState, so renaming a constant affects saved state.
     */
    AUTO,
    MANUAL,
    REMOTE
}
