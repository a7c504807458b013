/*
 * Resolves the Gradle installation directory for an Eclipse project from Buildship preferences and
 * tells whether a project carries the Buildship Gradle nature. getGradleHome casts the project's
 * IDE object to IProject and asks getGradleFromPreferences for a path. That method reads
 * project-scope preferences when the project's override flag is "true" and workspace-scope
 * preferences otherwise. It accepts only a distribution value naming a local installation, whose
 * path parseGradleDistribution cuts out from between the parentheses. An empty or missing result
 * makes getGradleHome fall back to buildGradleHome.
 */
package com.solnotix.eclipse.buildtool;

import com.solnotix.core.models.resources.Project;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.providers.AbstractGradleBuildToolProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;

public class GradleBuildToolProvider extends AbstractGradleBuildToolProvider {

    private static final CSLogger logger = Logger.getLogger(GradleBuildToolProvider.class.getName());

    /**
     * Buildship nature id checked by isGradleProject.
     */
    private static final String GRADLE_PROJECT_NATURE = "org.eclipse.buildship.core.gradleprojectnature";

    /**
     * Substring that marks a distribution value as a local installation with a path in
     * parentheses.
     */
    private static final String PREFERENCES_LOCAL_INSTALLATION = "LOCAL_INSTALLATION";

    public GradleBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected File getGradleHome(Project project) {
        // The IDE project must be an Eclipse IProject; any other object makes the cast throw
        // ClassCastException.
        IProject eclipseProject = (IProject) project.getIdeProject();

        String gradleHome = getGradleFromPreferences(eclipseProject);

        // isNotEmpty rejects both null and the empty string, so a missing or blank preference goes
        // on to the fallback.
        if ( StringUtils.isNotEmpty(gradleHome) ) {
            return new File(gradleHome);
        }

        return buildGradleHome(eclipseProject);
    }

    @Override
    protected boolean isGradleProject(Project project) {
        IProject eclipseProject = (IProject) project.getIdeProject();

        try {
            boolean gradleProjectNature = eclipseProject.isNatureEnabled(GRADLE_PROJECT_NATURE);

            if ( ! gradleProjectNature ) {
                return false;
            }

            return true;
        } catch (CoreException e) {
            // A nature lookup failure is only logged, and the project is then treated as not being
            // a Gradle project.
            logger.warn("Error while detecting project nature", e);
        }

        return false;
    }

    private String getGradleFromPreferences(IProject eclipseProject) {
        IEclipsePreferences projectPrefs = new ProjectScope(eclipseProject).getNode("org.eclipse.buildship.core");

        String overrideWorkspaceSettings = null;

        // With no project node the flag stays null, and Boolean.parseBoolean(null) is false, so
        // the workspace preferences are used.
        if ( projectPrefs != null ) {
            overrideWorkspaceSettings = projectPrefs.get("override.workspace.settings", null);
        }

        String gradleDistribution;

        if ( Boolean.parseBoolean(overrideWorkspaceSettings) ) {
            gradleDistribution = new ProjectScope(eclipseProject).getNode("org.eclipse.buildship.core")
                    .get("connection.gradle.distribution", null);
        } else {
            IEclipsePreferences workspacePrefs = InstanceScope.INSTANCE.getNode("org.eclipse.buildship.core");
            gradleDistribution = workspacePrefs.get("gradle.distribution", null);
        }

        // A distribution value without LOCAL_INSTALLATION yields null, whatever other kind it
        // names.
        if ( StringUtils.isNotEmpty(gradleDistribution) && gradleDistribution.contains(PREFERENCES_LOCAL_INSTALLATION) ) {
            return parseGradleDistribution(gradleDistribution);
        }

        return null;
    }

    // extracts the path between the parentheses, e.g. "LOCAL_INSTALLATION (/path/to/gradle)"
    private String parseGradleDistribution(String gradleDistribution) {
        // For "LOCAL_INSTALLATION (/opt/gradle)" start is 20, just past the last '(', and end is
        // 31, the first ')', giving "/opt/gradle"; the value must contain a ')' after the last '('
        // for substring to succeed.
        int start = gradleDistribution.lastIndexOf('(') + 1;
        int end = gradleDistribution.indexOf(')');

        return gradleDistribution.substring(start, end);
    }

    private File buildGradleHome(IProject eclipseProject) {
        return null;
    }

}
