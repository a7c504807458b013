package com.solnotix.core.models.issues;

import org.jetbrains.annotations.NotNull;

/**
 * Remediation advice attached to an occurrence of an issue.
 *
 * @param title       short title of the advice
 * @param description full advice text
 */
public record EventRemediation(@NotNull String title, @NotNull String description) {
}
