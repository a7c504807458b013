package com.solnotix.core.models.scan;

/**
 * Outcome of a finished scan.
 */
public enum ScanResult {
    /**
     * How a scan ended; ScanState only says that it is COMPLETE.
     */
    SUCCEEDED,
    FAILED,
    CANCELLED
}
