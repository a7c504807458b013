package com.solnotix.core.services.events.types.toolstate;

import com.solnotix.core.services.events.PluginEventListener;

/**
 * Receives {@link ToolStateEvent}s.
 */
@FunctionalInterface
public interface ToolStateEventListener extends PluginEventListener<ToolStateEvent> {
}
