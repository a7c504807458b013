/*
 * Exposes dependency trees to a JFace tree viewer: the input element's children are the top-level
 * rows, and each element's children are its sub-rows.
 */
package com.solnotix.eclipse.ui.views;

import org.eclipse.jface.viewers.ITreeContentProvider;

class DependencyTreeContentProvider implements ITreeContentProvider {
    public DependencyTreeContentProvider() {
    }

    @Override
    public Object[] getChildren(Object element) {
        EclipseDependencyTreeElement dependency = (EclipseDependencyTreeElement) element;
        return dependency.getChildren()
                       .toArray();
    }

    @Override
    public boolean hasChildren(Object element) {
        // Builds the child array on each call just to test its length.
        Object[] obj = getChildren(element);
        if (obj == null || obj.length == 0) {
            return false;
        }
        return true;
    }

    @Override
    public Object[] getElements(Object element) {
        EclipseDependencyTreeElement dependency = (EclipseDependencyTreeElement) element;
        return dependency.getChildren()
                       .toArray();
    }

    @Override
    public Object getParent(Object element) {
        // No parent is ever reported, so the viewer cannot walk upward from an element.
        return null;
    }

}
