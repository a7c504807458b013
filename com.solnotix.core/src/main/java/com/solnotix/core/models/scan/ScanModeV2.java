package com.solnotix.core.models.scan;

/**
 * Scan mode of the local view: automatic or on request.
 */
public enum ScanModeV2 {
    /**
     * Unlike ScanMode, there is no remote mode here.
     */
    AUTO,
    MANUAL
}
