/*
 * Keeps the IDE's proxy service in sync with Eclipse's network proxy settings. The constructor
 * builds one change listener and syncs once right away, so settings already in place are applied
 * before any change event arrives. startListening and stopListening then register and remove that
 * same listener with the Eclipse proxy service. Each change event schedules a sync on a background
 * thread after a 100 ms pause, instead of syncing on the thread that raised the event.
 */
package com.solnotix.eclipse.listener;

import com.solnotix.core.services.ProxyService;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.utils.ProxyUtil;
import com.google.common.util.concurrent.ListenableFuture;

import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyService;

public class ProxySettingsChangeListener
{
    private static final CSLogger logger = Logger.getLogger(ProxySettingsChangeListener.class.getName());

    /**
     * Held in a field so that stopListening removes the exact instance that startListening added.
     */
    private IProxyChangeListener proxyChangeListener;

    public ProxySettingsChangeListener()
    {
        this.proxyChangeListener
                = proxyChangeEvent ->
                  {
                      logger.debug("Proxy settings change detected.");
                      Fluent.beginOnBackgroundThread()
                              .thenAsync(ignored -> {
                                  // Short delay before syncing the proxy settings.
                                  Thread.sleep(100);
                                  notifyProxySettingsChanged();
                                  return (ListenableFuture) null;
                              });
                  };
        notifyProxySettingsChanged();
    }

    public void startListening()
    {
        logger.debug("Listening for proxy configuration changes...");
        final IProxyService proxyService = ProxyUtil.getIProxyService();
        proxyService.addProxyChangeListener(proxyChangeListener);
    }

    public void stopListening()
    {
        final IProxyService proxyService = ProxyUtil.getIProxyService();
        proxyService.removeProxyChangeListener(proxyChangeListener);
        logger.debug("Stopped listening for proxy configuration changes.");
    }

    private void notifyProxySettingsChanged()
    {
        EclipseIDE.getServiceProvider().getService(ProxyService.class).syncProxy();
    }
}
