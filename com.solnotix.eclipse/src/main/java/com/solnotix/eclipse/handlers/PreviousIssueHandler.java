/*
 * Command handler that asks the core IssueSelectionService to select the previous issue; the
 * marker context menu reads commandId to show this command's key binding next to its entry.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PreviousIssueHandler extends AbstractHandler{

    public static final String commandId = "com.solnotix.eclipse.command.PreviousIssue";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IssueSelectionService issueSelectionService =
                EclipseIDE.getServiceProvider().getService(IssueSelectionService.class);

        issueSelectionService.selectPreviousIssue();

        return null;
    }

}
