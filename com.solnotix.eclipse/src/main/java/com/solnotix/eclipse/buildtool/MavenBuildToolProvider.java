/*
 * Tells whether an Eclipse project has the m2e Maven nature and reads the location of the default
 * Maven runtime from workspace m2e preferences. getMavenHome reads the default runtime name, then
 * the "location" key of the child node with that name under "eclipse.m2.runtimesNodes"; a missing
 * name or location gives null.
 */
package com.solnotix.eclipse.buildtool;

import com.solnotix.core.models.resources.Project;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.providers.AbstractMavenBuildToolProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.osgi.service.prefs.Preferences;

public class MavenBuildToolProvider extends AbstractMavenBuildToolProvider {

    private static final CSLogger logger = Logger.getLogger(MavenBuildToolProvider.class.getName());

    private static final String MAVEN_PROJECT_NATURE = "org.eclipse.m2e.core.maven2Nature";

    public MavenBuildToolProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected boolean isMavenProject(Project project) {
        IProject eclipseProject = (IProject) project.getIdeProject();

        try {
            boolean mavenProjectNature = eclipseProject.isNatureEnabled(MAVEN_PROJECT_NATURE);

            if ( ! mavenProjectNature ) {
                return false;
            }

            return true;
        } catch (CoreException e) {
            // A nature lookup failure is logged, and the project is then treated as not being a
            // Maven project.
            logger.warn("Error while detecting project nature", e);
        }

        return false;
    }

    @Override
    protected String getMavenHome() {
        IEclipsePreferences m2eCorePreferences = InstanceScope.INSTANCE.getNode("org.eclipse.m2e.core");

        if ( m2eCorePreferences != null ) {
            String mavenName = m2eCorePreferences.get("eclipse.m2.defaultRuntime", null);

            // A null or empty runtime name stops the lookup, so getMavenHome returns null.
            if ( StringUtils.isNotEmpty(mavenName) ) {
                Preferences runtimeNodes = m2eCorePreferences.node("eclipse.m2.runtimesNodes");

                if ( runtimeNodes != null ) {
                    // Preferences.node creates a missing child instead of returning null, so an
                    // unknown runtime name reads an empty node and gives null.
                    return runtimeNodes.node(mavenName).get("location", null);
                }
            }
        }

        return null;
    }

}
