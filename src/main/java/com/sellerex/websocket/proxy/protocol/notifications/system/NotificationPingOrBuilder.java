package com.sellerex.websocket.proxy.protocol.notifications.system;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Token reader implemented by both NotificationPing and its Builder.
 */
public interface NotificationPingOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string token = 1;</code>
     * @return The token.
     */
    String getToken();
    /**
     * <code>string token = 1;</code>
     * @return The bytes for token.
     */
    ByteString
    getTokenBytes();
}
