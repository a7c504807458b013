package com.solnotix.core.models.issues;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the details panes show about the selected occurrence of an issue.
 *
 * @param checkerName the checker that reported the occurrence
 * @param filePath    file of the occurrence's main event
 * @param lineNumber  line of the occurrence's main event, or null when unknown
 */
public record OccurrenceDetails(@NotNull String checkerName, @NotNull String filePath, @Nullable Integer lineNumber) {
}
