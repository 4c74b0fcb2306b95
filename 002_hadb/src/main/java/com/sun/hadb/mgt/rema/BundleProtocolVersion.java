/*
 * Holds the fixed client bundle protocol version; the class cannot be instantiated.
 */
package com.sun.hadb.mgt.rema;

public final class BundleProtocolVersion 
{
  private static final int CLIENT_BUNDLE_PROTOCOL_VERSION = 3;

  public static final int getVersion()
  {
    return CLIENT_BUNDLE_PROTOCOL_VERSION;
  }

  private BundleProtocolVersion() {}
}
