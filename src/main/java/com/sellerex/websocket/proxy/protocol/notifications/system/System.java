/*
 * Holds a static extension-registration hook that leaves any registry passed to it unchanged.
 */
package com.sellerex.websocket.proxy.protocol.notifications.system;

import com.google.protobuf.ExtensionRegistryLite;

public final class System {
    /**
     * Private, so the class is used only through its static method.
     */
    private System() {}
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
