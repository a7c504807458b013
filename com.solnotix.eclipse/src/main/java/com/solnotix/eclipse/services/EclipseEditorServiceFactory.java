/*
 * Creates a new EclipseEditorService each time EditorService is requested, and returns null for
 * any other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseEditorServiceFactory implements ProviderFactory {
  @Override
  @Nullable
  public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
    // The class is compared by identity, so only EditorService itself matches and its subtypes do
    // not.
    if (providerInterface == EditorService.class) {
      return providerInterface.cast(new EclipseEditorService());
    }
    return null;
  }
}
