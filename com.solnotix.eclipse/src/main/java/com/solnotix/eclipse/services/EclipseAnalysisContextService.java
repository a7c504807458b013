/*
 * Supplies the analysis context for the Eclipse workspace. The workspace root's location serves as
 * both the context root path and the context id, and only open projects are considered. The file
 * set comes from a breadth-first walk over every open project's folders: each non-container member
 * is wrapped as a resource, and the result is sorted by absolute path. Each method reads the
 * workspace afresh and keeps no state in fields.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.models.resources.Project;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.impl.AbstractAnalysisContextService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.resources.EclipseProject;
import com.solnotix.eclipse.resources.EclipseResource;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class EclipseAnalysisContextService extends AbstractAnalysisContextService {

	private static final CSLogger logger =
			Logger.getLogger(EclipseAnalysisContextService.class.getName());


	public EclipseAnalysisContextService(ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	protected ImmutableSortedSet<Resource> getResourceSetForProject() {
		IProject[] projects =
				ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// Queue of containers still to visit. It is seeded only with open projects, so closed
		// projects contribute nothing.
		Queue<IContainer> containers = new LinkedList<>();
		for (IProject project : projects) {
			if (project.isOpen()) {
				containers.add(project);
			}
		}

		List<Resource> resources = new ArrayList<>();
		try {
			while (!containers.isEmpty()) {
				IContainer container = containers.poll();
				// Sub-folders are queued for later visits instead of being recursed into, while
				// files become EclipseResource entries.
				for (IResource resource : container.members()) {
					if (resource instanceof IContainer) {
						containers.add((IContainer) resource);
					} else {
						resources.add(new EclipseResource(resource));
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException ends the whole walk, not just the failing container, so the returned
			// set holds only the files gathered before the failure.
			logger.error(e);
		}
		// Ordered by absolute path. Resources whose paths compare equal are treated as duplicates,
		// and only the first one is kept.
		return ImmutableSortedSet
				.copyOf(Comparator.comparing(Resource::getAbsolutePath), resources);
	}

	/**
	 * Gets the absolute path of the current context root for a SolnoTix analysis.
	 * @return The absolute path of the analysis root.
	 */
	@Override
	public String getContextRoot() {
		// Returns the same workspace-root path that getAnalysisContextId uses as the id value.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getAbsolutePath();
	}

	/**
	 * Get a set of all open projects under the current context root.
	 * @return All open projects.
	 */
	protected ImmutableSet<Project> getOpenProjects() {
		Set<EclipseProject> result = new HashSet<>();
		for (IProject eclipseProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (eclipseProject.isOpen()) {
				result.add(new EclipseProject(eclipseProject));
			}
		}
		return ImmutableSet.copyOf(result);
	}

	@Override
	public ListenableFuture<ImmutableSet<com.solnotix.core.models.resources.Resource>>
	getOpenProjectResourcesAsync() {
		// The scan runs on a background thread and returns an already-completed future holding the
		// set. Open projects are wrapped here as EclipseResource, not EclipseProject as in
		// getOpenProjects.
		return Threading.runOnBackgroundThreadAsync(input -> {
			ImmutableSet.Builder<com.solnotix.core.models.resources.Resource> projectSet =
					ImmutableSet.builder();
			for (IProject eclipseProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (eclipseProject.isOpen()) {
					projectSet.add(new EclipseResource(eclipseProject));
				}
			}
			return Futures.immediateFuture(projectSet.build());
		});
	}

	/**
	 * Gets the id for the current analysis context root.
	 */
	@Override
	protected AnalysisContext.Id getAnalysisContextId() {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IPath workspacePath = workspaceRoot.getLocation();
		// The id value is the workspace root's absolute path, so two sessions on the same
		// workspace location get equal ids.
		return AnalysisContext.Id.newBuilder()
				.setValue(workspacePath.toFile().getAbsolutePath())
				.build();
	}
}
