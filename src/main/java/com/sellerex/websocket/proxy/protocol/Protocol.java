/*
 * Offers an extension-registration hook that adds nothing to the registry, in a non-instantiable
 * class.
 */
package com.sellerex.websocket.proxy.protocol;

public final class Protocol {
  private Protocol() {
  }
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

}
