/*
 * Builds the details pane for one open-source component when setModel is called. The header holds
 * the severity icon and a bold title, followed by a count of occurrences and one numbered link per
 * occurrence. After these come a link to the dependency tree and a block with the component's
 * detection info. Link clicks call the two callback fields as they stand at click time, so
 * callbacks set before or after setModel take effect. TestAccessor gives tests the title, the
 * links and a way to fire them.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.models.issues.IssueDetailsInfo;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.models.view.BlackDuckIssueDetailsView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Details pane of an open-source component issue (sibling of {@link SigmaDetailsViewImpl}): the
 * component with its severity, one link per place it is referenced, a link to its dependency tree
 * and its detection info.
 */
public class BlackDuckDetailsViewImpl extends IssueDetailsPane implements BlackDuckIssueDetailsView {
    /**
     * Null until setModel runs; TestAccessor.getTitleText then returns null.
     */
    private Label titleLabel;
    /**
     * Appended to in the order getOccurrences yields them, so invokeOccurrenceLink(0) fires the
     * link labelled "1.".
     */
    private final List<Link> occurrenceLinks = new ArrayList<>();
    private Link dependencyTreeLink;

    /**
     * Starts as an EmptyConsumer until setOnOccurrenceSelected replaces it; the link lambdas read
     * this field when clicked, not when created.
     */
    private Consumer<ComponentOccurrence> onOccurrenceSelected = new EmptyConsumer();
    private Runnable onDependencyTreeLinkClicked = new EmptyRunnable();

    public BlackDuckDetailsViewImpl(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setModel(Component component) {
        // Each call adds a new scrolled column to the pane and fills it below.
        Composite contents = createScrolledContents();

        // Two columns: the severity icon from createHeader, then the title label that grabs the
        // remaining width.
        Composite header = createHeader(contents, 2, component.getImpact());
        titleLabel = new Label(header, SWT.WRAP);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Title reads as the label text, the type, then name and version, e.g. "<label> <type> -
        // lodash 4.17.21".
        titleLabel.setText(Messages.getMessage("IssueDetailComponentTitleLabelText") + " "
                + component.getTypeDisplayText() + " - " + component.getName() + " " + component.getVersion());
        titleLabel.setFont(boldFont);
        createSeparator(contents);

        Label occurrencesLabel = new Label(contents, SWT.NONE);
        // The occurrence count fills the message's placeholder, e.g. 3 for three occurrences.
        occurrencesLabel.setText(MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"),
                component.getOccurrences().size()));
        occurrencesLabel.setFont(boldFont);
        // Numbering shown to the user starts at 1 while occurrenceLinks indexes from 0.
        int index = 1;
        for (ComponentOccurrence occurrence : component.getOccurrences()) {
            // The lambda captures this loop's occurrence, so each link reports its own occurrence
            // to the callback.
            occurrenceLinks.add(createLink(contents, getOccurrenceText(index++, occurrence),
                    () -> onOccurrenceSelected.accept(occurrence)));
        }
        // Wrapped in a lambda rather than passing the field, so a callback set later replaces the
        // no-op for this link too.
        dependencyTreeLink = createLink(contents, Messages.getMessage("BlackDuckDetailsDependencyTreeLink"),
                () -> onDependencyTreeLinkClicked.run());
        createSeparator(contents);

        // Only the first-detected time, the id and the detector are passed; no last-detected time
        // or external id is set.
        new IssueDetailsInfoComponent(contents, SWT.NONE,
                IssueDetailsInfo.Builder.newInstance()
                        .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(component.getFirstDetectedInstant()))
                        .setId(component.getIssueId())
                        .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedByBlackDuck")).build(),
                getBackground());

        // Runs after every child is added, so the scroll setup sees the filled contents.
        finishScrolledContents(contents);
        // Requests a new layout so the freshly added column gets sized inside the pane.
        requestLayout();
    }

    /** An indented link; a click runs the action. */
    private static Link createLink(Composite parent, String text, Runnable onClick) {
        // Links share the pane's layout: full width, indented by CONTENT_INDENT.
        Link link = new Link(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = CONTENT_INDENT;
        link.setLayoutData(data);
        link.setText(text);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only text inside the link's anchor tags is clickable, and a click there runs the
                // given action.
                onClick.run();
            }
        });
        ThemeUtils.setCssClass(link, CSS_CLASS);
        return link;
    }

    /**
     * "1. name version (direct dependency) - file, line 12", the name being the link.
     */
    private static String getOccurrenceText(int index, ComponentOccurrence occurrence) {
        // A null parent marks a direct dependency; the kind picks one of four message keys, e.g.
        // "DependencyTreeTransitiveDependencyCopyPattern".
        String kind = occurrence.getParent() == null ? "Direct" : "Transitive";
        String link = "<a>" + occurrence.getNameAndVersion() + "</a>";
        // With no line number, the shorter pattern is used and gets only index, link and file
        // path.
        if (occurrence.getLineNumber() == null) {
            return MessageFormat.format(Messages.getMessage("DependencyTree" + kind + "DependencyNoLineNumberCopyPattern"),
                    index, link, occurrence.getFilePath());
        }
        return MessageFormat.format(Messages.getMessage("DependencyTree" + kind + "DependencyCopyPattern"),
                index, link, occurrence.getFilePath(), String.valueOf(occurrence.getLineNumber()));
    }

    @Override
    public void setOnOccurrenceSelected(Consumer<ComponentOccurrence> callback) {
        this.onOccurrenceSelected = callback;
    }

    @Override
    public void setOnDependencyTreeLinkClicked(Runnable callback) {
        this.onDependencyTreeLinkClicked = callback;
    }

    /**
     * Each accessor is a fresh view onto the pane's current fields.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Read access to the pane's widgets for tests.
     */
    public class TestAccessor {
        private TestAccessor() {
        }

        public String getTitleText() {
            return titleLabel == null ? null : titleLabel.getText();
        }

        public List<Link> getOccurrenceLinks() {
            // The live list, not a copy.
            return occurrenceLinks;
        }

        public void invokeOccurrenceLink(int index) {
            // Fires the Selection listeners as a click would, running onOccurrenceSelected for
            // that occurrence.
            occurrenceLinks.get(index).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public void invokeDependencyTreeLink() {
            // Needs setModel to have run first; before that dependencyTreeLink is null.
            dependencyTreeLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }
    }
}
