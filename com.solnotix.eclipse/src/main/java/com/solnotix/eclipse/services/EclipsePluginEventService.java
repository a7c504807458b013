/*
 * Event service for Eclipse that keeps the inherited plugin event behavior unchanged.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.events.AbstractPluginEventService;

public class EclipsePluginEventService extends AbstractPluginEventService {
}
