/*
 * Writes a range of view state through one StateServiceImpl, saves it by calling prepareToSave and
 * then saving with a full-save context, and loads the stored file into a second instance through
 * its test accessor. The assertions cover scan mode, manual scope, last manual scan type, search
 * text, sort states per tab and per scan type, and column lists per tab and per server type.
 * Column lists are compared as sets of name/width/order strings, so only each column's order value
 * counts. A last prepareToSave on the reading instance checks that a save without changes keeps
 * the code-analysis sort and columns it loaded.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.Activator;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The issue views' state written on a full workspace save and read back by a new state service.
 */
class StateServiceImplTest {

    @Test
    void stateIsWrittenAndReadBack() throws Exception {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // Created here rather than looked up, so reading back needs a second, independent instance
        // that starts without this state.
        StateServiceImpl written = new StateServiceImpl(serviceProvider);
        written.setSASTScanningMode(ScanMode.MANUAL);
        written.setSASTIssuesViewManualScope(FilterItem.FilterType.Dismissed);
        written.setSASTLastManualScanType(ManualScanType.COVERITY_FULL_SCAN);
        written.setUserSearchString("sql", SolnoTixIssuesTab.CODE_ANALYSIS);
        // The open-source tab's sort is read back below through getSCAIssuesSortState.
        written.setIssuesSortState(new IssuesSortState(IssuesModelImpl.COLUMN_LOCATION, false), SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS);
        // The code-analysis sort is checked only after the reading instance's own prepareToSave.
        written.setIssuesSortState(new IssuesSortState(IssuesModelImpl.COLUMN_TYPE, false), SolnoTixIssuesTab.CODE_ANALYSIS);
        // The first column has an empty name, checking that an empty name survives the round trip.
        written.setTeamViewColumnList(List.of(new IssuesColumnState("", 35, 0), new IssuesColumnState(IssuesModelImpl.COLUMN_CID, 90, 1)),
                ServerType.CoverityConnect);
        written.setLocalViewIssuesSortState(ScanType.SCA, new IssuesSortState(IssuesModelImpl.COLUMN_FIRST_DETECTED, true));
        // The code-analysis columns are the last ones set, as the save copies them from there.
        written.setIssuesColumnsList(List.of(new IssuesColumnState(IssuesModelImpl.COLUMN_TYPE, 120, 1),
                new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 200, 0)), SolnoTixIssuesTab.CODE_ANALYSIS);

        // A full save, as FullSave.getKind always reports FULL_SAVE.
        ISaveContext fullSave = new FullSave();
        // The two calls follow the order the workspace save protocol uses.
        written.prepareToSave(fullSave);
        written.saving(fullSave);

        StateServiceImpl read = new StateServiceImpl(serviceProvider);
        // Reads the file from the plug-in's state location; the name must match the one the
        // service writes.
        read.getTestAccessor().loadState(new File(Activator.getDefault().getStateLocation().toFile(), "code_sight_state.xml"));
        assertEquals(ScanMode.MANUAL, read.getSASTScanningMode());
        assertEquals(FilterItem.FilterType.Dismissed, read.getSASTIssuesViewManualScope());
        assertEquals(ManualScanType.COVERITY_FULL_SCAN, read.getSASTLastManualScanType());
        assertEquals("sql", read.getUserSearchString(SolnoTixIssuesTab.CODE_ANALYSIS));
        // The sort set on the open-source tab comes back through the SCA getter.
        assertEquals(new IssuesSortState(IssuesModelImpl.COLUMN_LOCATION, false), read.getSCAIssuesSortState());
        assertEquals(new IssuesSortState(IssuesModelImpl.COLUMN_FIRST_DETECTED, true), read.getLocalViewIssuesSortState(ScanType.SCA));
        // The views place columns by each state's order, not by its place in the list (which
        // XMLEncoder does not keep for lists held in public fields).
        assertEquals(Set.of("/35/0", IssuesModelImpl.COLUMN_CID + "/90/1"), columns(read.getTeamViewColumnList(ServerType.CoverityConnect)));
        // A save that changes nothing keeps the code-analysis sort and columns it read.
        read.prepareToSave(fullSave);
        // This is the sort set on the writing instance for the code-analysis tab, so the read
        // value survived the second prepareToSave.
        assertEquals(new IssuesSortState(IssuesModelImpl.COLUMN_TYPE, false), read.getSASTIssuesSortState());
        assertEquals(Set.of(IssuesModelImpl.COLUMN_TYPE + "/120/1", IssuesModelImpl.COLUMN_LOCATION + "/200/0"),
                columns(read.getSASTIssuesColumnsList()));
    }

    private static Set<String> columns(List<IssuesColumnState> states) {
        // Joins name, width and order with "/", e.g. a column named "" with width 35 and order 0
        // gives "/35/0"; a set makes list position irrelevant.
        return states.stream().map(state -> state.getName() + "/" + state.getWidth() + "/" + state.getOrder()).collect(Collectors.toSet());
    }

    /** A full workspace save. */
    private static final class FullSave implements ISaveContext {
        @Override
        public IPath[] getFiles() {
            // No extra files take part in the save.
            return new IPath[0];
        }

        @Override
        public int getKind() {
            // FULL_SAVE rather than a snapshot or project save.
            return FULL_SAVE;
        }

        @Override
        public int getPreviousSaveNumber() {
            // Zero previous save number and save number one describe a first save.
            return 0;
        }

        @Override
        public org.eclipse.core.resources.IProject getProject() {
            // A full save concerns no single project, so there is none to return.
            return null;
        }

        @Override
        public int getSaveNumber() {
            return 1;
        }

        @Override
        public IPath lookup(IPath file) {
            // No file mappings exist, so every lookup finds nothing.
            return null;
        }

        @Override
        public void map(IPath file, IPath location) {
        }

        @Override
        public void needDelta() {
        }

        @Override
        public void needSaveNumber() {
        }
    }
}
