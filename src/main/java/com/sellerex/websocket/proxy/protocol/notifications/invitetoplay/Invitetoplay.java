/*
 * Uninstantiable holder offering a static extension-registration hook.
 */
package com.sellerex.websocket.proxy.protocol.notifications.invitetoplay;

import com.google.protobuf.ExtensionRegistryLite;

public final class Invitetoplay {
  private Invitetoplay() {}
  /**
   * Leaves the registry untouched, since the body adds nothing.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
