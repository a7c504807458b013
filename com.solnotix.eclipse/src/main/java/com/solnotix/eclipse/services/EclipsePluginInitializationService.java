/*
 * Starts the plugin inside Eclipse. initialize moves its work to a background thread, where it
 * migrates the working directory, shows a popup if that fails, records and logs the IDE name and
 * version, and then attempts controller startup, in that order. resolveServices registers a
 * workspace resource listener before the inherited service resolution runs.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.AbstractPluginInitializationService;
import com.solnotix.core.services.NotificationPopupService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.startup.WorkingDirectoryService;
import com.solnotix.core.utils.IdeInfo;
import com.solnotix.eclipse.handlers.ResourceChangeHandler;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;

public class EclipsePluginInitializationService extends AbstractPluginInitializationService {

	public EclipsePluginInitializationService(ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public void initialize() {
	    Fluent.beginOnBackgroundThread()
                .thenAsync(aVoid -> {
                    WorkingDirectoryService workingDirectoryService = getServiceProvider().getService(WorkingDirectoryService.class);
                    // A false result only raises the failure popup; startup still goes on with the
                    // steps below.
                    if (!workingDirectoryService.migrateWorkingDirectory()) {
                        getServiceProvider().getService(NotificationPopupService.class).notifyWorkingDirectoryMigrationFailed();
                    }
                    populateIDEInfo();
                    attemptControllerStartup();
                    return Futures.immediateVoidFuture();
                });
	}

    private void populateIDEInfo()
    {
        try {
            // Uses the product name when Eclipse reports a product, otherwise the plain "Eclipse"
            // name.
            IdeInfo.name = (Platform.getProduct() != null ? Platform.getProduct().getName() : "Eclipse");
            // Platform.getBundle gives null when the bundle is absent; the exception that follows
            // is caught below.
            IdeInfo.version = Platform.getBundle("org.eclipse.platform").getVersion().toString();
        } catch (Exception e) {
            // Only the name is reset here; the version keeps any earlier value, and the log shows
            // "unknown" when it is null.
            IdeInfo.name = "Eclipse";
        }
        logger.info(
                "\n############################################################" +
                "\n# Vendor Plugin Log" +
                "\n# IDE: " + IdeInfo.name +
                "\n# Version: " + (IdeInfo.version == null ? "unknown" : IdeInfo.version) +
                "\n############################################################");
    }

    @Override
	protected void resolveServices() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // The listener receives only POST_CHANGE events, which are sent after a workspace change
        // is complete.
        workspace.addResourceChangeListener(
            new ResourceChangeHandler(this.getServiceProvider()),
            IResourceChangeEvent.POST_CHANGE);
        super.resolveServices();
    }
}
