package com.solnotix.core.services.events.types.license;

/**
 * Published when the licence state changed, e.g. after a successful Standard Edition registration.
 */
public class LicenseStateEvent {
}
