package com.solnotix.core.models.issues;

import com.solnotix.core.utils.Messages;

import org.jetbrains.annotations.NotNull;

/**
 * Analysis domain of an issue: static code analysis or open-source (software composition) analysis.
 */
public enum Domain {
    SAST("DomainSAST"),
    SCA("DomainSCA");

    /**
     * This is a message key, not the text shown to the user.
     */
    private final String displayKey;

    Domain(String displayKey) {
        this.displayKey = displayKey;
    }

    /**
     * Text shown for the domain in issue tables.
     */
    @NotNull
    public String getDisplayName() {
        // The text is looked up on every call rather than stored, so it comes from Messages at
        // call time.
        return Messages.getMessage(displayKey);
    }
}
