package com.solnotix.core.services.providers;

import com.solnotix.core.models.resources.Project;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Gradle provider; the IDE's implementation recognises Gradle projects and knows the
 * Gradle installation configured for each.
 */
public abstract class AbstractGradleBuildToolProvider extends ProviderBase implements BuildToolProvider {

    protected AbstractGradleBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public boolean isBuildToolProject(@NotNull Project project) {
        // Delegates, so a subclass only implements the Gradle-named methods.
        return isGradleProject(project);
    }

    @Nullable
    @Override
    public File getBuildToolHome(@NotNull Project project) {
        // Resolved per project, unlike Maven. Null means there is no local installation, as with a
        // wrapper or downloaded distribution.
        return getGradleHome(project);
    }

    /**
     * Returns the folder of the local Gradle installation configured for the project, or null
     * when the project uses the wrapper or a downloaded distribution.
     */
    @Nullable
    protected abstract File getGradleHome(@NotNull Project project);

    /**
     * Tells whether the project is a Gradle project.
     */
    protected abstract boolean isGradleProject(@NotNull Project project);
}
