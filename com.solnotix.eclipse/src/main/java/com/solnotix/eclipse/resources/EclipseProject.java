/*
 * Wraps an Eclipse IProject as the core Project type, exposing its absolute file-system path and
 * the raw IProject.
 */
package com.solnotix.eclipse.resources;

import com.solnotix.core.models.resources.Project;

import org.eclipse.core.resources.IProject;

public class EclipseProject implements Project {

  private final IProject project;

  public EclipseProject(IProject project) {
    this.project = project;
  }

  public String getPath() {
    return this.project.getLocation().toFile().getAbsolutePath();
  }

  @Override
  public Object getIdeProject() {
    return project;
  }
}
