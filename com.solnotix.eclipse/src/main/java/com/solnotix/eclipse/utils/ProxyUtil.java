package com.solnotix.eclipse.utils;

import com.solnotix.eclipse.Activator;

import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Looks up the platform proxy service in the OSGi service registry, through the bundle context
 * that the plug-in activator holds.
 */
public class ProxyUtil {
  public static IProxyService getIProxyService() {
    BundleContext bundleContext = Activator.getDefault().getBundleContext();
    ServiceReference<IProxyService> ref = bundleContext.getServiceReference(IProxyService.class);
    return bundleContext.getService(ref);
  }
}
