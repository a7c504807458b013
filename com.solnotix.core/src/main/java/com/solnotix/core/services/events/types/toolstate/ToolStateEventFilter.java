package com.solnotix.core.services.events.types.toolstate;

import com.solnotix.core.services.events.PluginEventFilter;

/**
 * Topics of {@link ToolStateEvent}s: the code-analysis (SAST) tool.
 */
public enum ToolStateEventFilter implements PluginEventFilter<ToolStateEvent> {
    /**
     * The only topic, so a tool-state event reaches listeners only when it is published with it.
     */
    SAST
}
