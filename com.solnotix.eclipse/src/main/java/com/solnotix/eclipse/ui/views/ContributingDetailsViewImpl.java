/*
 * Renders the contributing details of a selected issue inside a white, vertically scrolled panel.
 * The panel shows one of four things: per-file groups of code events, a loading status, a no-issue
 * message, or a dependency tree for a component. setModel is the entry point: it disposes every
 * child of the content composite and rebuilds it, resetting the event-to-row map and the current
 * highlight that updateSelectedEvent later moves. Clicks on event rows move the highlight and call
 * the registered event callback, while tree selections call the dependency callback. Context menus
 * and the tree copy shortcut format text and pass it to the clipboard action set from outside, and
 * all callbacks start as empty consumers so the view works before any are registered.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.view.ContributingDetailView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.ArchUtils;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyBiConsumer;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.NotImplementedException;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Acts both as an SWT Composite placed in a parent and as the ContributingDetailView contract; it
 * creates the bold font itself and frees it when disposed.
 */
public class ContributingDetailsViewImpl extends Composite implements ContributingDetailView {

    private static final CSLogger logger = Logger.getLogger(SASTIssuesViewImpl.class.getName());

    private ScrolledComposite contributingDetailsScrolled; //view on contributing details, scrolled by mouse
    private Composite contributingDetailsComposite; // root containing every file of events which appears as separate line
    /**
     * Null while no row is highlighted; clearView resets it and updateSelectedEvent replaces it
     * after unhighlighting the previous row.
     */
    private Composite selectedEventComposite; // composite of the last selected code event
    /**
     * Assigned only when a component is shown; copySelectedTreeElements and the test accessor read
     * it.
     */
    private TreeViewer dependencyTree; // tree for dependency mode
    /**
     * Filled by addCodeEvents and replaced by a new map on every clearView, so lookups only find
     * rows of the issue currently shown; keys are matched with CodeEvent equality as in any
     * HashMap.
     */
    private HashMap<CodeEvent, Composite> eventComposites; // hash map on all existing codeEvents
    private final Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    /**
     * Created in the constructor, used for file names and the no-issue message, and disposed by
     * the dispose listener.
     */
    private Font boldFont;

    /**
     * Empty default callbacks let the listeners call accept without null checks until the setters
     * replace them.
     */
    private Consumer<CodeEvent> onEventSelected = new EmptyConsumer();
    private BiConsumer<Integer, String> onDependencySelected = new EmptyBiConsumer();

    /**
     * Every copy path ends here; until setCopyToClipboardAction is called, copying does nothing.
     */
    private Consumer<String> copyToClipboard = new EmptyConsumer();

    /**
     * Builds the bold font from the first FontData of the inherited font, keeping its name and
     * height, before createControl runs; the font is created by this code, so the dispose listener
     * must free it with the widget.
     */
    public ContributingDetailsViewImpl(final Composite parent) {
        super(parent, SWT.NONE);
        FontData fontData = getFont().getFontData()[0];
        this.boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        createControl();

        addDisposeListener(e -> {
            boldFont.dispose();
        });
    }

    /**
     * Sets up a one-column layout holding a ScrolledComposite that fills the view and hosts the
     * content composite; all later content is added as children of that content composite, which
     * clearView empties.
     */
    private void createControl() {

        // create main layout
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        setLayout(layout);

        // create scrolled composite containing contributing details
        contributingDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        contributingDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        contributingDetailsScrolled.setExpandHorizontal(true);
        contributingDetailsScrolled.setExpandVertical(true);
        contributingDetailsScrolled.setBackground(white);
        contributingDetailsScrolled.setMinHeight(20);

        // create composite for contributing details
        contributingDetailsComposite = new Composite(contributingDetailsScrolled, SWT.NONE);
        GridData issueDetailsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        contributingDetailsComposite.setLayoutData(issueDetailsGridData);
        contributingDetailsComposite.setLayout(new GridLayout(1, false));
        contributingDetailsComposite.setBackground(white);

        // The ScrolledComposite only scrolls the control set as its content; its minimum size is
        // set later in addCodeEvents once rows exist.
        contributingDetailsScrolled.setContent(contributingDetailsComposite);
        UIUtils.addScrollPaintListener(contributingDetailsScrolled, contributingDetailsComposite);
    }

    @Override
    public void onEventSelected(Consumer<CodeEvent> onEventSelected) {
        this.onEventSelected = onEventSelected;
    }

    @Override
    public void onDependencySelected(BiConsumer<Integer, String> onDependencySelected) {
        this.onDependencySelected = onDependencySelected;
    }

    @Override
    public void updateEventLineNumbers(List<CodeEvent> events) {
        throw new NotImplementedException("This is not yet implemented for eclipse");
    }

    /**
     * Rebuilds the view for the given issue, or shows a no-issue message for null, by running
     * initView through Threading.runOnMainThread because it creates SWT widgets; an
     * ExecutionException is only logged, leaving whatever was built so far.
     */
    @Override
    public void setModel(Issue issue) {
        try {
            Threading.runOnMainThread((ignored) -> {
                initView(issue);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error while initializing contributing details view");
        }
    }

    /**
     * Always clears first, so each call replaces the previous content; issue kinds are tested in
     * the order RemoteIssue, then Component, and any other issue is treated as a SASTIssue by
     * cast.
     */
    private void initView(Issue issue) {
        clearView();

        if (issue == null) {
            addNoEventsComposite(Messages.getMessage("ContributingDetailsNoIssueSelected"));
        } else {
            if (issue instanceof RemoteIssue remoteIssue) {
                addRemoteEvents(remoteIssue);
            } else if (issue instanceof Component component) {
                addBlackDuckDependencies(component);
            } else {
                SASTIssue sastIssue = (SASTIssue) issue;
                addCodeEvents(sastIssue.getEventsList(), sastIssue.getMainEvent());
            }
        }
    }

    /**
     * While the remote issue has no details, shows a centred in-progress status and returns; once
     * details exist, SCA issues leave the view empty and other issues show their code events.
     */
    private void addRemoteEvents(RemoteIssue issue) {
        if (!issue.hasDetails()) {
            Composite loadingComposite = new Composite(contributingDetailsComposite, SWT.NONE);
            loadingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            loadingComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
            ThemeUtils.setCssClass(loadingComposite, "preferences__background");
            StatusComposite loadingDetailsStatusComposite = new StatusComposite(loadingComposite,
                    "preferences__background", 16, true);
            GridData statusGridData = new GridData(SWT.CENTER, SWT.CENTER,
                    true, true);
            loadingDetailsStatusComposite.setLayoutData(statusGridData);

            loadingDetailsStatusComposite.setInProgressState(Messages.getMessage("ContributingDetailsLoading"));

            // The layout is requested here because this path returns before addCodeEvents, which
            // otherwise lays out the content.
            contributingDetailsComposite.layout();
            return;
        }
        if (issue.isSCAIssue()) {
            return;
        }

        // Any exception from reading the details or building rows is logged and swallowed;
        // controls created before the failure stay visible.
        try {
            addCodeEvents(issue.getDetails().getEvents(), issue.getDetails().getMainEvent());
        } catch (Exception e) {
            logger.warn("Error while adding contributing events");
        }
    }

    /**
     * Shows a bold title with the component name and version above a fully expanded tree of every
     * place the component occurs, each under the chain of its parents. Custom measure and erase
     * listeners draw the rows, and a selection reports the occurrence's line number and file path
     * through onDependencySelected. Copy and select-all shortcuts act on the whole tree.
     */
    private void addBlackDuckDependencies(Component component) {
        // create title of the dependency tree
        Label dependencyTreeTitle = new Label(contributingDetailsComposite, SWT.NONE);
        dependencyTreeTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                true, false));
        dependencyTreeTitle.setFont(UIUtils.getFontTitle3WithStyle(dependencyTreeTitle, SWT.BOLD));
        dependencyTreeTitle.setText(MessageFormat.format(Messages.getMessage("DependencyTreeTitlePattern"),
                component.getName(), component.getVersion()));

        // create dependency tree
        dependencyTree = new TreeViewer(contributingDetailsComposite, SWT.MULTI);
        dependencyTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        dependencyTree.setContentProvider(new DependencyTreeContentProvider());
        dependencyTree.setLabelProvider(new DependencyTreeCellLabelProvider(new DependencyTreeCellRenderer()));
        EclipseDependencyTreeElement rootNode = getElements(component);
        dependencyTree.setInput(rootNode);
        dependencyTree.expandAll();
        // Fixes the height of every row at 25 pixels.
        dependencyTree.getTree().addListener(SWT.MeasureItem, event -> event.height = 25);
        // Clearing the FOREGROUND bit stops SWT drawing the text itself. The label provider
        // instead receives the selected or normal styled text for the node, and the cell
        // foreground is set to white on selected rows and black otherwise, before repaintItem
        // draws the row.
        dependencyTree.getTree().addListener(SWT.EraseItem, (event) -> {
            event.detail &= ~SWT.FOREGROUND;
            TreeItem item = (TreeItem) event.item;
            if (item != null) {
                EclipseDependencyTreeElement node = (EclipseDependencyTreeElement) event.item.getData();
                DependencyTreeCellLabelProvider provider = ((DependencyTreeCellLabelProvider) dependencyTree.getLabelProvider());
                ViewerCell vc = dependencyTree.getCell(new Point(event.x, event.y));

                if (vc != null) {
                    if (provider != null) {
                        if ((event.detail & SWT.SELECTED) != 0) {
                            StyledString selectedStyledText = provider.getStyledStringProvider().getSelectedStyledText(node);
                            provider.update(vc, selectedStyledText);
                            vc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                        } else {
                            StyledString textWithStyledRanges = provider.getStyledStringProvider().getStyledText(node);
                            provider.update(vc, textWithStyledRanges);
                            vc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                        }

                        provider.repaintItem(event, node);
                    }
                }
            }
        });

        // Only nodes that carry an occurrence are reported; a node whose getComponentOccurrence is
        // null is ignored.
        dependencyTree.getTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TreeItem item = (TreeItem) e.item;
                if (item != null) {
                    EclipseDependencyTreeElement node = (EclipseDependencyTreeElement) e.item.getData();
                    ComponentOccurrence componentOccurrence = node.getComponentOccurrence();
                    if (componentOccurrence != null) {
                        onDependencySelected.accept(componentOccurrence.getLineNumber(), componentOccurrence.getFilePath());
                    }
                }
            }
        });

        dependencyTreeTitle.getParent().layout();
        // The copy shortcut on the tree goes to copySelectedTreeElements, which reads the tree's
        // current selection.
        UIUtils.addCopyListenerToControl(dependencyTree.getTree(), this::copySelectedTreeElements);

        dependencyTree.getTree().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Select-all uses Command on macOS and Ctrl elsewhere; the state mask must match
                // exactly, so holding an extra modifier such as Shift prevents it.
                int stateMask = ArchUtils.isMac() ? SWT.COMMAND : SWT.CTRL;
                if (e.stateMask == stateMask && (e.keyCode == 97 || e.keyCode == 65)) {
                    dependencyTree.getTree().selectAll();
                }
            }
        });

        // Packing sizes the tree to its expanded content after the listeners and input are in
        // place.
        dependencyTree.getControl().pack();
    }

    /**
     * Builds the tree by walking, for each occurrence, from the root down the chain of its
     * ancestors. Nodes that already exist under a parent are reused, so shared ancestors appear
     * once, and the occurrence itself is then appended as a leaf flagged true. The root wraps the
     * first occurrence, so the occurrence list must not be empty.
     */
    private EclipseDependencyTreeElement getElements(Component component) {
        EclipseDependencyTreeElement rootNode = new EclipseDependencyTreeElement(component.getOccurrences().get(0),
                false);

        for (ComponentOccurrence componentOccurrence : component.getOccurrences()) {

            // node for the occurrence itself, added below the chain of its parents
            EclipseDependencyTreeElement mainNode = new EclipseDependencyTreeElement(componentOccurrence, true);

            // mainNode already wraps the original occurrence before the loop variable climbs the
            // parent chain. getRootParentLevel gives the number of ancestors, and the array is
            // filled from the end: with level 2 the immediate parent lands at index 1 and the
            // grandparent at index 0, so the array is ordered root-first.
            int rootLevel = componentOccurrence.getRootParentLevel();
            ComponentOccurrence[] occurrences = new ComponentOccurrence[rootLevel];
            for (int i = rootLevel - 1; i >= 0; i--) {
                componentOccurrence = componentOccurrence.getParent();
                occurrences[i] = componentOccurrence;
            }

            EclipseDependencyTreeElement parentNode = rootNode;
            for (ComponentOccurrence occurrence : occurrences) {
                EclipseDependencyTreeElement currentNode = new EclipseDependencyTreeElement(occurrence,
                        false);
                EclipseDependencyTreeElement existingNode;
                // checkIfNodeExists returns a matching child when there is one, so two occurrences
                // with the same ancestors share one path; only an unseen ancestor adds a child.
                if ((existingNode = parentNode.checkIfNodeExists(currentNode)) != null) {
                    parentNode = existingNode;
                } else {
                    parentNode.add(currentNode);
                    parentNode = currentNode;
                }
            }
            // Each occurrence is always added as a new leaf, even if an equal node is already
            // under that parent.
            parentNode.add(mainNode);
        }

        return rootNode;
    }

    /**
     * Adds one group per run of consecutive events with the same file path, each group starting
     * with a file-name line. Every event gets its own row, which is registered in eventComposites;
     * afterwards the main event is highlighted and the scrolled area is resized. Grouping follows
     * list order, so paths A, A, B, A yield three groups, with the last A in a separate group.
     */
    private void addCodeEvents(List<CodeEvent> events, CodeEvent mainEvent) {
        String previousFilePath = "";
        Composite currentComposite = null;

        for (CodeEvent event : events) {

            //Add composite with file name icon and label if current event is from different file
            String currentFilePath = event.getFilePath();
            if (!currentFilePath.equals(previousFilePath)) {
                // group composite for the events of one file
                currentComposite = new Composite(contributingDetailsComposite, SWT.NONE);
                currentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                currentComposite.setLayout(new GridLayout(1, false));
                currentComposite.setBackground(white);

                previousFilePath = currentFilePath;

                // composite for the file name line
                Composite fileNameComposite = new Composite(currentComposite, 2049);
                fileNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                fileNameComposite.setLayout(new GridLayout(2, false));
                fileNameComposite.setBackground(white);

                Menu fileNameCompositeMenu = new Menu(currentComposite);
                MenuItem fileNameCompositeMenuItem = new MenuItem(fileNameCompositeMenu, SWT.NONE);
                fileNameCompositeMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameCompositeMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameComposite.setMenu(fileNameCompositeMenu);

                // icon for file name line
                Label fileNameIcon = new Label(fileNameComposite, SWT.NONE);
                fileNameIcon.setImage(UIUtils.getFileIcon());
                fileNameIcon.setBackground(white);

                Menu fileNameIconMenu = new Menu(fileNameComposite);
                MenuItem fileNameIconMenuItem = new MenuItem(fileNameIconMenu, SWT.NONE);
                fileNameIconMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameIconMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameIcon.setMenu(fileNameIconMenu);

                // label for file name line
                Label fileNameLabel = new Label(fileNameComposite, SWT.NONE);
                fileNameLabel.setFont(boldFont);
                fileNameLabel.setText(event.getEventFileName());
                fileNameLabel.setBackground(white);

                Menu fileNameLabelMenu = new Menu(fileNameComposite);
                MenuItem fileNameLabelMenuItem = new MenuItem(fileNameLabelMenu, SWT.NONE);
                fileNameLabelMenuItem.setText(Messages.getMessage("ContextMenuCopyAll"));
                fileNameLabelMenuItem.setImage(UIUtils.getCopyIcon());
                fileNameLabel.setMenu(fileNameLabelMenu);

                // Each copy-all listener receives the whole events list, so copying from any group
                // copies every event of the issue, not only that file's.
                fileNameCompositeMenuItem.addSelectionListener(new CopyAllSelectionListener(events));
                fileNameIconMenuItem.addSelectionListener(new CopyAllSelectionListener(events));
                fileNameLabelMenuItem.addSelectionListener(new CopyAllSelectionListener(events));
            }

            // Rows are appended to the current group in list order, after its file-name line.
            Composite eventComposite = addEventComposite(currentComposite, event);

            // add event composite to hashmap
            eventComposites.put(event, eventComposite);
        }

        // Highlighting has to wait until every row is in the map; if mainEvent has no row, nothing
        // is highlighted.
        updateSelectedEvent(mainEvent);

        contributingDetailsComposite.layout();
        // The minimum size is computed at the scrolled client width with free height, so wrapped
        // labels get their full height and the vertical scrollbar appears when needed; setOrigin
        // then returns to the top for the new issue.
        contributingDetailsScrolled.setMinSize(
                computeSize(contributingDetailsScrolled.getClientArea().width, SWT.DEFAULT));
        contributingDetailsScrolled.setOrigin(0, 0);
    }

    /**
     * Disposes every child of the content composite, including loading, message and tree controls,
     * and resets the highlight and the map so no disposed row is reused.
     */
    private void clearView() {

        // dispose old controls
        for (Control control : contributingDetailsComposite.getChildren()) {
            if (!control.isDisposed()) {
                control.dispose();
            }
        }

        selectedEventComposite = null;
        eventComposites = new HashMap<>();
    }

    /**
     * Shows an info icon and a bold message centred at the top; requestLayout schedules a layout
     * of the changed content.
     */
    private void addNoEventsComposite(String text) {
        Composite noEventsComposite = new Composite(contributingDetailsComposite, SWT.NONE);
        GridData noEventsData = new GridData(SWT.CENTER, SWT.TOP, true,
                false);
        noEventsComposite.setLayoutData(noEventsData);
        noEventsComposite.setLayout(new GridLayout(2, false));
        noEventsComposite.setBackground(white);

        Label iconLabel = new Label(noEventsComposite, SWT.NONE);
        iconLabel.setImage(UIUtils.getMessageInfoIcon());
        iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        iconLabel.setBackground(white);

        Label textLabel = new Label(noEventsComposite, SWT.NONE);
        textLabel.setText(text);
        textLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        textLabel.setBackground(white);
        textLabel.setFont(boldFont);

        contributingDetailsComposite.requestLayout();
    }

    /**
     * Moves the highlight to the row of the given event; an event without a row, including null,
     * leaves the current highlight unchanged. The old row is unhighlighted before the field is
     * reassigned, both steps run through Threading.runOnMainThread, and failures are only logged.
     */
    @Override
    public void updateSelectedEvent(CodeEvent event) {
        Composite newSelectedComposite = eventComposites.get(event);
        if (newSelectedComposite != null) {
            // unselect old selected composite (if present)
            if (selectedEventComposite != null) {
                try {
                    Threading.runOnMainThread((ignored) -> {
                        unhighlightComposite(selectedEventComposite);
                        return null;
                    });
                } catch (ExecutionException e) {
                    logger.warn("Error while unhighlighting event composite");
                }
            }

            // select new composite
            selectedEventComposite = newSelectedComposite;
            try {
                Threading.runOnMainThread((ignored) -> {
                    highlightComposite(selectedEventComposite);
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error while highlighting event composite");
            }

        }
    }

    /**
     * Builds one row with the event icon in column 0 and the wrapping description in column 1;
     * highlightComposite, unhighlightComposite and the test accessor depend on that child order.
     * The icon reflects the event type and whether the event's issue is dismissed.
     */
    private Composite addEventComposite(Composite currentComposite, CodeEvent event) {

        // create composite for single event
        Composite eventComposite = new Composite(currentComposite, SWT.NONE);
        eventComposite.setLayout(new GridLayout(2, false));
        eventComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        eventComposite.setBackground(white);

        // icon for event
        Label eventIcon = new Label(eventComposite, SWT.NONE);
        eventIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        eventIcon.setImage(
                UIUtils.getEventIcon(event.getEventType(), event.getIssue().isDismissed()));
        eventIcon.setBackground(white);

        Menu eventIconMenu = new Menu(eventComposite);
        MenuItem eventIconMenuItem = new MenuItem(eventIconMenu, SWT.NONE);
        eventIconMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventIconMenuItem.setImage(UIUtils.getCopyIcon());
        eventIcon.setMenu(eventIconMenu);

        // label with the full event description
        Label eventLabel = new Label(eventComposite, SWT.WRAP);
        // Grabbing the horizontal space lets the wrapping label break its text at the row width.
        eventLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        eventLabel.setText(event.getFullDescription());
        eventLabel.setBackground(white);
        eventLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

        Menu eventLabelMenu = new Menu(eventComposite);
        MenuItem eventLabelMenuItem = new MenuItem(eventLabelMenu, SWT.NONE);
        eventLabelMenuItem.setText(Messages.getMessage("ContextMenuCopy"));
        eventLabelMenuItem.setImage(UIUtils.getCopyIcon());
        eventLabel.setMenu(eventLabelMenu);

        // Both the icon and the label select the event on click and copy it from their own menus.
        eventLabel.addMouseListener(new EventSelectionListener(event));
        eventIcon.addMouseListener(new EventSelectionListener(event));
        eventIconMenuItem.addSelectionListener(new CopySelectionListener(event));
        eventLabelMenuItem.addSelectionListener(new CopySelectionListener(event));

        return eventComposite;
    }

    /**
     * Paints the row and both children in the list selection colour and turns the text white;
     * children are fetched by index, so the row must keep the icon-then-label order.
     */
    private void highlightComposite(Composite composite) {
        composite.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        Label eventIcon = (Label) composite.getChildren()[0];
        eventIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        Label eventLabel = (Label) composite.getChildren()[1];
        eventLabel.setForeground(white);
        eventLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        composite.layout();
    }

    /**
     * Restores this view's own background and foreground rather than the white used when the row
     * was created.
     */
    private void unhighlightComposite(Composite composite) {
        composite.setBackground(getBackground());
        Label eventIcon = (Label) composite.getChildren()[0];
        eventIcon.setBackground(getBackground());
        Label eventLabel = (Label) composite.getChildren()[1];
        eventLabel.setForeground(getForeground());
        eventLabel.setBackground(getBackground());
        composite.layout();
    }

    /**
     * Copies the event as two lines, the file path and then the full description, through the
     * clipboard action.
     */
    private void copyEvent(CodeEvent event) {
        try {
            Threading.runOnMainThread(ignored -> {
                copyToClipboard.accept(event.getFilePath() + "\n" + event.getFullDescription());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying event", e);
        }
    }

    /**
     * Each event adds its path and description, each followed by a newline, so two events give
     * four lines ending in a newline, in list order.
     */
    private void copyAllEvents(List<CodeEvent> events) {
        try {
            Threading.runOnMainThread(ignored -> {
                StringBuilder content = new StringBuilder();
                for (CodeEvent event: events) {
                    content.append(event.getFilePath()).append("\n").append(event.getFullDescription()).append("\n");
                }
                copyToClipboard.accept(content.toString());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying all events", e);
        }
    }

    /**
     * Copies the selected tree rows in selection order, indenting each one by its index minus the
     * smallest index in the selection. For selected indices 2, 3 and 5 the rows get zero, one and
     * three tabs, so the shallowest row is flush left. An empty selection copies nothing.
     */
    private void copySelectedTreeElements() {
        TreeItem[] selection = dependencyTree.getTree().getSelection();
        if (selection.length <= 0) {
            return;
        }
        try {
            Threading.runOnMainThread(ignored -> {
                StringBuilder builder = new StringBuilder();
                EclipseDependencyTreeElement node = (EclipseDependencyTreeElement) selection[0].getData();
                int minDepth = node.getIndex();
                for (int i = 1; i < selection.length; i++) {
                    node = (EclipseDependencyTreeElement) selection[i].getData();
                    if (node.getIndex() < minDepth) {
                        minDepth = node.getIndex();
                    }
                }

                for (TreeItem treeItem : selection) {
                    node = (EclipseDependencyTreeElement) treeItem.getData();

                    String tabs = Stream.generate(() -> "\t").limit(node.getIndex() - minDepth).collect(Collectors.joining());
                    builder.append(tabs);
                    builder.append(node.copyTreeElementString());
                }
                copyToClipboard.accept(builder.toString());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying dependency tree", e);
        }
    }

    /**
     * Gives tests index-based access to the built controls, assuming the layout addCodeEvents
     * creates: child 0 of each group is the file-name line and the event rows follow, and in each
     * row child 0 is the icon and child 1 the label.
     */
    public class TestAccessor {

        private Composite getEventGroup(int groupIndex) {
            Control[] eventGroups = contributingDetailsComposite.getChildren();
            return (Composite) eventGroups[groupIndex];
        }

        private Composite getFileNameComposite(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            return (Composite) eventGroup.getChildren()[0];
        }

        private Composite getEventComposite(int groupIndex, int eventIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            // Adding 1 skips the file-name line, so event 0 is child 1 of its group.
            return (Composite) eventGroup.getChildren()[eventIndex + 1];
        }

        /**
         * Counts every child of the content composite, so a message composite or tree content is
         * counted too.
         */
        public int getEventsGroupsCount() {
            return contributingDetailsComposite.getChildren().length;
        }

        public Image getFileNameIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((Label) fileNameComposite.getChildren()[0]).getImage();
        }

        public String getFileNameText(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return ((Label) fileNameComposite.getChildren()[1]).getText();
        }

        public int getEventsCount(int groupIndex) {
            Composite eventGroup = getEventGroup(groupIndex);
            return eventGroup.getChildren().length - 1; // -1 because first child is file name composite
        }

        public Image getEventIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((Label) event.getChildren()[0]).getImage();
        }

        public String getEventText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return ((Label) event.getChildren()[1]).getText();
        }

        /**
         * Sends a MouseUp with default fields, whose button is 0, so the right-click check passes
         * and selection runs as for a click.
         */
        public void selectEventByLabel(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventLabel = (Label) event.getChildren()[1];
            eventLabel.notifyListeners(SWT.MouseUp, new Event());
        }

        public void selectEventByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            eventIcon.notifyListeners(SWT.MouseUp, new Event());
        }

        public Color getEventBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            return event.getBackground();
        }

        public Color getEventIconBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            return eventIcon.getBackground();
        }

        public Color getEventTextBackgroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getBackground();
        }

        public Color getEventTextForegroundColor(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getForeground();
        }

        public Menu getEventMenuByIcon(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventIcon = (Label) event.getChildren()[0];
            return eventIcon.getMenu();
        }

        public Menu getEventMenuByText(int groupIndex, int eventIndex) {
            Composite event = getEventComposite(groupIndex, eventIndex);
            Label eventText = (Label) event.getChildren()[1];
            return eventText.getMenu();
        }

        public Menu getGroupMenuByGroup(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getMenu();
        }

        public Menu getGroupMenuByLabel(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getChildren()[1].getMenu();
        }

        public Menu getGroupMenuByIcon(int groupIndex) {
            Composite fileNameComposite = getFileNameComposite(groupIndex);
            return fileNameComposite.getChildren()[0].getMenu();
        }

        public TreeViewer getDependencyTree() {
            return dependencyTree;
        }

        public void copyTreeSelection() {
            copySelectedTreeElements();
        }

        public void selectAllTreeElements() {
            dependencyTree.getTree().selectAll();
        }
    }

    private class EventSelectionListener extends MouseAdapter {

        CodeEvent event;

        public EventSelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void mouseUp(MouseEvent mouseEvent) {
            // Skipping right clicks lets the context menu open without moving the highlight or
            // firing the callback; the highlight is updated before the callback runs.
            if (mouseEvent.button != 3) { // 3 == right click
                updateSelectedEvent(event);
                onEventSelected.accept(event);
            }
        }
    }

    private class CopySelectionListener extends SelectionAdapter {
        CodeEvent event;

        public CopySelectionListener(CodeEvent event) {
            this.event = event;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyEvent(event);
        }
    }

    /**
     * Holds the list passed from addCodeEvents and copies it when the menu item is chosen.
     */
    private class CopyAllSelectionListener extends SelectionAdapter {
        List<CodeEvent> events;

        public CopyAllSelectionListener(List<CodeEvent> events) {
            this.events = events;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            copyAllEvents(events);
        }
    }

    @Override
    public void showErrorMessage() {
    }

    /**
     * Replaces the empty default; every copy path passes its text to this action.
     */
    @Override
    public void setCopyToClipboardAction(Consumer<String> action) {
        this.copyToClipboard = action;
    }

    /**
     * Returns a new accessor on each call; it reads the live controls, so its results reflect the
     * content shown at that moment.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
