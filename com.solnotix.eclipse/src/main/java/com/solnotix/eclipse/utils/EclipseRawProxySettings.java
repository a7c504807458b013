package com.solnotix.eclipse.utils;

import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;

/**
 * Plain holder of Eclipse proxy settings: on/off flags, hosts that bypass proxies, and data for
 * each protocol.
 */
public class EclipseRawProxySettings {
  public boolean proxiesEnabled;
  public boolean useSystemProxies;

  public List<String> nonProxiedHosts;

  public IProxyData httpProxyData;
  public IProxyData httpsProxyData;
  public IProxyData socksProxyData;
}
