package com.solnotix.core.models.scan;

/**
 * Kind of scan whose results the local view shows; the persisted column and sort states are kept
 * per scan type.
 */
public enum ScanType {
    /**
     * Keys of maps stored in PersistentState, so renaming a constant breaks stored states.
     */
    SAST,
    SCA
}
