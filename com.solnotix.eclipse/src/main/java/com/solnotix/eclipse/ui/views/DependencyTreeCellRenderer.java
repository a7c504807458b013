/*
 * Labels dependency tree rows with an icon and styled text. The icon depends on whether the
 * dependency is vulnerable and whether it is direct or transitive. The text formats the index and
 * the name with version through a message pattern, styles it by the same two traits, and appends
 * the location and line when known. getText returns an empty string and the listener and dispose
 * methods do nothing, so the styled text is the only label.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.services.MessageService;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class DependencyTreeCellRenderer implements ILabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    /**
     * Shared UIUtils images; dispose here does not release them.
     */
    private Image directDependencyIcon = UIUtils.BLACK_DUCK_DIRECT_DEPENDENCY;

    private Image mainDirectDependencyIcon = UIUtils.BLACK_DUCK_MAIN_DIRECT_DEPENDENCY;

    private Image transitiveDependencyIcon = UIUtils.BLACK_DUCK_TRANSITIVE_DEPENDENCY;

    private Image mainTransitiveDependencyIcon = UIUtils.BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY;

    /**
     * Looked up once per renderer, when it is constructed.
     */
    private final MessageService messageService = EclipseIDE.getServiceProvider()
                                                                .getService(MessageService.class);

    public DependencyTreeCellRenderer() {
    }

    @Override
    public Image getImage(Object element) {
        // Elements must be EclipseDependencyTreeElement instances, or the cast throws.
        EclipseDependencyTreeElement dependency = (EclipseDependencyTreeElement) element;
        if (dependency.isVulnerable()) {
            // Direct is tested before transitive, so an element flagged as both gets the direct
            // icon; one flagged as neither gets no icon.
            if (dependency.isDirect()) {
                return mainDirectDependencyIcon;
            }
            if (dependency.isTransitive()) {
                return mainTransitiveDependencyIcon;
            }
        } else {
            if (dependency.isDirect()) {
                return directDependencyIcon;
            }

            if (dependency.isTransitive()) {
                return transitiveDependencyIcon;
            }
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public StyledString getStyledText(Object element) {
        return getStyledText(element, false);
    }

    /**
     * Differs from getStyledText only for vulnerable rows, which use the lighter purple stylers.
     */
    public StyledString getSelectedStyledText(Object element) {
        return getStyledText(element, true);
    }

    private StyledString getStyledText(Object element, boolean isSelected) {
        EclipseDependencyTreeElement dependency = (EclipseDependencyTreeElement) element;

        StyledString displayText = new StyledString();

        // The pattern receives the index as argument 0 and the name and version as argument 1.
        String nameAndVersionString = MessageFormat.format(messageService.getMessage("DependencyTreeStyledElementPattern"), dependency.getIndex(), dependency.getNameAndVersion());

        // Direct and vulnerable is bold purple, direct alone is bold, transitive and vulnerable is
        // purple, and anything else is unstyled.
        if (dependency.isDirect()) {
            if (dependency.isVulnerable()) {
                displayText.append(nameAndVersionString,
                                    isSelected ? new DependencyTreeStyles.BoldedLightPurpleStyle() : new DependencyTreeStyles.BoldedPurpleStyle());
            } else {
                displayText.append(nameAndVersionString, new DependencyTreeStyles.BoldFontStyle());
            }
        } else if (dependency.isTransitive()) {
            if (dependency.isVulnerable()) {
                displayText.append(nameAndVersionString,
                                    isSelected ? new DependencyTreeStyles.LightPurpleStyle() : new DependencyTreeStyles.PurpleStyle());
            } else {
                displayText.append(nameAndVersionString);
            }
        } else {
            displayText.append(nameAndVersionString);
        }
        String location = dependency.getLocation();
        if (!StringUtils.isEmpty(location)) {
            displayText.append(" - " + dependency.getLocation());
            int lineNumber = dependency.getLineNumber();
            if (lineNumber != 0) {
                displayText.append(" : Line " + lineNumber);
            }
        }
        return displayText;
    }
}
