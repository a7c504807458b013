package com.solnotix.core.models.view;

/**
 * Model type of the e-mail verification popover; the popover is driven through its setters.
 */
public class EmailVerificationModel implements Model {
}
