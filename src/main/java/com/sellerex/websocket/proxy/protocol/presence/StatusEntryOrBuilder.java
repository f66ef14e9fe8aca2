package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by StatusEntry and its Builder; unset fields read as empty strings and 0, and each Bytes
 * getter re-encodes the string as UTF-8.
 */
public interface StatusEntryOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string key = 1;</code>
     * @return The key.
     */
    String getKey();
    /**
     * <code>string key = 1;</code>
     * @return The bytes for key.
     */
    ByteString
    getKeyBytes();

    /**
     * <code>string value = 2;</code>
     * @return The value.
     */
    String getValue();
    /**
     * <code>string value = 2;</code>
     * @return The bytes for value.
     */
    ByteString
    getValueBytes();

    /**
     * <code>int64 timestamp = 3;</code>
     * @return The timestamp.
     */
    long getTimestamp();
}
