/*
 * Holds the extension registration hook for this package; registerAllExtensions adds nothing to
 * the registry.
 */
package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.ExtensionRegistryLite;

public final class Promotion {
    private Promotion() {
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

}
