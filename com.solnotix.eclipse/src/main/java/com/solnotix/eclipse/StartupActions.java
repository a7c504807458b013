/*
 * Runs at workbench startup unless isTest is set. It subscribes a listener to StartupService and
 * then calls PluginInitializationService.initialize. When the listener fires, it runs on the main
 * thread: it attaches an editor listener to each page of the active window and shows or hides the
 * local view menu activity and view tab according to the feature flag. It also reports
 * ALL_FILES_CLOSED when no editor is open, and on a new install creates four views and clears the
 * install flag.
 */
package com.solnotix.eclipse;

import com.solnotix.core.services.PluginInitializationService;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ViewService;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.feature.FeatureService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.handlers.FileEditorOpenListener;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * General startup for the IDE
 *
 */
public class StartupActions implements IStartup {
    private static final CSLogger logger = Logger.getLogger(StartupActions.class.getName());
    /**
     * A public mutable flag; when true, earlyStartup returns at once, so neither the listener nor
     * initialization happens.
     */
    public static boolean isTest = false;
    /**
     * {@inheritDoc}
     */
    @Override
    public void earlyStartup() {
        if(isTest) return;

        final ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();

        StartupService startupService = serviceProvider.getService(StartupService.class);
        // Nothing below runs now; the chain runs each time StartupService notifies its listeners,
        // and Fluent moves the work onto the main thread.
        startupService.subscribeStartupListener(() ->
                Fluent.beginOnMainThread().thenAsync(input -> {
                    IWorkbenchPage activePage = null;
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (window != null) {
                        activePage = window.getActivePage();
                        // A new FileEditorOpenListener is added to every page of the active window
                        // only; other open windows get none.
                        for (IWorkbenchPage page : window.getPages()) {
                            page.addPartListener(new FileEditorOpenListener(serviceProvider));
                        }
                    }

                    // The same localViewEnabled flag drives both the menu activity here and the
                    // view tab below, so they stay in step.
                    toggleViewMenuVisibility(serviceProvider.getService(FeatureService.class).localViewEnabled(),
                            "com.solnotix.eclipse.ui.activity.EclipseLocalViewActivityId");
                    if(EclipseIDE.noFilesOpen()){
                        EclipseIDE.getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED);
                    }
                    // The tab toggle needs a page, so it is skipped when no window was active.
                    if(activePage != null) {
                        toggleViewsTabVisibility(serviceProvider.getService(FeatureService.class).localViewEnabled(), "com.solnotix.eclipse.ui.views.EclipseLocalViewFactory", activePage);
                    }

                    // Create all views on new plugin installations
                    PluginStateService pluginStateService = serviceProvider.getService(PluginStateService.class);
                    // The flag is cleared after the four views are created, so later startups do
                    // not recreate them.
                    if (pluginStateService.isNewPluginInstall()) {
                        ViewService viewService = serviceProvider.getService(ViewService.class);
                        viewService.createSASTIssuesView();
                        viewService.createSCAIssuesView();
                        viewService.createStatusView();
                        viewService.createTeamView();
                        pluginStateService.setIsNewPluginInstall(false);
                    }

                    // An already completed future ends the async step straight away.
                    return Futures.immediateVoidFuture();
                })
        );

        serviceProvider.getService(PluginInitializationService.class).initialize();
    }


    /**
     * Copies the enabled ids into a mutable set, adds or removes the one id, and replaces the
     * whole enabled set. Adding an id that is present or removing one that is absent leaves the
     * set unchanged.
     */
    private void toggleViewMenuVisibility(boolean enable, String viewMenuId){
        IWorkbenchActivitySupport support = PlatformUI.getWorkbench().getActivitySupport();
        IActivityManager activityManager = support.getActivityManager();
        Set<String> enabledActivityIds = new HashSet<>(activityManager.getEnabledActivityIds());
        if(enable){
            enabledActivityIds.add(viewMenuId);
        } else {
            enabledActivityIds.remove(viewMenuId);
        }
        support.setEnabledActivityIds(enabledActivityIds);
    }

    /**
     * When enabled, showView opens the view by id, and a failure is logged with its message only.
     * When disabled, the view is hidden only if the page already has it.
     */
    private void toggleViewsTabVisibility(boolean enable, String viewTabId, IWorkbenchPage activePage ){
        if (enable) {
            try {
                activePage.showView(viewTabId);
            }catch (PartInitException e) {
                logger.error(MessageFormat.format("Unabele to show view for pageId {0} with error: {1}", viewTabId, e.getMessage()));
            }
        }else {
            IViewPart viewPart = activePage.findView(viewTabId);
            if(viewPart != null) {
                activePage.hideView(viewPart);
            }
        }
    }

}
