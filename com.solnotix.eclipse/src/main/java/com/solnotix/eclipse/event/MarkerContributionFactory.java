/*
 * Builds the right-click menu for a source marker from the code events stored on it.
 * createContributionItems asks MarkerService for the marker under the click and reads its
 * CodeEvent list through MarkerUtils. The core ContextMenuFactory turns those events into
 * platform-neutral ContextMenuBase entries, and each entry is wrapped in an EclipseContextMenu
 * contribution item. Each wrapper renders its entry as an SWT MenuItem and runs the entry's action
 * when it is selected. For the previous and next issue entries it also shows the key binding
 * currently active for the matching handler command, looked up through the workbench binding
 * service.
 */
package com.solnotix.eclipse.event;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.view.ContextMenuFactory;
import com.solnotix.core.models.view.ContextMenuFactory.ContextMenuBase;
import com.solnotix.core.models.view.ContextMenuFactory.ContextMenuImages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.handlers.NextIssueHandler;
import com.solnotix.eclipse.handlers.PreviousIssueHandler;
import com.solnotix.eclipse.services.MarkerService;
import com.solnotix.eclipse.ui.util.MarkerUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This factory is used to modify the context menu for markers.
 *
 */
public class MarkerContributionFactory extends ExtensionContributionFactory {

    private static final CSLogger logger = Logger.getLogger(MarkerContributionFactory.class.getName());

    /**
     * Creates a context menu given a position within a marker.
     */
    @Override
    public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
        MarkerService markerService = EclipseIDE.getServiceProvider().getService(MarkerService.class);
        IMarker clickedMarker = markerService.findClickedMarker();

        // With no marker under the click nothing is contributed, and the menu is left as the
        // workbench built it.
        if (clickedMarker == null) {
            return;
        }

        List<CodeEvent> events = null;
        // A CoreException while reading the marker's event attribute is logged at info level and
        // handled like a marker with no events, so the menu is built without these items rather
        // than failing.
        try {
            events = MarkerUtils.getEventsForMarker(clickedMarker);
        } catch (CoreException e) {
            logger.info("Error while getting event attribute from marker", e);
        }

        if (events == null || events.size() == 0) {
            return;
        }

        ContextMenuFactory contextMenuFactory = new ContextMenuFactory(EclipseIDE.getServiceProvider());

        // The order, text, enablement, separators and actions of the entries are decided by the
        // factory; this class only copies them onto SWT items.
        List<ContextMenuBase> contextMenuList = contextMenuFactory.createContextMenu(events);

        convertToAdditions(contextMenuList, additions);

    }

    /**
     * Items are added in list order with a null visibility expression, which the contribution root
     * treats as always visible.
     */
    private void convertToAdditions(List<ContextMenuBase> contextMenuList, IContributionRoot additions) {
        for (ContextMenuBase contextMenuItem : contextMenuList) {
            additions.addContributionItem(new EclipseContextMenu(contextMenuItem), null);
        }
    }

    /**
     * Returns the accelerator int for a given command id, or 0 if it has no key binding.
     */
    private static int getAcceleratorForCommand(String commandID) {
        IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);

        TriggerSequence triggerSeq = bindingService.getBestActiveBindingFor(commandID);

        // Only the first KeyStroke of the best active binding is used, so a multi-stroke sequence
        // shows just its first stroke. Modifier bits and the natural key code occupy separate
        // bits, so adding them gives the same value as a bitwise OR, the combined form
        // MenuItem.setAccelerator expects; for Ctrl+N that is the Ctrl mask plus the code of 'N'.
        if (triggerSeq != null) {
            Trigger[] triggers = triggerSeq.getTriggers();
            for (Trigger trigger : triggers) {
                if (trigger instanceof KeyStroke) {
                    KeyStroke keyStroke = (KeyStroke) trigger;
                    return keyStroke.getModifierKeys() + keyStroke.getNaturalKey();
                }
            }
            // A sequence without any KeyStroke trigger, like a missing binding, yields 0, and the
            // item then shows no accelerator.
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Represents the menu item for a CS issue.
     *
     *
     */
    static class EclipseContextMenu extends ContributionItem {

        /**
         * The platform-neutral entry this item renders; text, enablement, separator flag, image
         * and action are all read from it.
         */
        ContextMenuBase contextMenuBase;

        public EclipseContextMenu(ContextMenuBase contextMenuBase) {
            this.contextMenuBase = contextMenuBase;
        }

        @Override
        public boolean isSeparator() {
            return contextMenuBase.isSeparator();
        }

        @Override
        public void fill(Menu menu, int index) {
            // The item is inserted at the index the menu manager passes in, which keeps
            // contributions in the order they were added.
            MenuItem menuItem = new MenuItem(menu, SWT.NONE, index);
            menuItem.setText(contextMenuBase.getMessage());
            menuItem.setEnabled(contextMenuBase.isEnabled());
            // Selecting the item hands control back to the core entry through performAction; no
            // Eclipse command is executed here.
            menuItem.addSelectionListener(createSelectionListener());

            Optional<ContextMenuImages> imageType = contextMenuBase.getImageType();

            // Image and accelerator are set only for entries that declare an image type; entries
            // without one get plain text.
            imageType.ifPresent(contextMenuImageType -> {
                menuItem.setImage(UIUtils.getContextMenuImage(contextMenuImageType));
                setKeyboardShortcut(contextMenuImageType, menuItem);
            });
        }

        private void setKeyboardShortcut(ContextMenuImages iconType, MenuItem menuItem) {
            // The icon type also identifies the navigation entries: PREVIOUS_ISSUE_ICON and
            // NEXT_ISSUE_ICON get the shortcut of the matching handler command, and every other
            // type gets none.
            switch (iconType) {
            case PREVIOUS_ISSUE_ICON: {
                menuItem.setAccelerator(getAcceleratorForCommand(PreviousIssueHandler.commandId));
                break;
            }
            case NEXT_ISSUE_ICON: {
                menuItem.setAccelerator(getAcceleratorForCommand(NextIssueHandler.commandId));
                break;
            }
            default:
                break;
            }
        }

        private SelectionAdapter createSelectionListener() {
            return new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent selectionEvent) {
                    contextMenuBase.performAction();
                }
            };
        }

    }

}
