/*
 * Declares no extensions, so registerAllExtensions adds nothing to the given registry.
 */
package com.sellerex.websocket.proxy.protocol.notifications;

public final class Notifications {
  private Notifications() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
