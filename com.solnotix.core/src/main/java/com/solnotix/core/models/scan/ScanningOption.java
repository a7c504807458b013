package com.solnotix.core.models.scan;

/**
 * One entry of the code-analysis scan-type drop-down: the scan type and whether its tool may run.
 */
public class ScanningOption {
    /**
     * Public mutable fields; toolEnabled false means the entry's tool may not run.
     */
    public ManualScanType manualScanType;
    public boolean toolEnabled;

    public ScanningOption(ManualScanType manualScanType, boolean toolEnabled) {
        this.manualScanType = manualScanType;
        this.toolEnabled = toolEnabled;
    }

    /** The text the drop-down shows for this entry. */
    @Override
    public String toString() {
        return manualScanType.getDisplayText();
    }
}
