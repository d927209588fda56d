package t3.utils.settings.proxy;

import java.net.Proxy;

import t3.common.net.proxy.ServiceProxyConfig;
import t3.common.net.proxy.ServiceProxyMode;
import t3.utils.net.ProxyInfo;
import t3.utils.net.ProxyProtocol;
import t3.utils.settings.AppSettings;

/**
 * The proxy that the running program uses, taken from the saved {@link AppSettings} at first use
 * and changed when the user applies new values.
 */
public class ProxySettings
{
  private static ProxySettings instance;

  private boolean proxyEnabled;
  private ProxyProtocol protocol;
  private String host;
  private int port;
  private boolean serviceProxySeparate;
  private ServiceProxyConfig serviceProxyConfig;

  public ProxySettings( AppSettings settings )
  {
    ProxyInfo proxy = settings.getProxy();
    proxyEnabled = settings.isProxyEnabled();
    protocol = proxy.getProtocol();
    host = proxy.getHost();
    port = proxy.getPort();
    serviceProxySeparate = settings.isServiceProxySeparate();
    serviceProxyConfig = settings.getServiceProxyConfig().copy();
  }

  public static synchronized ProxySettings getInstance()
  {
    if( instance == null )
    {
      reload();
    }
    return instance;
  }

  /** Takes the saved values again, dropping those applied but not saved. */
  public static synchronized void reload()
  {
    instance = new ProxySettings( AppSettings.getInstance() );
  }

  public synchronized boolean isProxyEnabled()
  {
    return proxyEnabled;
  }

  public synchronized void setProxyEnabled( boolean proxyEnabled )
  {
    this.proxyEnabled = proxyEnabled;
  }

  public synchronized ProxyInfo getProxy()
  {
    return new ProxyInfo( protocol, host, port );
  }

  public synchronized void setProxyHost( String host )
  {
    this.host = host;
  }

  public synchronized void setProxyPort( int port )
  {
    this.port = port;
  }

  public synchronized void setProxyProtocol( ProxyProtocol protocol )
  {
    this.protocol = protocol;
  }

  public synchronized boolean isServiceProxySeparate()
  {
    return serviceProxySeparate;
  }

  public synchronized void setServiceProxySeparate( boolean serviceProxySeparate )
  {
    this.serviceProxySeparate = serviceProxySeparate;
  }

  public synchronized ServiceProxyConfig getServiceProxyConfig()
  {
    return serviceProxyConfig;
  }

  public synchronized void setServiceProxyConfig( ServiceProxyConfig config )
  {
    this.serviceProxyConfig = config.copy();
  }

  /** The proxy for connections the user makes; direct when the proxy is off. */
  public synchronized Proxy getNetworkProxy()
  {
    return proxyEnabled ? getProxy().toProxy() : Proxy.NO_PROXY;
  }

  /**
   * The proxy for the program's own services: the network proxy unless a separate mode is set;
   * null for the system's proxy selection.
   */
  public synchronized Proxy getServiceProxy()
  {
    if( !serviceProxySeparate || serviceProxyConfig.getMode() == ServiceProxyMode.NETWORK_PROXY )
    {
      return getNetworkProxy();
    }
    return serviceProxyConfig.getMode() == ServiceProxyMode.NO_PROXY ? Proxy.NO_PROXY : null;
  }
}
