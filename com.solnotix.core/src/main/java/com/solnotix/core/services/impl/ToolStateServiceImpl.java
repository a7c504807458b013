/*
 * Keeps the latest tool states reported by the controller and turns each real change into a
 * ToolStateEvent that lists every recognised tool. updateToolStates rebuilds the state from a
 * report, compares it field by field with the stored one, and only swaps it and publishes when
 * something differs. getToolInfo answers from a local copy chosen in LocalBinaryPreferences when
 * there is one, otherwise from the stored report, otherwise "not installed". publish builds its
 * snapshot through getToolInfo, so events carry the same view that callers get. installTool sends
 * an install request through the controller's analysis client and only logs the outcome; the state
 * itself changes through later reports.
 */
package com.solnotix.core.services.impl;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.InstallToolRequest;
import com.solnotix.controller.services.analysis.InstallToolResponse;
import com.solnotix.controller.services.analysis.ToolInfo;
import com.solnotix.core.controller.AnalysisServiceClient;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.scan.view.LocalBinaryPreferences;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.toolstate.ToolStateEvent;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the installation state of the analysis tools reported by the controller and publishes
 * each change as a {@link ToolStateEvent}. A local copy chosen on a Rapid Scan preference page is
 * that tool's install, in place of the controller's.
 */
public class ToolStateServiceImpl extends ProviderBase implements ToolStateService {
    private static final CSLogger logger = Logger.getLogger(ToolStateServiceImpl.class.getName());

    /**
     * Last controller report by tool type, guarded by this object's monitor; it never holds
     * UNRECOGNIZED and never holds local copies, which getToolInfo adds on the fly.
     */
    private final Map<LicensedToolsConfig.Type, InstalledToolInfo> tools = new EnumMap<>(LicensedToolsConfig.Type.class);

    public ToolStateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        // Whenever LocalBinaryPreferences calls its local-tool listeners, a full snapshot is
        // published, because a local copy changes what getToolInfo returns without touching the
        // tools map.
        LocalBinaryPreferences.addLocalToolListener(this::publish);
    }

    @NotNull
    @Override
    public synchronized InstalledToolInfo getToolInfo(@NotNull LicensedToolsConfig.Type toolType) {
        // A local copy takes precedence over anything the controller reported for the same tool.
        final String localCopy = LocalBinaryPreferences.getLocalTool(toolType);
        if (localCopy != null) {
            return new InstalledToolInfo(toolType, true, localCopy, null);
        }
        final InstalledToolInfo info = tools.get(toolType);
        return info != null ? info : InstalledToolInfo.notInstalled(toolType);
    }

    /**
     * Takes the tool states the controller reported; publishes an event when they changed.
     */
    public void updateToolStates(@NotNull List<ToolInfo> reported) {
        // The lock covers building, comparing and swapping the map; publish runs after the lock is
        // released and takes it again through getToolInfo for each tool.
        synchronized (this) {
            final Map<LicensedToolsConfig.Type, InstalledToolInfo> updated = new EnumMap<>(LicensedToolsConfig.Type.class);
            for (ToolInfo tool : reported) {
                // Types this client does not know are dropped, so they can neither appear in
                // events nor count as a change.
                if (tool.getType() != LicensedToolsConfig.Type.UNRECOGNIZED) {
                    // Blank strings are trimmed to null, so a report with version " " compares
                    // equal to one with no version; a second entry of the same type replaces the
                    // first.
                    updated.put(tool.getType(), new InstalledToolInfo(tool.getType(), tool.getInstalled(),
                            StringUtils.trimToNull(tool.getInstallPath()), StringUtils.trimToNull(tool.getVersion()),
                            StringUtils.trimToNull(tool.getAvailableVersion()), tool.getDownloading()));
                }
            }
            // An identical report, e.g. the same tools with the same installed, downloading, path
            // and version values, returns here without an event. An empty report only publishes
            // when tools was not empty before.
            if (sameState(tools, updated)) {
                return;
            }
            tools.clear();
            tools.putAll(updated);
        }
        publish();
    }

    /** Publishes the state of every tool, as {@link #getToolInfo} gives it. */
    private void publish() {
        // The snapshot covers every recognised type, including tools that are not installed, so
        // listeners get the full picture rather than a diff.
        final Map<LicensedToolsConfig.Type, InstalledToolInfo> snapshot = new EnumMap<>(LicensedToolsConfig.Type.class);
        for (LicensedToolsConfig.Type type : LicensedToolsConfig.Type.values()) {
            if (type != LicensedToolsConfig.Type.UNRECOGNIZED) {
                snapshot.put(type, getToolInfo(type));
            }
        }
        logger.info("Installed tools: " + describe(snapshot));
        // Listeners are notified asynchronously, with every ToolStateEventFilter value, so any
        // listener filtering on tool state receives it.
        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(new ToolStateEvent(snapshot), EnumSet.allOf(ToolStateEventFilter.class));
    }

    @NotNull
    @Override
    public ListenableFuture<InstallToolResponse> installTool(@NotNull LicensedToolsConfig.Type toolType) {
        // Without an analysis client no request can be sent, so the caller gets a failed future
        // with the localised "controller not running" message instead of an exception.
        final Optional<AnalysisServiceClient> client = getServiceProvider().getService(ControllerClientService.class).getAnalysisService();
        if (client.isEmpty()) {
            logger.warn("The controller does not run; " + toolType + " is not installed");
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("TeamViewControllerNotRunning")));
        }
        // The request carries the current analysis context id and the tool type; the returned
        // future is the client's own.
        final ListenableFuture<InstallToolResponse> response = client.get().installTool(InstallToolRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .setType(toolType).build());
        // The callback only logs and runs on the completing thread; callers still see success or
        // failure through the returned future.
        Futures.addCallback(response, new FutureCallback<InstallToolResponse>() {
            @Override
            public void onSuccess(InstallToolResponse result) {
                logger.info("The controller installs " + toolType);
            }

            @Override
            public void onFailure(Throwable t) {
                logger.warn("Installing " + toolType + " failed: " + t.getMessage());
            }
        }, MoreExecutors.directExecutor());
        return response;
    }

    private static boolean sameState(Map<LicensedToolsConfig.Type, InstalledToolInfo> a,
                                     Map<LicensedToolsConfig.Type, InstalledToolInfo> b) {
        // Different key sets, such as a tool newly reported or no longer reported, count as a
        // change before any fields are compared.
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<LicensedToolsConfig.Type, InstalledToolInfo> entry : a.entrySet()) {
            final InstalledToolInfo other = b.get(entry.getKey());
            // The five compared fields are installed, downloading, install path, version and
            // available version; the tool type is already equal through the key.
            if (entry.getValue().isInstalled() != other.isInstalled()
                    || entry.getValue().isDownloading() != other.isDownloading()
                    || !Objects.equals(entry.getValue().getInstallPath(), other.getInstallPath())
                    || !Objects.equals(entry.getValue().getVersion(), other.getVersion())
                    || !Objects.equals(entry.getValue().getAvailableVersion(), other.getAvailableVersion())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a log line such as "A=installed B=not installed (downloading)"; trim removes the
     * space appended after the last entry.
     */
    private static String describe(Map<LicensedToolsConfig.Type, InstalledToolInfo> snapshot) {
        final StringBuilder text = new StringBuilder();
        snapshot.forEach((type, info) -> text.append(type).append('=')
                .append(info.isInstalled() ? "installed" : "not installed").append(info.isDownloading() ? " (downloading)" : "").append(' '));
        return text.toString().trim();
    }
}
