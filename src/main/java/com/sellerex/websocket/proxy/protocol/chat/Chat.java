/*
 * Provides a holder class that cannot be instantiated, whose extension registration adds nothing.
 */
package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ExtensionRegistryLite;

public final class Chat {
    private Chat() {
    }

    /**
     * Empty body, so the given registry is returned to callers unchanged.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
