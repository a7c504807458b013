/*
 * Reports Eclipse feature switches: the team view and local view follow their environment
 * settings, read again on each call, and direct guidance and the Connect component filter are
 * always off.
 */
package com.solnotix.eclipse.services.feature;

import com.solnotix.core.services.feature.AbstractFeatureService;
import com.solnotix.core.utils.EnvironmentUtils;

public class EclipseFeatureService extends AbstractFeatureService {
    @Override
    public boolean teamViewEnabled() {
        return EnvironmentUtils.SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled();
    }

    @Override
    public boolean localViewEnabled() {
        return EnvironmentUtils.SOLNOTIX_DEVELOPER_ECLIPSE_LOCAL_VIEW.isEnabled();
    }

    @Override
    public boolean directGuidanceEnabled() {
        return false;
    }

    @Override
    public boolean isConnectComponentFilterEnabled() {
        return false;
    }
}
