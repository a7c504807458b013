package com.solnotix.core.models.view;

/**
 * Common type of all view models.
 */
public interface Model {
}
