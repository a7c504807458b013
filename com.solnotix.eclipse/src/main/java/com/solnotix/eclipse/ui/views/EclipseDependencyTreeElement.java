/*
 * Wraps one ComponentOccurrence as a node in a displayed dependency tree. The constructor copies
 * the name and version, a formatted file location, the reference-style flags, the depth index and
 * the line number into final fields. After that, only the children list changes. To merge
 * duplicates, callers can call checkIfNodeExists to look for an equal child before calling add.
 * toString builds the label shown in the tree from MessageService patterns, and
 * copyTreeElementString builds copy text from Messages patterns. Both choose a pattern the same
 * way: first by whether the location is empty, then by whether the line number is 0.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.controller.v1.services.analysis.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.utils.MessageUtils;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a tree structure that is used when displaying the dependency tree
 */
public class EclipseDependencyTreeElement {

    private final ComponentOccurrence componentOccurrence;
    private final String nameAndVersion;
    private final String location;
    private final boolean isDirect;
    private final boolean isTransitive;
    private final boolean isVulnerable;
    private final int index;
    private final int lineNumber;
    /**
     * Not final and mutable; getChildren hands out this same list, so callers can change a node's
     * children directly.
     */
    private ArrayList<EclipseDependencyTreeElement> children;

    public EclipseDependencyTreeElement(ComponentOccurrence componentOccurrence, boolean isVulnerable) {
        this.componentOccurrence = componentOccurrence;
        children = new ArrayList<>();
        nameAndVersion = componentOccurrence.getNameAndVersion();
        location = MessageUtils.getBlackduckIssueFileNameText(componentOccurrence.getFilePath());
        // Direct and transitive are each exact matches on the reference style, so any other style
        // leaves both false; copyTreeElementString then uses the "Unknown" patterns.
        isDirect = componentOccurrence.getReferenceStyle() == Component.ReferenceStyle.Direct;
        isTransitive = componentOccurrence.getReferenceStyle() == Component.ReferenceStyle.Transitive;
        // The depth shown is one more than the root parent level, so an occurrence at level 0 is
        // shown with index 1.
        index = componentOccurrence.getRootParentLevel() + 1;
        lineNumber = componentOccurrence.getLineNumber();
        this.isVulnerable = isVulnerable;
    }

    /**
     * Linear search that returns the first child matching on name and version, location and line
     * number, or null if none does; isVulnerable and the reference style are not compared.
     */
    public EclipseDependencyTreeElement checkIfNodeExists(EclipseDependencyTreeElement childNode) {
        for (EclipseDependencyTreeElement child : children) {
            if (child.nameAndVersion.equals(childNode.nameAndVersion) && child.location.equals(childNode.location)
                    && child.lineNumber == childNode.lineNumber) {
                return child;
            }
        }
        return null;
    }

    public void add(EclipseDependencyTreeElement treeElement) {
        children.add(treeElement);
    }

    @Override
    public String toString() {
        MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
        String finalString;

        // StringUtils.isEmpty is true for both null and "", and either gives the short pattern
        // with only index and name.
        if (StringUtils.isEmpty(location)) {
            finalString = MessageFormat.format(messageService.getMessage("DependencyTreeElementNoLocationPattern"), index, nameAndVersion);
            return finalString;
        }
        // A line number of 0 is treated as unknown, so the location is shown without a line.
        if (lineNumber == 0) {
            finalString = MessageFormat.format(messageService.getMessage("DependencyTreeElementNoLineNumberPattern"), index, nameAndVersion, location);
            return finalString;
        }
        finalString = MessageFormat.format(messageService.getMessage("DependencyTreeElementFullPattern"), index, nameAndVersion, location, lineNumber);
        return finalString;
    }

    public String copyTreeElementString() {
        StringBuilder tempString = new StringBuilder();
        if (StringUtils.isEmpty(location)) {
            if (this.isDirect) {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyNoLocationCopyPattern"), index, nameAndVersion));
            } else if (this.isTransitive) {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyNoLocationCopyPattern"), index, nameAndVersion));
            } else {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyNoLocationCopyPattern"), index, nameAndVersion));
            }
        } else if (lineNumber == 0) {
            if (this.isDirect) {
                // lineNumber is passed even though it is 0 here; MessageFormat ignores arguments
                // that the pattern does not reference.
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber));
            } else if (this.isTransitive) {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber));
            } else {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyNoLineNumberCopyPattern"), index, nameAndVersion, location, lineNumber));
            }
        } else {
            if (this.isDirect) {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeDirectDependencyCopyPattern"), index, nameAndVersion, location, lineNumber));
            } else if (this.isTransitive) {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeTransitiveDependencyCopyPattern"), index, nameAndVersion, location, lineNumber));
            } else {
                tempString.append(MessageFormat.format(Messages.getMessage("DependencyTreeUnknownDependencyCopyPattern"), index, nameAndVersion, location, lineNumber));
            }
        }

        // The trailing newline puts each element on its own line when several copy strings are
        // concatenated.
        tempString.append("\n");
        return tempString.toString();
    }

    public ArrayList<EclipseDependencyTreeElement> getChildren() {
        return children;
    }

    public ComponentOccurrence getComponentOccurrence() {
        return componentOccurrence;
    }

    public String getNameAndVersion() {
        return nameAndVersion;
    }

    public String getLocation() {
        return location;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public boolean isTransitive() {
        return isTransitive;
    }

    public boolean isVulnerable() {
        return isVulnerable;
    }

    public int getIndex() {
        return index;
    }

}
