/*
 * Covers presenters and views of the team view, local view, source selection, scan configurations
 * and dependency tree with data the test builds. Pure decisions such as team-view status and
 * manual-scan enablement are called as static methods. The source-selection dialog runs for real
 * without blocking, fed by a loader that pages fixed names. The scan-configurations presenter runs
 * against a recording dialog and a store on a fresh preference node. Before each test a shell and
 * a unique preference node are made; afterwards any open source dialog is closed, pending UI
 * events are drained, and the shell and node are removed.
 */
package com.solnotix.eclipse.ui.views;

import static com.solnotix.eclipse.TestUi.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.models.SourcePage;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.presenters.SourceSelectionDialogPresenter;
import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewScanPresenter;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.scan.configuration.ScanConfigType;
import com.solnotix.core.scan.configuration.ScanConfigurationFormModel;
import com.solnotix.core.scan.configuration.ScanConfigurationFormView;
import com.solnotix.core.scan.configuration.ScanConfigurationStore;
import com.solnotix.core.scan.configuration.ScanConfigurationValue;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialog;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogModel;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogPresenter;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogResult;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.pages.EclipseSourceSelectionDialogImpl;
import com.solnotix.eclipse.ui.components.MillerTable;
import com.solnotix.eclipse.ui.components.RunCancelButtonView;
import com.solnotix.eclipse.ui.util.UIUtils;

/**
 * Rules of the team view, the local view, source selection, scan configurations and the
 * dependency tree, with models the test builds.
 */
class TeamLocalRulesTest {
    private static final RemoteReference POLARIS = server(ServerType.Polaris, "https://polaris.example");
    private static final RemoteReference CONNECT = server(ServerType.CoverityConnect, "https://connect.example");

    private Shell shell;
    /**
     * The node name ends with System.nanoTime so that each test gets its own node and stored
     * configurations do not reach another test.
     */
    private Preferences preferences;
    /**
     * This is set only by openSourceDialog and closed in teardown when set.
     */
    private EclipseSourceSelectionDialogImpl sourceDialog;

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getCurrent());
        shell.setLayout(new GridLayout(1, false));
        shell.open();
        preferences = InstanceScope.INSTANCE.getNode("com.solnotix.eclipse.tests").node("scanConfigurations" + System.nanoTime());
    }

    @AfterEach
    void closeShell() throws Exception {
        if (sourceDialog != null) {
            sourceDialog.close();
        }
        // Draining before the shell is disposed lets the queued updates run while their widgets
        // still exist.
        while (Display.getCurrent().readAndDispatch()) {
            // let the UI updates queued for the widgets run before they close
        }
        shell.dispose();
        // removeNode deletes the node together with everything the store saved under it.
        preferences.removeNode();
    }

    private static RemoteReference server(ServerType type, String url) {
        return RemoteReference.newBuilder().setServerType(type).setServerUrl(url).build();
    }

    @Test
    void teamViewStatusFollowsSignInAndSource() {
        // The rules are as follows. With no server, the status asks for a server. With servers but
        // no source, or with a source whose server is missing from the list, it asks for a source.
        // Once the source's server is in the list, the status is REFRESHING.
        assertEquals(TeamViewPresenter.Status.INFO_ADD_SERVER, TeamViewPresenter.statusFor(List.of(), null));
        assertEquals(TeamViewPresenter.Status.INFO_ADD_SOURCE, TeamViewPresenter.statusFor(List.of(POLARIS), null));
        RemoteReference otherServersSource = CONNECT.toBuilder().setProject("web").setBranch("main").build();
        assertEquals(TeamViewPresenter.Status.INFO_ADD_SOURCE, TeamViewPresenter.statusFor(List.of(POLARIS), otherServersSource));
        assertEquals(TeamViewPresenter.Status.REFRESHING, TeamViewPresenter.statusFor(List.of(POLARIS, CONNECT), otherServersSource));
    }

    @Test
    void sourceSelectionNarrowsThroughTheColumns() {
        SourceSelectionDialogModel model = new SourceSelectionDialogModel(null);
        MillerTable table = openSourceDialog(model, null);
        // Column 0 lists the servers in the loader's order; the columns fill asynchronously, hence
        // the polls.
        waitUntil(() -> rows(table, 0).size() == 2, 5);
        assertEquals(List.of(SourceSelectionDialogModel.serverDisplayName(POLARIS), SourceSelectionDialogModel.serverDisplayName(CONNECT)),
                rows(table, 0));

        // Picking the second server loads page 0 of its projects, the -web and -api names.
        table.getTestAccessor().selectColumnValue(0, 1);
        waitUntil(() -> rows(table, 1).size() == 2, 5);
        assertEquals(List.of("connect.example-web", "connect.example-api"), rows(table, 1));
        // OK stays disabled until a branch is picked.
        assertFalse(okButton().isEnabled());

        // Picking the first project loads its branches: the project's own name and a -dev variant.
        table.getTestAccessor().selectColumnValue(1, 0);
        waitUntil(() -> rows(table, 2).size() == 2, 5);
        // the project column's next page is still asked of the server, not of the picked project
        Table projects = table.getTestAccessor().getColumns().get(1).getTable();
        // Selecting the last row and pressing down asks for the next page, which the loader
        // answers with the single -lib name.
        projects.setSelection(projects.getItemCount() - 1);
        Event down = new Event();
        down.keyCode = SWT.ARROW_DOWN;
        projects.notifyListeners(SWT.KeyDown, down);
        waitUntil(() -> rows(table, 1).size() > 2, 5);
        assertEquals(List.of("connect.example-web", "connect.example-api", "connect.example-lib"), rows(table, 1));
        // Row 1 of the branch column is connect.example-web-dev; picking it enables OK and sets
        // the label to "project / branch".
        table.getTestAccessor().selectColumnValue(2, 1);
        assertTrue(okButton().isEnabled());
        Label label = sourceDialog.getTestAccessor().getSelectedSourceValue();
        String expected = "connect.example-web / connect.example-web-dev";
        waitUntil(() -> label.getText().equals(expected), 5);
        assertEquals(expected, label.getText());
        RemoteReference picked = model.getSelection();
        assertEquals(ServerType.CoverityConnect, picked.getServerType());
        assertEquals("connect.example-web-dev", picked.getBranch());

        // picking another server drops the project and branch picked before
        table.getTestAccessor().selectColumnValue(0, 0);
        assertFalse(okButton().isEnabled());
        // The project is cleared to the empty string, the protobuf default, not null.
        assertEquals("", model.getSelection().getProject());
        waitUntil(() -> rows(table, 1).contains("polaris.example-web"), 5);
        assertEquals(List.of("polaris.example-web", "polaris.example-api"), rows(table, 1));
        // The branch column is empty because no project is picked.
        assertEquals(0, rows(table, 2).size());
    }

    @Test
    void sourceSelectionOffersOnlyServersOfTheContext() {
        // With the context set to one server type, column 0 offers only the server of that type.
        MillerTable table = openSourceDialog(new SourceSelectionDialogModel(null), ServerType.Polaris);
        waitUntil(() -> rows(table, 0).size() == 1, 5);
        assertEquals(List.of(SourceSelectionDialogModel.serverDisplayName(POLARIS)), rows(table, 0));
    }

    @Test
    void scanConfigurationFormValidatesItsFields() throws Exception {
        // validate returns null when the form is valid and otherwise a message; its argument is
        // the names of the other configurations.
        ScanConfigurationFormModel form = ScanConfigurationFormModel.create("k1", ScanConfigType.Coverity, "Nightly");
        String buildCommand = form.getField(ScanConfigurationFormModel.BUILD_COMMAND_FIELD).getDisplayName();
        // With the build command empty, the message names that field by its display name.
        assertTrue(form.validate(List.of()).contains(buildCommand));

        form.setText(ScanConfigurationFormModel.BUILD_COMMAND_FIELD, "make all");
        form.setText(ScanConfigurationFormModel.WORKING_DIRECTORY_FIELD, "/tmp/work");
        // With both text fields set, what remains is the message asking for at least one selected
        // language.
        assertEquals(Messages.getMessage("ValidatorAtLeastOneSelected"), form.validate(List.of()));
        // Setting an option again by id replaces its selection: Java on, Python on, then Java off
        // leaves only Python, as the stored value below shows.
        form.setOption(ScanConfigurationFormModel.LANGUAGES_FIELD, option("Java", true));
        form.setOption(ScanConfigurationFormModel.LANGUAGES_FIELD, option("Python", true));
        form.setOption(ScanConfigurationFormModel.LANGUAGES_FIELD, option("Java", false));
        // The name "Weekly" does not clash with "Nightly", so the form is valid.
        assertNull(form.validate(List.of("Weekly")));
        // The name clash is found ignoring case and surrounding spaces, so " nightly " clashes
        // with "Nightly".
        assertTrue(form.validate(List.of(" nightly ")).contains("Nightly"));
        assertEquals("Python", form.toStoredValues().get(ScanConfigurationFormModel.LANGUAGES_FIELD));

        ScanConfigurationStore store = new ScanConfigurationStore(preferences);
        // Saving clears the modified flag, and loadAll rebuilds a form with equal stored values
        // under the same key.
        store.save(form);
        assertFalse(form.isModified());
        ScanConfigurationFormModel restored = store.loadAll().get("k1");
        assertEquals(form.toStoredValues(), restored.toStoredValues());
        store.remove("k1");
        assertTrue(store.loadAll().isEmpty());
    }

    @Test
    void scanConfigurationsDialogRefusesAnInvalidFormAndReturnsItsResult() throws Exception {
        FakeScanConfigurationsDialog dialog = new FakeScanConfigurationsDialog();
        ScanConfigurationsDialogModel model = new ScanConfigurationsDialogModel();
        model.setSelectedScanConfig("Old");
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        ScanConfigurationStore store = new ScanConfigurationStore(preferences);
        // The create callback is already set on the dialog by construction, before any showDialog
        // call.
        ScanConfigurationsDialogPresenter presenter = new ScanConfigurationsDialogPresenter(serviceProvider, dialog, model, store);

        // Creating a configuration makes the presenter call addScanConfiguration, which the
        // recording dialog turns into a form load, so the load callback must be set as well.
        dialog.create.accept(ScanConfigType.Coverity);
        assertEquals(1, dialog.added.size());
        assertTrue(dialog.modified);
        // the new configuration's build command and directory are empty
        assertFalse(dialog.apply.get());
        // Apply saves nothing while the new form is invalid.
        assertTrue(store.loadAll().isEmpty());

        dialog.exitStatus = DialogExitStatus.OK;
        dialog.selected = "Nightly";
        // On OK, the result takes the dialog's exit status and its selected configuration.
        ScanConfigurationsDialogResult ok = presenter.showDialog();
        assertEquals(DialogExitStatus.OK, ok.getExitStatus());
        assertEquals("Nightly", ok.getSelectedConfiguration());

        dialog.exitStatus = DialogExitStatus.CANCEL;
        ScanConfigurationsDialogResult cancelled = presenter.showDialog();
        assertEquals(DialogExitStatus.CANCEL, cancelled.getExitStatus());
        // On CANCEL, the result keeps the model's earlier selection, "Old", instead of the
        // dialog's.
        assertEquals("Old", cancelled.getSelectedConfiguration());
    }

    @Test
    void removedScanConfigurationIsDeletedOnlyOnApply() throws Exception {
        ScanConfigurationStore store = new ScanConfigurationStore(preferences);
        store.save(ScanConfigurationFormModel.create("k1", ScanConfigType.Coverity, "Nightly"));
        FakeScanConfigurationsDialog dialog = new FakeScanConfigurationsDialog();
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // showDialog is called so that the presenter sets itself up from the store and registers
        // the callbacks used below; its result is ignored.
        new ScanConfigurationsDialogPresenter(serviceProvider, dialog, new ScanConfigurationsDialogModel(), store).showDialog();

        // Removing marks the dialog modified but leaves the store untouched; the deletion happens
        // only when apply is run.
        dialog.remove.accept("k1");
        assertTrue(dialog.modified);
        assertTrue(store.loadAll().containsKey("k1"));
        assertTrue(dialog.apply.get());
        assertTrue(store.loadAll().isEmpty());
    }

    @Test
    void dependencyTreeShowsThePathsToTheComponent() {
        // direct has no parent and transitive's parent is direct, so the tree shows direct as its
        // single root with transitive as its child.
        ComponentOccurrence direct = new ComponentOccurrence("lib-a 1.0", "/work/app/pom.xml", 3, null);
        ComponentOccurrence transitive = new ComponentOccurrence("lib-b 2.0", "/work/app/pom.xml", 9, direct);
        Component component = new Component("c1", IssueImpact.HIGH, "Component", "lib-b", "2.0", List.of(direct, transitive),
                Instant.EPOCH, Clock.systemUTC());
        ContributingDetailsViewImpl view = new ContributingDetailsViewImpl(shell);
        view.setModel(component);
        // With a condition that always holds, find returns the first Tree in a depth-first walk of
        // the view.
        Tree tree = find(view, Tree.class, any -> true);
        assertEquals(1, tree.getItemCount());
        TreeItem root = tree.getItem(0);
        assertEquals("1. lib-a 1.0 - pom.xml : Line 3", root.getText());
        assertSame(UIUtils.BLACK_DUCK_MAIN_DIRECT_DEPENDENCY, root.getImage());
        assertEquals(1, root.getItemCount());
        TreeItem child = root.getItem(0);
        assertEquals("2. lib-b 2.0 - pom.xml : Line 9", child.getText());
        // The child is numbered 2 and gets the transitive-dependency image.
        assertSame(UIUtils.BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY, child.getImage());
    }

    @Test
    void localViewScanButtonFollowsModeEntitlementAndState() {
        // Only MANUAL mode with both flags true and a completed state allows a manual scan; each
        // following case changes one input and is refused.
        assertTrue(LocalViewScanPresenter.canRunManualScan(ScanModeV2.MANUAL, true, true, ScanState.COMPLETE));
        assertFalse(LocalViewScanPresenter.canRunManualScan(ScanModeV2.AUTO, true, true, ScanState.COMPLETE));
        assertFalse(LocalViewScanPresenter.canRunManualScan(ScanModeV2.MANUAL, false, true, ScanState.COMPLETE));
        assertFalse(LocalViewScanPresenter.canRunManualScan(ScanModeV2.MANUAL, true, false, ScanState.COMPLETE));
        assertFalse(LocalViewScanPresenter.canRunManualScan(ScanModeV2.MANUAL, true, true, ScanState.RUNNING));
        // The tooltip names the flag that is false: false first gives the not-entitled text, and
        // false second gives the no-configuration text.
        assertEquals(Messages.getMessage("LocalViewScanNotEntitled"), LocalViewScanPresenter.manualScanToolTip(false, true));
        assertEquals(Messages.getMessage("LocalViewScanNoConfiguration"), LocalViewScanPresenter.manualScanToolTip(true, false));

        EclipseLocalViewScanHeaderImpl header = new EclipseLocalViewScanHeaderImpl(shell, SWT.NONE);
        RunCancelButtonView button = header.getManualScanButton();
        // AUTO mode hides the manual button; MANUAL shows it, disabled here by the false flag.
        header.updateManualScanControlsState(ScanModeV2.AUTO, false, "");
        assertFalse(button.getVisible());
        header.updateManualScanControlsState(ScanModeV2.MANUAL, false, "why");
        assertTrue(button.getVisible());
        assertFalse(button.getTestAccessor().isButtonEnabled());

        List<String> calls = new ArrayList<>();
        // Entitling through the button's own presenter enables it once it is in MANUAL mode.
        button.getPresenter().setEntitled(true);
        button.setOnRunAction(() -> calls.add("run"));
        button.setOnCancelAction(() -> calls.add("cancel"));
        assertTrue(button.getTestAccessor().isButtonEnabled());
        assertFalse(button.getTestAccessor().isSpinnerVisible());
        // Run moves the button to RUNNING with the spinner showing, and cancel moves it to
        // CANCELLING with the button disabled until the header sets COMPLETE, which hides the
        // spinner.
        button.getPresenter().onRunClicked();
        assertEquals(ScanState.RUNNING, button.getScanState());
        assertTrue(button.getTestAccessor().isSpinnerVisible());
        button.getPresenter().onCancelClicked();
        assertEquals(ScanState.CANCELLING, button.getScanState());
        assertFalse(button.getTestAccessor().isButtonEnabled());
        header.setScanState(ScanState.COMPLETE);
        assertFalse(button.getTestAccessor().isSpinnerVisible());
        // The actions were called once each, in click order.
        assertEquals(List.of("run", "cancel"), calls);
        // Losing entitlement disables the button again.
        button.getPresenter().setEntitled(false);
        assertFalse(button.getTestAccessor().isButtonEnabled());
    }

    /** Opens the real source-selection dialog without blocking; the presenter fills its columns. */
    private MillerTable openSourceDialog(SourceSelectionDialogModel model, ServerType context) {
        // The dialog is kept in the field so that teardown can close it and okButton can search
        // its shell.
        sourceDialog = new EclipseSourceSelectionDialogImpl("Sources");
        sourceDialog.setBlockOnOpen(false);
        SourceSelectionDialogPresenter presenter = new SourceSelectionDialogPresenter(sourceDialog, model,
                new SourceSelectionContextInfo(context), new FakeSourceLoader(List.of(POLARIS, CONNECT)));
        // not blocking: returns at once, with nothing picked yet
        assertNull(presenter.showDialog());
        // The Miller table is the column widget whose rows rows() reads.
        return sourceDialog.getTestAccessor().getMillerTable();
    }

    private Button okButton() {
        // JFace stores a button's id as its data, so the OK button is found by that id.
        return find(sourceDialog.getShell(), Button.class, button -> Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()));
    }

    private static ScanConfigurationValue option(String id, boolean selected) {
        // The id is reused for the two text arguments after it, and the option starts with an
        // empty list and a null last argument.
        return new ScanConfigurationValue(id, id, id, selected, new ArrayList<>(), null);
    }

    private static List<String> rows(MillerTable table, int column) {
        List<String> rows = new ArrayList<>();
        // rows() returns an empty list rather than failing while a column does not exist yet, so
        // the polls above can keep retrying.
        if (!table.getTestAccessor().getColumns().containsKey(column)) {
            // the columns are made on the UI thread after the dialog opens
            return rows;
        }
        Table columnTable = table.getTestAccessor().getColumns().get(column).getTable();
        for (int i = 0; i < columnTable.getItemCount(); i++) {
            // Only items whose data is a String count as rows, and others are left out.
            if (columnTable.getItem(i).getData() instanceof String) {
                rows.add(columnTable.getItem(i).getText());
            }
        }
        return rows;
    }

    /**
     * Runs a depth-first search that returns the first control, the given one included, that has
     * the type and passes the condition, or null when none does.
     */
    private static <T extends Control> T find(Control control, Class<T> type, Predicate<T> condition) {
        if (type.isInstance(control) && condition.test(type.cast(control))) {
            return type.cast(control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                T found = find(child, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sources of a server: "<host>-web" and "<host>-api", then a second page "<host>-lib"; branches
     * of a project: "<project>" and "<project>-dev".
     */
    private static final class FakeSourceLoader implements SourceConfigurationLoader {
        /**
         * These are returned by loadServerConnectionsAsync in the order given.
         */
        private final List<RemoteReference> servers;

        FakeSourceLoader(List<RemoteReference> servers) {
            this.servers = servers;
        }

        @Override
        public ListenableFuture<ImmutableList<RemoteReference>> loadServerConnectionsAsync() {
            // Each load returns an already completed future, so no loading thread is involved.
            return Futures.immediateFuture(ImmutableList.copyOf(servers));
        }

        @Override
        public ListenableFuture<SourcePage> loadSourceItemsAsync(RemoteReference parent, int page) {
            String host = parent.getServerUrl().replace("https://", "");
            // A parent with a project asks for branches, which come as the project name and its
            // -dev variant in one page, with false as the page's second argument.
            if (!parent.getProject().isEmpty()) {
                return Futures.immediateFuture(new SourcePage(List.of(parent.getProject(), parent.getProject() + "-dev"), false));
            }
            // Otherwise the parent is a server: page 0 gives -web and -api with true, and any
            // later page gives only -lib with false.
            List<String> names = page == 0 ? List.of(host + "-web", host + "-api") : List.of(host + "-lib");
            return Futures.immediateFuture(new SourcePage(names, page == 0));
        }

        @Override
        public ImmutableList<RemoteReference> getConfiguredSources() {
            // The configured-source and listener methods below return empty or null, or do
            // nothing.
            return ImmutableList.of();
        }

        @Override
        public void setConfiguredSources(List<RemoteReference> sources) {
        }

        @Override
        public RemoteReference getSelectedSource() {
            return null;
        }

        @Override
        public void setSelectedSource(RemoteReference source) {
        }

        @Override
        public void addSourcesChangedListener(Runnable listener) {
        }

        @Override
        public void removeSourcesChangedListener(Runnable listener) {
        }
    }

    /** Records what the presenter hands the scan-configurations dialog; forms are real ones. */
    private final class FakeScanConfigurationsDialog implements ScanConfigurationsDialog {
        /**
         * The presenter hands over these callbacks, and they are kept so the test can call them as
         * a user's action would.
         */
        Consumer<ScanConfigType> create;
        Function<String, ScanConfigurationFormView> load;
        Supplier<Boolean> apply;
        Consumer<String> remove;
        final List<String> added = new ArrayList<>();
        boolean modified;
        /**
         * The exit status starts as CANCEL until a test sets OK.
         */
        DialogExitStatus exitStatus = DialogExitStatus.CANCEL;
        String selected = "";

        @Override
        public void setModel(ScanConfigurationsDialogModel model) {
        }

        @Override
        public void showDialog() {
        }

        @Override
        public void setScanConfigurationsAndScanTypes(Map<String, String> scanConfigurations, List<ScanConfigType> scanConfigTypes,
                                                      String selectedName) {
        }

        @Override
        public void setCreateConfigurationCallback(Consumer<ScanConfigType> createConfigurationCallback) {
            create = createConfigurationCallback;
        }

        @Override
        public void addScanConfiguration(String scanConfigKey, String scanConfigName) {
            added.add(scanConfigName);
            // Loads and shows the new configuration's form at once, as the dialog would; this
            // needs the load callback to be set before the create callback is used.
            load.apply(scanConfigKey).showContent();
        }

        @Override
        public void setLoadConfigurationFormCallback(Function<String, ScanConfigurationFormView> loadConfigurationFormCallback) {
            load = loadConfigurationFormCallback;
        }

        @Override
        public ScanConfigurationFormView createScanForm() {
            // This is a real form view on the test shell, so the presenter validates real widget
            // content.
            return new ScanConfigurationFormViewImpl(shell, new ScrolledComposite(shell, SWT.V_SCROLL));
        }

        @Override
        public void setApplyButtonCallback(Supplier<Boolean> applyCallback) {
            apply = applyCallback;
        }

        @Override
        public void setModifiedStatus(Boolean isModified) {
            // This records the last modified status the presenter reported, which the tests read
            // after create and remove.
            modified = isModified;
        }

        @Override
        public void setRemoveConfigurationCallback(Consumer<String> removeConfigurationCallback) {
            remove = removeConfigurationCallback;
        }

        @Override
        public void renameConfiguration(String key, String newName) {
        }

        @Override
        public String getSelectedConfiguration() {
            return selected;
        }

        @Override
        public DialogExitStatus getExitStatus() {
            return exitStatus;
        }

        @Override
        public void setCancelText(String closeButtonText) {
        }

        @Override
        public void showError(String message) {
        }
    }
}
