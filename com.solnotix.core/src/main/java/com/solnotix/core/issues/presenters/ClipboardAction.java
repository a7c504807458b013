package com.solnotix.core.issues.presenters;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Puts text on the system clipboard (on the UI thread); the copy action of the issue views.
 */
public final class ClipboardAction implements Consumer<String> {
    @Override
    public void accept(@NotNull String text) {
        // Empty text leaves the clipboard as it was.
        if (text.isEmpty()) {
            return;
        }
        Display display = Display.getDefault();
        // The clipboard is used only on the UI thread, so accept may be called from any thread.
        // The copy happens later, not before accept returns.
        display.asyncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            try {
                clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            } finally {
                // The clipboard holds native resources, so it is disposed after each copy, even
                // when setting the contents fails.
                clipboard.dispose();
            }
        });
    }
}
