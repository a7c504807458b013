package com.solnotix.core.utils.log;

/**
 * Logger facade used throughout the core and the plug-in. Obtain one through {@link Logger#getLogger(String)}.
 */
public interface CSLogger {
    /**
     * The loggers from Logger write trace and debug only when debug logging is turned on.
     */
    void trace(String message);

    void debug(String message);

    void info(String message);

    void info(Throwable t);

    void info(String message, Throwable t);

    void warn(String message);

    void warn(Throwable t);

    void warn(String message, Throwable t);

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);
}
