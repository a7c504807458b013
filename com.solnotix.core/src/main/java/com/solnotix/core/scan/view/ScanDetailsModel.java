package com.solnotix.core.scan.view;

import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.view.Model;

import org.jetbrains.annotations.Nullable;

/**
 * What the scan-details popover shows: the kind of scan, its state and result, and the file it
 * concerns (null for a scan of the workspace).
 */
public class ScanDetailsModel implements Model {
    /**
     * Null when no scan state is known yet.
     */
    @Nullable
    private final ScanType scanType;
    @Nullable
    private final ScanState scanState;
    @Nullable
    private final ScanResult scanResult;
    @Nullable
    private final String filePath;

    /**
     * Any argument may be null. The presenter shows no header for a null state, and shows a
     * complete scan with a null result as failed.
     */
    public ScanDetailsModel(@Nullable ScanType scanType, @Nullable ScanState scanState, @Nullable ScanResult scanResult,
                            @Nullable String filePath) {
        this.scanType = scanType;
        this.scanState = scanState;
        this.scanResult = scanResult;
        this.filePath = filePath;
    }

    @Nullable
    public ScanType getScanType() {
        return scanType;
    }

    @Nullable
    public ScanState getScanState() {
        return scanState;
    }

    @Nullable
    public ScanResult getScanResult() {
        return scanResult;
    }

    @Nullable
    public String getFilePath() {
        return filePath;
    }
}
