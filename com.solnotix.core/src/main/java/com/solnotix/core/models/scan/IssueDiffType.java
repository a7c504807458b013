package com.solnotix.core.models.scan;

/**
 * Which issues the local view shows when compared with a reference scan.
 */
public enum IssueDiffType {
    /**
     * Every issue, whether or not it is in the reference scan.
     */
    ALL,
    NEW,
    FIXED
}
