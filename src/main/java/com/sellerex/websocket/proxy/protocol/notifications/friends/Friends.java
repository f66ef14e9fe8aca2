/*
 * Namespace holder with a private constructor; registerAllExtensions leaves the given registry
 * unchanged.
 */
package com.sellerex.websocket.proxy.protocol.notifications.friends;

public final class Friends {
  private Friends() {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

}
