package com.solnotix.core.utils.log;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logger factory. Loggers write to the Eclipse error log of the core bundle; info, warnings and errors are
 * always written, trace and debug messages only when the system property {@value #DEBUG_PROPERTY} or the
 * environment variable {@value #DEBUG_ENV} is set to {@code true}. Outside an OSGi runtime the messages go to
 * the standard error stream.
 */
public final class Logger {
    /** System property that turns on trace and debug logging. */
    public static final String DEBUG_PROPERTY = "solnotix.debug";
    /** Environment variable that turns on trace and debug logging. */
    public static final String DEBUG_ENV = "SOLNOTIX_DEBUG";

    private static final String PLUGIN_ID = "com.solnotix.core";
    /**
     * One logger per name, created once and shared; concurrent lookups of a name get the same
     * instance.
     */
    private static final Map<String, CSLogger> loggers = new ConcurrentHashMap<>();

    private static volatile ILog eclipseLog;
    /**
     * Marks the lookup as done so ILog.of is attempted only once, even when it failed.
     */
    private static volatile boolean eclipseLogResolved;

    private Logger() {
    }

    /**
     * Returns the logger for the given name (usually a class name).
     */
    @NotNull
    public static CSLogger getLogger(@NotNull String name) {
        return loggers.computeIfAbsent(name, EclipseLogLogger::new);
    }

    /**
     * Returns the logger for the given class.
     */
    @NotNull
    public static CSLogger getLogger(@NotNull Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * Read on every trace and debug call, so changing the property at run time takes effect at
     * once.
     */
    static boolean isDebugEnabled() {
        String value = System.getProperty(DEBUG_PROPERTY);
        if (value == null) {
            value = System.getenv(DEBUG_ENV);
        }
        // Any casing of "true" enables debug output; surrounding blanks are ignored.
        return value != null && Boolean.parseBoolean(value.trim().toLowerCase(Locale.ROOT));
    }

    @Nullable
    private static ILog getEclipseLog() {
        if (!eclipseLogResolved) {
            try {
                // Fails outside an OSGi runtime; the resulting null sends all output to standard
                // error.
                eclipseLog = ILog.of(Logger.class);
            } catch (RuntimeException | LinkageError e) {
                eclipseLog = null;
            }
            // Written after eclipseLog, so a thread that sees true also sees the stored log.
            eclipseLogResolved = true;
        }
        return eclipseLog;
    }

    private static final class EclipseLogLogger implements CSLogger {
        private final String name;

        EclipseLogLogger(String name) {
            this.name = name;
        }

        @Override
        public void trace(String message) {
            if (isDebugEnabled()) {
                // Trace and debug reach the Eclipse log with INFO severity; only the
                // standard-error output keeps the level name.
                log(IStatus.INFO, "TRACE", message, null);
            }
        }

        @Override
        public void debug(String message) {
            if (isDebugEnabled()) {
                log(IStatus.INFO, "DEBUG", message, null);
            }
        }

        @Override
        public void info(String message) {
            log(IStatus.INFO, "INFO", message, null);
        }

        @Override
        public void info(Throwable t) {
            log(IStatus.INFO, "INFO", null, t);
        }

        @Override
        public void info(String message, Throwable t) {
            log(IStatus.INFO, "INFO", message, t);
        }

        @Override
        public void warn(String message) {
            log(IStatus.WARNING, "WARN", message, null);
        }

        @Override
        public void warn(Throwable t) {
            log(IStatus.WARNING, "WARN", null, t);
        }

        @Override
        public void warn(String message, Throwable t) {
            log(IStatus.WARNING, "WARN", message, t);
        }

        @Override
        public void error(String message) {
            log(IStatus.ERROR, "ERROR", message, null);
        }

        @Override
        public void error(Throwable t) {
            log(IStatus.ERROR, "ERROR", null, t);
        }

        @Override
        public void error(String message, Throwable t) {
            log(IStatus.ERROR, "ERROR", message, t);
        }

        private void log(int severity, String level, @Nullable String message, @Nullable Throwable t) {
            // With no message, the throwable's message is used; a throwable without one gives the
            // text "null".
            String text = message != null ? message : (t != null ? String.valueOf(t.getMessage()) : "");
            // Example: "[com.solnotix.core.utils.Messages] Missing message key: x".
            String line = "[" + name + "] " + text;
            ILog log = getEclipseLog();
            if (log != null) {
                log.log(new Status(severity, PLUGIN_ID, line, t));
            } else {
                // Fallback lines look like "WARN [name] text", followed by any stack trace on
                // standard error.
                System.err.println(level + " " + line);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }
    }
}
