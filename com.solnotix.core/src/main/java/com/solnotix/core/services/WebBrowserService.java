package com.solnotix.core.services;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Opens web pages.
 */
public interface WebBrowserService {
    /**
     * Opens the address in a browser.
     */
    void browse(@NotNull URL url);
}
