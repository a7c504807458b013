/*
 * Immutable value telling which of three scanners may run, compared by value so any instance with
 * the same three flags equals another, including NONE. Both equals and hashCode use all three
 * flags, so instances work as map keys or for spotting a change.
 */
package com.solnotix.core.models.entitlement;

/**
 * What the licence and the server sign-ins allow: which tools are ready to scan.
 */
public final class Entitlement {
    /** Nothing is allowed. */
    public static final Entitlement NONE = new Entitlement(false, false, false);

    private final boolean coverityReadyToScan;
    private final boolean sigmaReadyToScan;
    private final boolean blackDuckReadyToScan;

    public Entitlement(boolean coverityReadyToScan, boolean sigmaReadyToScan, boolean blackDuckReadyToScan) {
        this.coverityReadyToScan = coverityReadyToScan;
        this.sigmaReadyToScan = sigmaReadyToScan;
        this.blackDuckReadyToScan = blackDuckReadyToScan;
    }

    public boolean isCoverityReadyToScan() {
        return coverityReadyToScan;
    }

    public boolean isSigmaReadyToScan() {
        return sigmaReadyToScan;
    }

    public boolean isBlackDuckReadyToScan() {
        return blackDuckReadyToScan;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof Entitlement)) {
            return false;
        }
        final Entitlement other = (Entitlement) o;
        return coverityReadyToScan == other.coverityReadyToScan && sigmaReadyToScan == other.sigmaReadyToScan
                && blackDuckReadyToScan == other.blackDuckReadyToScan;
    }

    @Override
    public int hashCode() {
        // Packs the flags into bits 0, 1 and 2, so each of the eight combinations gets its own
        // hash from 0 to 7. For example, only the first and third flags set gives 1 | 4 = 5, and
        // NONE gives 0.
        return (coverityReadyToScan ? 1 : 0) | (sigmaReadyToScan ? 2 : 0) | (blackDuckReadyToScan ? 4 : 0);
    }

    @Override
    public String toString() {
        return "Entitlement[coverity=" + coverityReadyToScan + ", sigma=" + sigmaReadyToScan
                + ", blackDuck=" + blackDuckReadyToScan + "]";
    }
}
