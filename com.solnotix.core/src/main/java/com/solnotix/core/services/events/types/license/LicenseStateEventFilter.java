/*
 * Holds the single topic under which LicenseStateEvent listeners register and events are
 * published.
 */
package com.solnotix.core.services.events.types.license;

import com.solnotix.core.services.events.PluginEventFilter;

/**
 * Topics of {@link LicenseStateEvent}s.
 */
public enum LicenseStateEventFilter implements PluginEventFilter<LicenseStateEvent> {
    SUCCESSFUL_STANDARD_EDITION_REGISTRATION
}
