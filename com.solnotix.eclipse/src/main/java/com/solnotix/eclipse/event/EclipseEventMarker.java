/*
 * Shows analysis code events in an Eclipse editor as resource markers on a file. Each marker is an
 * icon on the initial event's start line with tooltip text, and it carries character offsets that
 * highlight a span covering all events. A marker holding several events creates up to five child
 * markers with the empty marker id, which show icons without highlight and are removed with the
 * parent. Each created IMarker is entered in the shared MarkerUtils.MARKER_EVENTS map under its id
 * and taken out before deletion. addHighlightLine writes to the marker made by addIconMarker, so
 * the icon step must come first.
 */
package com.solnotix.eclipse.event;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.code.MultiLineRange;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.EventMarker;
import com.solnotix.core.models.issues.MultiLineEvent;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.utils.MessageUtils;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.util.MarkerUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jetbrains.annotations.NotNull;

public class EclipseEventMarker extends EventMarker {

    private static final CSLogger logger = Logger.getLogger(EclipseEventMarker.class.getName());
    /**
     * The marker currently on the file; null until addIconMarker succeeds, and replaced by a new
     * marker on each call.
     */
    private IMarker marker;
    
    //attributes used on current markers
    private static final String[] iconMarkerAttributes = {IMarker.LINE_NUMBER, IMarker.MESSAGE};
    /**
     * These offsets are written onto the icon marker itself, so the highlighted span belongs to
     * that marker and is deleted with it.
     */
    private static final String[] highlightLineAttributes = {IMarker.CHAR_START, IMarker.CHAR_END};

    /**
     * Supplies the text document that line and column positions are converted against.
     */
    private final IEditorPart editorPart;

    private final IFile file;

    /**
     * Child markers, one per event for at most five events; filled on the first multi-event show
     * and reused on later shows.
     */
    @NotNull
    private final List<EclipseEventMarker> eventMarkers = new ArrayList<>();
    
    private static final int MAX_TOOLTIP_LENGTH = 150;

    /**
     * Null for top-level markers, so addIconMarker derives the type from the events; children get
     * the fixed empty marker id, which is never recomputed.
     */
    private String markerId;

    public EclipseEventMarker(@NotNull CodeEvent initialEvent, @NotNull IEditorPart editorPart, @NotNull IFile file) {
        this(initialEvent, editorPart, file, null);
    }
    
    /**
     * Used for child markers so that they can carry the empty marker id.
     */
    private EclipseEventMarker(CodeEvent initialEvent, IEditorPart editorPart, IFile file, String markerId) {
        super(initialEvent);
        this.editorPart = editorPart;
        this.file = file;
        this.markerId = markerId;
    }

    @Override
    public void hideAndRemoveMarker() {
        removeIconMarker();
        setIsShown(false);
    }

    @Override
    public void showMarker() {
        // The icon comes first because addHighlightLine sets attributes on the marker field, which
        // would still be null on a first show.
        addIconMarker();
        addHighlightLine();
        setIsShown(true);
    }

    private void showMarkerNoHighlight() {
        // Children show only their icons, since the parent's highlight already spans every event.
        addIconMarker();
        setIsShown(true);
    }

    private void addIconMarker() {
        List<CodeEvent> events = getEvents();
        int size = events.size();

        if (size > 1) {//create child markers
            if (eventMarkers.isEmpty()) {
                // For example, 7 events create children for the first 5, 3 events create 3, and a
                // single event creates none.
                size = size > 5 ? 5 : size;//at most 5 child markers
                for (int i = 0; i < size; i++) {
                    CodeEvent event = events.get(i);
                    eventMarkers.add(new EclipseEventMarker(event, editorPart, file, "com.solnotix.markers.empty_marker"));
                }
            }
            for (EclipseEventMarker otherMarker : eventMarkers) {
                otherMarker.showMarkerNoHighlight();
            }
        }

        CodeEvent event = getInitialEvent();
        try {
            // Deleting the previous marker and its map entry keeps one live marker per instance
            // across repeated shows.
            if (marker != null) {
                MarkerUtils.MARKER_EVENTS.remove(marker.getId());
                marker.delete();
            }

            if (markerId != "com.solnotix.markers.empty_marker") {
                markerId = MarkerUtils.getEventMarkerId(events);
            }

            // The new marker sits on the initial event's start line and carries the shortened
            // description as its message.
            marker = file.createMarker(markerId);
            marker.setAttributes(iconMarkerAttributes,
                    new Object[]{event.getStartLineNumber(), getDescription()});
            // Marker attributes hold only strings, numbers and booleans, so the events are kept by marker id.
            MarkerUtils.MARKER_EVENTS.put(marker.getId(), events);
        } catch (CoreException e) {
            logger.info("Error while adding icon marker", e);
        }
    }

    private void addHighlightLine() {
        ITextEditor textEditor = null;

        // A text editor is used directly; for a multi-page editor only a text editor on the
        // selected page is used; any other editor gets no highlight.
        if (editorPart instanceof ITextEditor) {
            textEditor = (ITextEditor) editorPart;
        } else if (editorPart instanceof MultiPageEditorPart) {
            MultiPageEditorPart multiPageEditor = (MultiPageEditorPart) editorPart;
            Object selectedPage = multiPageEditor.getSelectedPage();
            if (selectedPage instanceof ITextEditor) {
                textEditor = (ITextEditor) selectedPage;
            }
        }
        List<CodeEvent> events = getEvents();
        if (events.isEmpty()) {
            return;
        }

        if (textEditor != null) {
            
            // These extreme starting values let the min and max below take the first event's
            // offsets and then widen to the union of all events.
            int startOffset = Integer.MAX_VALUE;
            int endOffset = Integer.MIN_VALUE;
            IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
            try {
                for (CodeEvent codeEvent : events) {
                    int eventStartOffset;
                    int eventEndOffset;
                    if (codeEvent instanceof MultiLineEvent) {
                        MultiLineRange range = ((MultiLineEvent) codeEvent).getRange();

                        // both are one-based lines (and one-based offset in line)
                        int startLineNum = sanitizeLineNumber(range.getStartLine(), document);
                        int endLineNum = sanitizeLineNumber(range.getEndLine(), document);
                        int startColumn = range.getStartColumn();
                        int endColumn = range.getEndColumn();

                        // document offsets are 0-based (also for offset in line)
                        eventStartOffset = document.getLineInformation(startLineNum).getOffset() + startColumn - 1;
                        eventStartOffset = sanitizeOffset(eventStartOffset, document);

                        eventEndOffset = document.getLineInformation(endLineNum).getOffset() + endColumn - 1;
                        eventEndOffset = sanitizeOffset(eventEndOffset, document);
                    } else {
                        // the line number is one-based
                        int line = sanitizeLineNumber(getLineNumber(), document);
                        
                        //remove whitespace
                        IRegion lineInfo = document.getLineInformation(line);
                        String lineString = document.get(lineInfo.getOffset(), lineInfo.getLength());
                        lineString = lineString.trim();
                        
                        // The start moves right by as many characters as trim removed from the
                        // line.
                        eventStartOffset = lineInfo.getOffset() + (lineInfo.getLength() - lineString.length());
                        // The end is the end of the line's text, because getLineInformation leaves
                        // out the line delimiter.
                        eventEndOffset = lineInfo.getOffset() + lineInfo.getLength();
                    }

                    startOffset = Math.min(eventStartOffset, startOffset);//for multiple events
                    endOffset = Math.max(eventEndOffset, endOffset);
                }
                // One range from the earliest start to the latest end covers all events, even when
                // there are gaps between them.
                marker.setAttributes(highlightLineAttributes, new Object[] {startOffset, endOffset});
            } catch (BadLocationException | CoreException e) {
                logger.info("Error while adding highlight line", e);
            }
        }
    }

    private int sanitizeLineNumber(int lineNumber, IDocument document) {
        if (lineNumber <=0) {
            return 0;
        }
        return Math.min(lineNumber - 1, document.getNumberOfLines()-1);
    }
    
    /**
     * Clamps an offset to between 0 and the last line's offset plus its length minus one; with a
     * last line "abc" at offset 200 the cap is 202, and an empty last line caps it at 200.
     */
    private int sanitizeOffset(int offSet, IDocument document) throws BadLocationException {
        if (offSet <=0) {
            return 0;
        }
        int lastLine = document.getNumberOfLines()-1;
        IRegion lastLineInfo = document.getLineInformation(lastLine);
        int maxPossibleOffset = lastLineInfo.getOffset();
        String lastLineString = document.get(lastLineInfo.getOffset(), lastLineInfo.getLength());
        if (StringUtils.isNotEmpty(lastLineString)) {
            maxPossibleOffset += lastLineString.length()-1;
        }
        return Math.min(offSet, maxPossibleOffset);
    }

    private void removeIconMarker() {
        if(this.marker != null) {
            try {
                MarkerUtils.MARKER_EVENTS.remove(this.marker.getId());
                this.marker.delete();
            } catch (CoreException e) {
                logger.info("Error while removing icon marker", e);
            }
        }
        
        // Children are removed even when this instance never created its own marker.
        for (EclipseEventMarker marker : eventMarkers) {
            marker.hideAndRemoveMarker();
        }
    }

    /**
     * Builds the tooltip. Several events give a count message. One main event gives the type, an
     * occurrence count when above one, and the issue description. One other event gives its order,
     * issue line, type and description. No events give an empty string. The text is then passed to
     * shortenText with the 150 cap.
     */
    private String getDescription() {
        int eventsSize = getEventsCount();
        MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
        StringBuilder description = new StringBuilder();

        if (eventsSize > 1) {
            description.append(MessageFormat.format(messageService.getMessage("ToolTipNotShown"), eventsSize));
        } else if (eventsSize == 1) {
            CodeEvent e = getInitialEvent();
            if (e.getEventType() == Event.Type.MainEvent) {
                //If there is one event and it is the issue's main event
                String occurrenceCountKey = messageService.getMessage("ToolTipOccurrenceCount");
                String issueDescriptionKey = messageService.getMessage("ToolTipIssue_SingleLine");

                int occurrencesSize = e.getIssue().getOccurrences().size();
                // With 3 occurrences this is a space plus the formatted count message; with 1 it
                // is empty.
                String occurrencesString = occurrencesSize > 1 ? " " + MessageFormat.format(occurrenceCountKey, occurrencesSize) : "";

                description.append(MessageFormat.format(issueDescriptionKey, e.getIssue().getTypeDisplayText(),
                        occurrencesString, e.getIssue().getDescription()));
            } else {
                //If there is only one we give the description details
                String eventDescriptionKey = messageService.getMessage("ToolTipEvent");
                description.append(
                        MessageFormat.format(eventDescriptionKey, e.getFlatEventOrder(), e.getIssue().getIssueLineNumber(), e.getIssue().getTypeDisplayText(),
                                e.getEventDescription()));
            }
        }
        return MessageUtils.shortenText(description.toString(), MAX_TOOLTIP_LENGTH);
    }
    
    /**
     * Joins this marker's message with each child's tooltip text, recursively; the marker must
     * already exist, so the instance must have been shown.
     */
    public String getToolTipTest() throws CoreException {
        StringBuilder builder = new StringBuilder();
        if (eventMarkers != null) {
            for (EclipseEventMarker marker : eventMarkers) {
                builder.append(marker.getToolTipTest());
            }
        }
        return marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }
    
    /**
     * Creates or recreates this marker and its children's markers before reading the messages, so
     * it also works on markers that were never shown; each child's own call recreates its marker
     * once more.
     */
    public String getToolTipTestForceAddMarker() throws CoreException {
        StringBuilder builder = new StringBuilder();
        addIconMarker();
        setIsShown(true);
        
        for (EclipseEventMarker marker : eventMarkers) {
            builder.append(marker.getToolTipTestForceAddMarker());
        }
        return marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }
}
