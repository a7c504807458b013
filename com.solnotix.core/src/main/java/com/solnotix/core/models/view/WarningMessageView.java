package com.solnotix.core.models.view;

import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Banner shown in place of an empty issue table: a header, a body that may hold
 * {@code <a href="...">} links, and an icon.
 */
public interface WarningMessageView {
    /**
     * Accepts any Model. The shown text is set through updateContent.
     */
    void setModel(@NotNull Model model);

    /**
     * Called with the href of a link the user clicks in the body.
     */
    void onHyperLinkClicked(@NotNull Consumer<String> onLinkClicked);

    /**
     * Shows the message: left is the header, right the body ({@code <br>} for line breaks).
     */
    void updateContent(@NotNull Pair<String, String> content, boolean useNoIssuesFoundIcon);
}
