package com.solnotix.core.scan.view;

import com.solnotix.core.services.concurrent.utils.Fluent;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Puts text on the system clipboard (the copy actions of the presenters' views).
 */
final class ClipboardCopier {
    private ClipboardCopier() {
    }

    /**
     * Copies the text; runs on the UI thread. Empty text leaves the clipboard as it is.
     */
    static void copy(@NotNull String text) {
        if (text.isEmpty()) {
            return;
        }
        Fluent.beginOnMainThread().then(() -> {
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            try {
                clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            } finally {
                clipboard.dispose();
            }
        });
    }
}
