package com.solnotix.core.services.impl;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.ToolInfo;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.toolstate.ToolStateEvent;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the installation state of the analysis tools reported by the controller and publishes
 * each change as a {@link ToolStateEvent}.
 */
public class ToolStateServiceImpl extends ProviderBase implements ToolStateService {
    private static final CSLogger logger = Logger.getLogger(ToolStateServiceImpl.class.getName());

    private final Map<LicensedToolsConfig.Type, InstalledToolInfo> tools = new EnumMap<>(LicensedToolsConfig.Type.class);

    public ToolStateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public synchronized InstalledToolInfo getToolInfo(@NotNull LicensedToolsConfig.Type toolType) {
        final InstalledToolInfo info = tools.get(toolType);
        return info != null ? info : InstalledToolInfo.notInstalled(toolType);
    }

    /**
     * Takes the tool states the controller reported; publishes an event when they changed.
     */
    public void updateToolStates(@NotNull List<ToolInfo> reported) {
        final Map<LicensedToolsConfig.Type, InstalledToolInfo> snapshot;
        synchronized (this) {
            final Map<LicensedToolsConfig.Type, InstalledToolInfo> updated = new EnumMap<>(LicensedToolsConfig.Type.class);
            for (ToolInfo tool : reported) {
                if (tool.getType() != LicensedToolsConfig.Type.UNRECOGNIZED) {
                    updated.put(tool.getType(), new InstalledToolInfo(tool.getType(), tool.getInstalled(),
                            StringUtils.trimToNull(tool.getInstallPath()), StringUtils.trimToNull(tool.getVersion())));
                }
            }
            if (sameState(tools, updated)) {
                return;
            }
            tools.clear();
            tools.putAll(updated);
            snapshot = new EnumMap<>(LicensedToolsConfig.Type.class);
            snapshot.putAll(tools);
        }
        logger.info("Installed tools: " + describe(snapshot));
        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(new ToolStateEvent(snapshot), EnumSet.allOf(ToolStateEventFilter.class));
    }

    private static boolean sameState(Map<LicensedToolsConfig.Type, InstalledToolInfo> a,
                                     Map<LicensedToolsConfig.Type, InstalledToolInfo> b) {
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<LicensedToolsConfig.Type, InstalledToolInfo> entry : a.entrySet()) {
            final InstalledToolInfo other = b.get(entry.getKey());
            if (entry.getValue().isInstalled() != other.isInstalled()
                    || !Objects.equals(entry.getValue().getInstallPath(), other.getInstallPath())
                    || !Objects.equals(entry.getValue().getVersion(), other.getVersion())) {
                return false;
            }
        }
        return true;
    }

    private static String describe(Map<LicensedToolsConfig.Type, InstalledToolInfo> snapshot) {
        final StringBuilder text = new StringBuilder();
        snapshot.forEach((type, info) -> text.append(type).append('=')
                .append(info.isInstalled() ? "installed" : "not installed").append(' '));
        return text.toString().trim();
    }
}
