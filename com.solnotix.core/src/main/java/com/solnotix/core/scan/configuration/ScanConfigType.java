package com.solnotix.core.scan.configuration;

/**
 * Kind of scan a configuration describes; the name is shown in the "add configuration" menu.
 */
public enum ScanConfigType {
    /** A code analysis (build command, working directory, languages). */
    Coverity,
    /** An open-source analysis (project directory, scan mode). */
    BlackDuck
}
