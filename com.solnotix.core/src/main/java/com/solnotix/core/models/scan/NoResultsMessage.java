package com.solnotix.core.models.scan;

import org.jetbrains.annotations.NotNull;

/**
 * Message shown in place of an issue table when a scan produced no issues.
 *
 * @param title   headline
 * @param details explanation
 */
public record NoResultsMessage(@NotNull String title, @NotNull String details) {
}
