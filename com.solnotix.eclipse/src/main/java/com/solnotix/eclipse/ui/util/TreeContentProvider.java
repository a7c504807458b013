package com.solnotix.eclipse.ui.util;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content provider of a flat tree: a map input gives its entries, a collection or array its
 * elements; no element has children.
 */
public class TreeContentProvider implements ITreeContentProvider {
    /**
     * One shared empty array is returned for every unsupported input and for every request for
     * children.
     */
    private static final Object[] NONE = new Object[0];

    @Override
    public Object[] getElements(Object inputElement) {
        // A null input matches none of the checks and yields NONE. A map yields Map.Entry objects,
        // so label providers receive entries rather than keys or values.
        if (inputElement instanceof Map<?, ?> map) {
            return map.entrySet().toArray();
        }
        if (inputElement instanceof Collection<?> collection) {
            return collection.toArray();
        }
        if (inputElement instanceof Object[] array) {
            // The caller's array is handed back as is, so the viewer shows that same array
            // instance.
            return array;
        }
        return NONE;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return NONE;
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }
}
