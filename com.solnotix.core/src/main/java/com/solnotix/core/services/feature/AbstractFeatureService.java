package com.solnotix.core.services.feature;

/**
 * Base of the feature switches: every feature is off unless the IDE's implementation turns it on.
 */
public abstract class AbstractFeatureService implements FeatureService {
    /**
     * Each switch is off here; a subclass overrides those it turns on.
     */
    @Override
    public boolean teamViewEnabled() {
        return false;
    }

    @Override
    public boolean localViewEnabled() {
        return false;
    }

    @Override
    public boolean directGuidanceEnabled() {
        return false;
    }

    @Override
    public boolean isConnectComponentFilterEnabled() {
        return false;
    }
}
