/*
 * Resolves the Eclipse trial source and the quick-tour addresses for each product variant by
 * looking up fixed keys through Messages. Changing a value means editing the message bundle, not
 * this class; everything else is inherited from AbstractUrlService.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractUrlService;
import com.solnotix.core.utils.Messages;

public class EclipseUrlService extends AbstractUrlService {

    public EclipseUrlService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public String getTrialSource() {
        // Keys are passed as literals, so a renamed key must be changed here as well.
        return Messages.getMessage("ContactSales_EclipseTrialSource");
    }

    @Override
    public String getStandardEditionQuickTourAddress() {
        return Messages.getMessage("WelcomeMessage_EclipseQuickTourUrl_CSSE");
    }

    @Override
    public String getPolarisQuickTourAddress() {
        return Messages.getMessage("WelcomeMessage_EclipseQuickTourUrl_Polaris");
    }

    @Override
    public String getCoverityQuickTourAddress() {
        return Messages.getMessage("WelcomeMessage_EclipseQuickTourUrl_Coverity");
    }

    @Override
    public String getBlackDuckQuickTourAddress() {
        return Messages.getMessage("WelcomeMessage_EclipseQuickTourUrl_BlackDuck");
    }
}
