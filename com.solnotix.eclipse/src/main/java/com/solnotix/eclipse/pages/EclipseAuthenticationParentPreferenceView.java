/*
 * Builds a bordered tab folder for server authentication settings, lets callers add up to three
 * tabs that each hold an authentication view, and then picks which tab is shown. Construction only
 * lays out this composite and an empty folder. Callers then invoke the create...Tab methods, which
 * store both the view and its tab item in fields so that setSelectedTab and the test accessor can
 * reach them later. The size-change action is held in a field and handed to the two preference
 * views when their tabs are created, so it must be set before those calls.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.controller.ServerType;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Renders the server authentication tabs of the preferences page
 */
public class EclipseAuthenticationParentPreferenceView extends Composite {
    /**
     * Defaults to EmptyRunnable, so views created before setOnSizeChanged is called receive a
     * do-nothing action instead of null.
     */
    private Runnable onSizeChanged = new EmptyRunnable();

    /**
     * Created once in constructView; every tab item and content view is a child of this folder.
     */
    private CTabFolder tabFolder;
    /**
     * Each tab item stays null until its matching create...Tab method runs, and setSelectedTab
     * reads these fields.
     */
    private CTabItem covTab;
    private CTabItem bdTab;
    private CTabItem polarisTab;

    private EclipseAuthenticationPreferenceView coverityPreferenceView;

    private EclipseAuthenticationPreferenceView blackduckPreferenceView;

    private EclipseServerAuthenticationView polarisAuthenticationView;

    // ============================================================================================
    // Constructors + Construction
    // ============================================================================================
    public EclipseAuthenticationParentPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
    }

    /**
     * Applies the preferences background CSS class, fills this composite with a single child, and
     * creates the tab folder inside its own container.
     */
    private void constructView() {
        // Default style for the preferences page
        ThemeUtils.setCssClass(this, "preferences__background");

        FillLayout layout = new FillLayout();
        this.setLayout(layout);
        // Top-left aligned and grabbing horizontal space only, so under a GridLayout parent the
        // view widens but keeps its natural height.
        GridData tabGridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        this.setLayoutData(tabGridData);

        // Create tab folder for the tabs
        tabFolder = createTabFolder(this);
    }

    /**
     * Binds the content composite to a new bordered tab item. Items are appended, so tabs appear
     * in the order the create...Tab methods are called.
     */
    private CTabItem createTabItem(CTabFolder folder, Composite content, String text) {
        CTabItem tab = new CTabItem(folder, SWT.BORDER);
        tab.setText(text);
        tab.setControl(content);

        return tab;
    }

    /**
     * Wraps the folder in an extra composite with a FillLayout so the folder stretches to fill
     * that container, which shares this view's background class.
     */
    private CTabFolder createTabFolder(Composite parent) {
        // Create tab view
        // Use another fill layout so that the tab container fill up the entire container (makes look cleaner)
        Composite tabFolderContainer = new Composite(parent, SWT.NONE);
        FillLayout tabFolderContainerLayout = new FillLayout();
        tabFolderContainer.setLayout(tabFolderContainerLayout);
        tabFolderContainer.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

        ThemeUtils.setCssClass(tabFolderContainer, "preferences__background");
        return new CTabFolder(tabFolderContainer, SWT.BORDER);
    }

    /**
     * Sets the tab for this view to be the given type
     */
    public void setSelectedTab(ServerType serverType) {
        // Both Coverity server types map to the one Coverity tab, and any other type leaves the
        // selection unchanged. Each selection runs inside a chain started by
        // Fluent.beginOnMainThread, and the lambda returns an immediate null future to finish that
        // step.
        switch(serverType) {
            case CoverityConnect: // intended fallthrough
            case CoverityOnPolaris:
                Fluent.beginOnMainThread().thenAsync(aVoid -> {
                    tabFolder.setSelection(covTab);
                    return MoreFutures.immediateNull();
                });
                break;
            case BlackDuckHub:
                Fluent.beginOnMainThread().thenAsync(aVoid -> {
                    tabFolder.setSelection(bdTab);
                    return MoreFutures.immediateNull();
                });
                break;
            case Polaris:
                Fluent.beginOnMainThread().thenAsync(aVoid -> {
                    tabFolder.setSelection(polarisTab);
                    return MoreFutures.immediateNull();
                });
                break;
            default:
                break;
        }
    }

    // ================================================================================================
    // Added tabs
    // ================================================================================================

    public EclipseAuthenticationPreferenceView createCoverityViewTab() {
        // The view is a child of the tab folder and gets whatever size-change action is stored at
        // this moment; a later setOnSizeChanged does not reach it.
        coverityPreferenceView = new EclipseAuthenticationPreferenceView(tabFolder, SWT.FILL);
        coverityPreferenceView.setOnSizeChanged(onSizeChanged);
        covTab = createTabItem(tabFolder, coverityPreferenceView, Messages.getMessage("AuthenticationCoPConnectLabel"));

        return coverityPreferenceView;
    }

    public EclipseAuthenticationPreferenceView createBlackduckViewTab() {
        blackduckPreferenceView = new EclipseAuthenticationPreferenceView(tabFolder, SWT.FILL);
        blackduckPreferenceView.setOnSizeChanged(onSizeChanged);
        bdTab = createTabItem(tabFolder, blackduckPreferenceView, Messages.getMessage("AuthenticationBlackDuckLabel"));

        return blackduckPreferenceView;
    }

    public EclipseServerAuthenticationView createPolarisViewTab() {
        polarisAuthenticationView = new EclipseServerAuthenticationView(tabFolder, SWT.FILL);
        polarisTab = createTabItem(tabFolder, polarisAuthenticationView, Messages.getMessage("ServerNamePolaris"));

        return polarisAuthenticationView;
    }

    // ============================================================================================
    // Interaction with other elements
    // ============================================================================================

    public void refreshView() {
        // Control.update only processes paint requests already pending for the folder; it does not
        // rebuild or re-create any tab.
        tabFolder.update();
    }

    /**
     * CTabFolder returns null here when no tab is selected.
     */
    public CTabItem getSelectionTab() {
        return tabFolder.getSelection();
    }

    // ============================================================================================
    // Set the action to perform on size changed
    // ============================================================================================
    public void setOnSizeChanged(Runnable action) {
        // Only views created after this call receive the action, because the create...Tab methods
        // copy the field's value at creation time.
        this.onSizeChanged = action;
    }

    // ============================================================
    // Accessors
    // ============================================================
    public TestAccessor getTestAccessor() {
        // Each call returns a fresh accessor whose getters read the current fields, so a getter
        // returns null for a tab not yet created.
        return new TestAccessor();
    }

    public class TestAccessor {
        public CTabFolder getTabFolder() {
            return tabFolder;
        }

        public EclipseAuthenticationPreferenceView getCoverityPreferenceView() {
            return coverityPreferenceView;
        }

        public EclipseAuthenticationPreferenceView getBlackduckPreferenceView() {
            return blackduckPreferenceView;
        }

        public EclipseServerAuthenticationView getPolarisAuthenticationView() { return polarisAuthenticationView; } 
    }
}
