package com.solnotix.core.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Feature and test switches read from the environment. A switch is read from the system property of its id
 * first (so the IDE can force it at start), then from the environment variable of that name; it is enabled
 * when the value is {@code true} (any case). Unset switches are disabled.
 */
public enum EnvironmentUtils {
    SOLNOTIX_DESKTOP_COVERITY_TEAM_VIEW,
    SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS,
    SOLNOTIX_DESKTOP_ENABLE_COVERITY_FILTER,
    SOLNOTIX_DESKTOP_TEST_SKIP_INSTALLED_VERSIONS_MESSAGE,
    SOLNOTIX_DESKTOP_TEST_SKIP_WELCOME_MESSAGE,
    SOLNOTIX_DEVELOPER_ECLIPSE_LOCAL_VIEW,
    SOLNOTIX_ENABLE_DIRECT_GUIDANCE;

    /** The name of the system property and environment variable of this switch. */
    @NotNull
    public String getId() {
        // The constant name is the id, so renaming a constant changes which property and variable
        // it reads.
        return name();
    }

    /** Whether the switch is set to {@code true}; read on each call. */
    public boolean isEnabled() {
        String value = resolve(getId());
        // Surrounding blanks are ignored, so " true " enables the switch; any other text, such as
        // "yes" or "1", leaves it disabled.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * Returns the first non-blank value among the named system properties / environment variables, or null.
     */
    @Nullable
    public static String getFirstResolvedEnv(@NotNull String[] names) {
        for (String name : names) {
            String value = resolve(name);
            // A blank value is skipped and the next name is tried, so an empty variable does not
            // hide a later one.
            if (value != null && !value.isBlank()) {
                return value;
            }
        }
        return null;
    }

    @Nullable
    private static String resolve(@NotNull String name) {
        // A system property wins even when it is empty.
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
