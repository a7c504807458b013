package com.solnotix.core.models.view;

/**
 * Model type of the plain notification popovers, which take their text from a notification.
 */
public class DefaultPopoverModel implements Model {
}
