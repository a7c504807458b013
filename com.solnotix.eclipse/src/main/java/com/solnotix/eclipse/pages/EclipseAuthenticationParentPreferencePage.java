/*
 * Hosts the server authentication tabs on one preference page. createContents builds the view and
 * hooks its size changes to the enclosing scroll area. It then creates a presenter per tab:
 * Polaris only when the team-view Polaris flag is on, and Coverity and Black Duck always. Finally
 * it selects a starting tab. applyData can switch the tab later, and performOk applies only the
 * Polaris presenter.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.solnotix.core.issues.services.ServerAuthenticationModelProvider;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.models.view.AuthenticationModel;
import com.solnotix.core.scan.view.PreferencesViewPresenter;
import com.solnotix.core.utils.EnvironmentUtils;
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
 * Parent {@link PreferencePage} to host the Server Authentication Preference Pages.
 */
public class EclipseAuthenticationParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    public static final String ID = "com.solnotix.eclipse.pages.EclipseAuthenticationParentPreferencePage";

    private EclipseAuthenticationParentPreferenceView view;
    private PreferencesViewPresenter coverityPresenter;
    private PreferencesViewPresenter blackduckPresenter;
    private ServerAuthenticationPresenterImpl polarisAuthPresenterImpl;

    public EclipseAuthenticationParentPreferencePage()
    {
        // Set in the constructor, before the page's controls exist; it removes the Restore
        // Defaults button and keeps Apply.
        noDefaultButton();
    }

    @Override
    public void init(final IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(final Composite parent)
    {
        view = new EclipseAuthenticationParentPreferenceView(parent, SWT.NONE);
        // On each size change the loop climbs the ancestors, starting at the parent's parent,
        // because the parent itself is never tested. The first ScrolledComposite found gets this
        // page's computed size as its minimum, so its scroll range follows the content.
        view.setOnSizeChanged(() -> {

            Control control = parent;
            while (control != null)
            {
                // Moves up one level before testing; reaching a null parent ends the loop with
                // nothing updated.
                control = control.getParent();

                if (control instanceof ScrolledComposite)
                {
                    final ScrolledComposite scrolledComposite = (ScrolledComposite) control;
                    scrolledComposite.setMinSize(doComputeSize());
                    break;
                }
            }
        });

        // Each initializer asks the view to create its tab, so they can run only after the view
        // exists.
        initializePolarisPresenter();
        initializeCoverityPresenter();
        initializeBlackduckPresenter();

        // Uses the same flag as initializePolarisPresenter, so the Polaris tab is selected only
        // when it was created; otherwise Coverity on Polaris is shown first.
        if (EnvironmentUtils.SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled())
        {
            view.setSelectedTab(ServerType.Polaris);
        }
        else
        {
            view.setSelectedTab(ServerType.CoverityOnPolaris);
        }

        return view;
    }

    private void initializeCoverityPresenter()
    {
        coverityPresenter = new PreferencesViewPresenter(
                EclipseIDE.getServiceProvider(),
                view.createCoverityViewTab(),
                new AuthenticationModel(LicensedToolsConfig.Type.Coverity));
    }

    private void initializeBlackduckPresenter()
    {
        blackduckPresenter = new PreferencesViewPresenter(
                EclipseIDE.getServiceProvider(),
                view.createBlackduckViewTab(),
                new AuthenticationModel(LicensedToolsConfig.Type.Blackduck));
    }

    private void initializePolarisPresenter()
    {
        // With the flag off, no Polaris tab or presenter is created and the field stays null.
        if (EnvironmentUtils.SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled())
        {
            polarisAuthPresenterImpl = new ServerAuthenticationPresenterImpl(
                    EclipseIDE.getServiceProvider(),
                    view.createPolarisViewTab(),
                    ServerAuthenticationModelProvider.getPolarisModel());
        }
    }

    @Override
    public void applyData(final Object data)
    {
        // Lets whoever opens the page pick a tab by passing a ServerType; any other data is
        // ignored.
        if (data instanceof ServerType)
        {
            view.setSelectedTab((ServerType) data);
        }
    }

    @Override
    public boolean performOk()
    {
        // Clears any error left over from an earlier failed apply before trying again.
        setErrorMessage(null);

        // Only the Polaris presenter is applied here, whenever it exists and whichever tab is
        // selected; the other tabs apply nothing here.
        if (polarisAuthPresenterImpl != null)
        {
            try
            {
                polarisAuthPresenterImpl.apply();
            }
            catch (final ApplyException exception)
            {
                // Places the exception's message into the localized error text. Returning false
                // keeps the preference dialog open so the input can be corrected.
                setErrorMessage(MessageFormat
                        .format(Messages.getMessage("PreferencesOnApplyErrorText"), exception.getMessage()));

                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new accessor on each call. Its getters read the live fields, which are still null
     * before createContents runs.
     */
    public TestAccessor getTestAccessor()
    {
        return new TestAccessor();
    }

    /**
     * Test accessor for the page's view and presenters.
     */
    public class TestAccessor
    {
        public EclipseAuthenticationParentPreferenceView getView()
        {
            return view;
        }

        public PreferencesViewPresenter getCoverityPresenter()
        {
            return coverityPresenter;
        }

        public PreferencesViewPresenter getBlackduckPresenter()
        {
            return blackduckPresenter;
        }
    }
}
