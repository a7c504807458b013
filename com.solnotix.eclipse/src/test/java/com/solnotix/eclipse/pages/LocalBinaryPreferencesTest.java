/*
 * Checks the two Rapid Scan file choices through their presenters: the static one through the real
 * preference page, the SCA one through a view built on the test shell. The static presenter's
 * onFileChosen returns nothing and reports through isModified and the status text. The SCA
 * presenter returns a future whose Boolean says whether the file was kept. Both tests read the
 * com.solnotix.eclipse instance preferences to see what was stored, and tearDown removes both keys
 * after each test.
 */
package com.solnotix.eclipse.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.models.view.RapidScanSCAModel;
import com.solnotix.core.models.view.RapidScanStaticLocalBinaryModel;
import com.solnotix.core.scan.view.RapidScanSCAPreferencesViewPresenter;
import com.solnotix.core.scan.view.RapidScanStaticPreferencesViewPresenter;
import com.solnotix.eclipse.ui.components.StatusComposite;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Rapid Scan pages refuse an empty or missing file, and keep a valid choice in the preferences.
 */
class LocalBinaryPreferencesTest extends PreferenceTestSupport {
    private static final String STATIC_KEY = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_STATIC_BINARY_PATH";
    private static final String SCA_KEY = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_SCA_PACKAGE_PATH";

    @TempDir
    Path tempDir;

    /**
     * Runs after each test, failing ones included, so a stored path never leaks into other tests
     * such as LanguageServerTest.
     */
    @AfterEach
    void tearDown() throws Exception {
        InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").remove(STATIC_KEY);
        InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").remove(SCA_KEY);
    }

    /**
     * Returns the message the status composite shows; the accessor's name is used as it stands.
     */
    private static String statusText(StatusComposite status) {
        return status.getTestAcccessor().getStatusText().getText();
    }

    @Test
    void staticPageRefusesBadFilesAndAppliesAnExecutable() throws Exception {
        PreferenceDialog dialog = PreferenceTestSupport.openPage(EclipseRapidScanStaticPreferencePage.ID);
        try {
            EclipseRapidScanStaticPreferencePage page = (EclipseRapidScanStaticPreferencePage) dialog.getSelectedPage();
            RapidScanStaticPreferencesViewPresenter presenter = page.getTestAccessor().getPresenter();
            StatusComposite status = page.getTestAccessor().getView().getTestAccessor().getSigmaStatusComposite();

            // An empty path is refused without marking the page modified.
            presenter.onFileChosen("");
            assertFalse(presenter.isModified());
            assertTrue(statusText(status).contains("No file"), statusText(status));

            // A path in the temp folder that was never created.
            presenter.onFileChosen(tempDir.resolve("missing").toString());
            assertFalse(presenter.isModified());
            assertTrue(statusText(status).contains("does not exist"), statusText(status));

            // A zero-byte file is accepted once it is executable, so its content is not checked
            // when chosen.
            File binary = Files.createFile(tempDir.resolve("rapid-static")).toFile();
            assertTrue(binary.setExecutable(true));
            presenter.onFileChosen(binary.getPath());
            assertTrue(presenter.isModified());
            // Applying stores the path; it is read back after the dialog closes.
            assertTrue(page.performOk());
        } finally {
            dialog.close();
        }
        String stored = InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").get(STATIC_KEY, null);
        assertEquals(tempDir.resolve("rapid-static").toString(), stored);

        // The new presenter is given no load call, yet the view shows the stored path, so it reads
        // the preference when constructed; isModified stays false because nothing was changed
        // since.
        EclipseRapidScanStaticPreferenceView view = new EclipseRapidScanStaticPreferenceView(shell, SWT.NONE);
        RapidScanStaticPreferencesViewPresenter reopened =
                new RapidScanStaticPreferencesViewPresenter(serviceProvider, view, new RapidScanStaticLocalBinaryModel());
        assertEquals(stored, view.getTestAccessor().getSigmaFileTextBox().getText());
        assertFalse(reopened.isModified());
    }

    @Test
    void scaPageRefusesBadFilesAndKeepsAZipArchive() throws Exception {
        // The SCA view and presenter are built directly on the test shell, without a dialog.
        EclipseRapidScanSCAPreferenceView view = new EclipseRapidScanSCAPreferenceView(shell, SWT.NONE);
        RapidScanSCAPreferencesViewPresenter presenter =
                new RapidScanSCAPreferencesViewPresenter(serviceProvider, view, new RapidScanSCAModel());
        StatusComposite status = view.getTestAccessor().getBDStatusComposite();

        // Each refused choice completes its future with false: empty path, missing file, and below
        // a file that is not an archive.
        assertFalse(PreferenceTestSupport.await(presenter.onFileChosen("")));
        assertFalse(PreferenceTestSupport.await(presenter.onFileChosen(tempDir.resolve("missing.zip").toString())));
        // Named .zip but holding plain text, so the check must look at the contents, not the
        // extension.
        Path text = Files.writeString(tempDir.resolve("not-a-zip.zip"), "text");
        assertFalse(PreferenceTestSupport.await(presenter.onFileChosen(text.toString())));
        assertTrue(statusText(status).contains("not a zip"), statusText(status));
        // None of the three refused choices stored a value.
        assertEquals(null, InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").get(SCA_KEY, null));

        Path zip = tempDir.resolve("rapid-sca.zip");
        // Smallest archive used here: one empty entry. Closing the streams at the end of the try
        // writes the archive's directory before the presenter reads the file.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            zipOut.putNextEntry(new ZipEntry("tool/README"));
            zipOut.closeEntry();
        }
        // An accepted archive is stored as soon as the future completes, with no performOk.
        assertTrue(PreferenceTestSupport.await(presenter.onFileChosen(zip.toString())));
        assertEquals(zip.toString(), InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").get(SCA_KEY, null));
    }
}
