/*
 * Declares one lookup that returns the IMarker the user clicked.
 */
package com.solnotix.eclipse.services;

import org.eclipse.core.resources.IMarker;

public interface MarkerService {
    IMarker findClickedMarker();
}
