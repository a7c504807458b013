/*
 * Static factories that build SigmaIssue values for the issue-view tests. Every issue built here
 * uses the fixed instant NOW and the fixed clock CLOCK, so timestamps and anything computed from
 * them come out the same on every run.
 */
package com.solnotix.eclipse.scan;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.CodeOccurrence;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.SigmaIssue;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

/**
 * Builds code-analysis issues for the tests: a main event at the given line and a path event two
 * lines below it.
 */
final class Issues {
    /**
     * A fixed instant used as the last-seen time of every issue and as the base for first-detected
     * times.
     */
    static final Instant NOW = Instant.parse("2026-12-12T12:00:00Z");
    /**
     * Frozen at NOW in UTC, so issue ages do not depend on when the test runs.
     */
    static final Clock CLOCK = Clock.fixed(NOW, ZoneOffset.UTC);

    private Issues() {
    }

    static SigmaIssue sigma(String id, IssueImpact impact, String file, int line, String type, Instant firstDetected) {
        CodeEvent main = new CodeEvent(Event.Type.MainEvent, file, line, 1, "main " + id);
        CodeEvent path = new CodeEvent(Event.Type.PathEvent, file, line + 2, 2, "path " + id);
        // The checker name is "checker." followed by the type, for example "checker.Type a". The
        // occurrence's second list is empty.
        CodeOccurrence occurrence = new CodeOccurrence(new CodeOccurrence.Type("checker." + type, type), List.of(main, path), List.of());
        return new SigmaIssue(id, impact, "description " + id, "remediation " + id, null, firstDetected, NOW,
                List.of(occurrence), CLOCK);
    }

    static SigmaIssue sigma(String id, IssueImpact impact, String file, int line) {
        // Defaults the type to "Type " plus the id and the first-detected time to 3600 seconds,
        // one hour, before NOW.
        return sigma(id, impact, file, line, "Type " + id, NOW.minusSeconds(3600));
    }
}
