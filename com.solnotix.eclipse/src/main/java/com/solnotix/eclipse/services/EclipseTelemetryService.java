/*
 * Supplies the Eclipse-specific IDE name and version to the shared telemetry base class, reading
 * them from the running product and the org.eclipse.platform bundle. Each lookup logs an error and
 * returns null when its source is unavailable.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractTelemetryService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EclipseTelemetryService extends AbstractTelemetryService {
    private static final CSLogger logger = Logger.getLogger(EclipseTelemetryService.class.getName());

    public EclipseTelemetryService(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public String getIDEName() {
        // Platform.getProduct() is null when Eclipse runs without a defined product.
        IProduct product = Platform.getProduct();
        if (product == null) {
            logger.error("Could not resolve the selected product to get the IDE name");
            return null;
        }
        return product.getName();
    }

    @Override
    protected String getIDEVersion() {
        Bundle bundle = Platform.getBundle("org.eclipse.platform");
        if (bundle == null) {
            logger.error("Could not locate org.eclipse.platform bundle to get the IDE version");
            return null;
        }
        Version version = bundle.getVersion();
        // Only the three numeric parts are kept and the qualifier is dropped: major 4, minor 30,
        // micro 0 yields "4.30.0".
        return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
    }
}
