/*
 * Declares four boolean switches that callers query to learn whether a feature is on.
 */
package com.solnotix.core.services.feature;

/**
 * Feature switches.
 */
public interface FeatureService {
    boolean teamViewEnabled();

    boolean localViewEnabled();

    boolean directGuidanceEnabled();

    boolean isConnectComponentFilterEnabled();
}
