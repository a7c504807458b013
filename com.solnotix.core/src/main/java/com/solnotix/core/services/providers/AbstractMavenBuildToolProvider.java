package com.solnotix.core.services.providers;

import com.solnotix.core.models.resources.Project;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the Maven provider; the IDE's implementation recognises Maven projects and knows the
 * Maven installation it is configured with.
 */
public abstract class AbstractMavenBuildToolProvider extends ProviderBase implements BuildToolProvider {

    protected AbstractMavenBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public boolean isBuildToolProject(@NotNull Project project) {
        return isMavenProject(project);
    }

    /**
     * The Maven installation is the same for every project of the workspace.
     */
    @Nullable
    @Override
    public File getBuildToolHome(@NotNull Project project) {
        // The project is ignored because one Maven home serves the whole workspace. Null and empty
        // both mean the embedded installation, so an unset value never becomes a File with an
        // empty path.
        final String mavenHome = getMavenHome();
        return StringUtils.isEmpty(mavenHome) ? null : new File(mavenHome);
    }

    /**
     * Tells whether the project is a Maven project.
     */
    protected abstract boolean isMavenProject(@NotNull Project project);

    /**
     * Returns the folder of the Maven installation the IDE is configured with, or null for the
     * embedded one.
     */
    @Nullable
    protected abstract String getMavenHome();
}
