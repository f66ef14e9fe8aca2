/*
 * Offers an extension registration hook for this package, but registerAllExtensions leaves the
 * registry unchanged.
 */
package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ExtensionRegistryLite;

public final class Store {
  private Store() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
