package org.eclipse.ui;

/**
 * Test-harness workaround, never loaded: Tycho packs src/test/java as a fragment of the plug-in
 * whose generated Import-Package wires the split package org.eclipse.ui to org.eclipse.ui.workbench
 * alone, which hides the part in org.eclipse.ui.ide (IFileEditorInput) from the plug-in's own
 * code. A type of the package in the test fragment keeps that import out, so the plug-in reaches
 * the package through its Require-Bundle entries, as it does outside the tests.
 */
final class SplitPackageInTests {
    /**
     * Private, so the type is never instantiated; only its package matters.
     */
    private SplitPackageInTests() {
    }
}
