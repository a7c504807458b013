/*
 * Adapts Eclipse IResource objects to the core Resource type. Equality and hashing come from the
 * wrapped IResource, so sets of wrappers collapse duplicates of the same resource. Paths resolve
 * through the file-system location, falling back to the workspace full path when there is none.
 * getDescendants walks the resource tree with a visitor.
 */
package com.solnotix.eclipse.resources;

import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class EclipseResource implements Resource {
  private final IResource resource;
  /**
   * Read once in the constructor from the wrapped resource.
   */
  private final String extension;
  private static final CSLogger logger = Logger.getLogger(EclipseResource.class.getName());

  public static ImmutableList<Resource> toEclipseResource(
      ImmutableList<? extends IResource> toEmit) {
    // Lists.transform yields a lazy view; copyOf builds every wrapper right away, keeping input
    // order and duplicates.
    return ImmutableList.copyOf(Lists.transform(toEmit, EclipseResource::new));
  }

  public static ImmutableSet<Resource> toEclipseResource(Set<? extends IResource> toEmit) {
    // The builder drops wrappers equal to one already added, which means wrappers of equal
    // IResources.
    ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
    for (IResource resource : toEmit) {
      builder.add(new EclipseResource(resource));
    }
    return builder.build();
  }

  public EclipseResource(IResource resource) {
    this.resource = resource;
    this.extension = resource.getFileExtension();
  }

  public IResource getResource() {
    return this.resource;
  }

  public String getFileExtension() {
    return this.extension;
  }

  public String getName() {
    return resource.getName();
  }

  @Override
  public String getAbsolutePath() {
    return getResourceLocation().toOSString();
  }

  public boolean exists() {
    return this.resource.exists();
  }

  public boolean isAccessible() {
    return resource.isAccessible();
  }

  @Override
  public boolean equals(Object eclipseResource) {
    if (!(eclipseResource instanceof EclipseResource)) {
      return false;
    }
    IResource resource = ((EclipseResource) eclipseResource).getResource();
    return this.resource.equals(resource);
  }

  @Override
  public int hashCode() {
    return resource.hashCode();
  }

  public File getFile() {
    return getResourceLocation().toFile();
  }

  private IPath getResourceLocation() {
    IPath location = this.resource.getLocation();
    // With a null location this falls back to the workspace-relative full path, so getFile and
    // getAbsolutePath then give that path instead of a disk location.
    if (location == null) {
      return this.resource.getFullPath();
    }
    return location;
  }

  public ImmutableSet<Resource> getDescendants() {
    ImmutableSet.Builder<Resource> builder = ImmutableSet.builder();
    try {
      resource.accept(
          resource -> {
            // The lambda parameter shadows the field, so getResource() is used to leave out the
            // starting resource; returning true lets the visitor go on into children.
            if (resource != null && !resource.equals(getResource())) {
              builder.add(new EclipseResource(resource));
            }
            return true;
          });
    } catch (CoreException e) {
      // The failure is logged, and any descendants gathered before it are still returned.
      logger.warn(e);
    }
    return builder.build();
  }

  public boolean isDirectory() {
    // Checks the resolved path on disk, not the workspace model.
    return getFile().isDirectory();
  }
}
