/*
 * Hosts the sources view in the workbench preferences dialog and connects it to a
 * SourcePreferencesPresenter. createContents builds the view, gives it a callback that resizes the
 * nearest scrolling ancestor, and then creates the presenter with a new SourceConfigurationModel.
 * When the user presses OK, performOk asks the presenter to apply the changes, and if that fails
 * it keeps the dialog open and shows an error message.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.issues.models.SourceConfigurationModel;
import com.solnotix.core.issues.presenters.SourcePreferencesPresenter;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import java.text.MessageFormat;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Source Configuration Preference page.
 */
public class EclipseSourcesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.solnotix.eclipse.pages.EclipseSourcesPreferencePage";

    public static final String SOURCES_PAGE_ACTIVITY_ID = "com.solnotix.eclipse.ui.activity.EclipseTeamViewSources";

    private EclipseSourcesPreferenceView view;

    private SourcePreferencesPresenter presenter;

    public EclipseSourcesPreferencePage() {
        // Hides the Restore Defaults and Apply buttons, so presenter.apply runs only from
        // performOk.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
        // Required by the parent but not used.
    }

    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseSourcesPreferenceView(parent, SWT.NONE);
        // The walk starts at the parent's own parent, so parent itself is never checked. The first
        // ScrolledComposite found above it gets this page's computed size as its minimum size, so
        // the scroll range follows the view's content.
        view.setOnSizeChanged(() -> {
            Control current = parent;
            while (current != null) {
                current = current.getParent();
                if (current instanceof ScrolledComposite) {
                    ((ScrolledComposite) current).setMinSize(doComputeSize());
                    break;
                }
            }
        });
        // Created after the view and its size callback exist, because the presenter is given the
        // view here.
        presenter = new SourcePreferencesPresenter(EclipseIDE.getServiceProvider(), view,
                new SourceConfigurationModel());
        return view;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public EclipseSourcesPreferenceView getView() {
            return view;
        }

        public SourcePreferencesPresenter getPresenter() {
            return presenter;
        }
    }

    @Override
    public boolean performOk() {
        try {
            // On ApplyException the method returns false, which keeps the preference dialog open,
            // and it shows the formatted error text with the exception's message.
            presenter.apply();
            return true;
        } catch (ApplyException e) {
            setErrorMessage(MessageFormat.format(Messages.getMessage("PreferencesOnApplyErrorText"), e.getMessage()));
            return false;
        }
    }

}
