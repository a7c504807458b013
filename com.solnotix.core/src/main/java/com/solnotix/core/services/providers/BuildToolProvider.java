package com.solnotix.core.services.providers;

import com.solnotix.core.models.resources.Project;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A build tool (Maven, Gradle) projects may be built with. Several providers are registered;
 * look them up with {@link com.solnotix.core.services.ServiceProvider#getProviders(Class)}.
 */
public interface BuildToolProvider {
    /**
     * Tells whether the project is built with this tool.
     */
    boolean isBuildToolProject(@NotNull Project project);

    /**
     * Returns the installation folder of the tool the IDE uses for the project, or null when the
     * IDE uses a bundled or wrapper installation.
     */
    @Nullable
    File getBuildToolHome(@NotNull Project project);
}
