package com.sellerex.websocket.proxy.protocol.presence;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * getStatus maps unknown wire numbers to UNRECOGNIZED; getStatusValue keeps the raw number.
 */
public interface AppStatusOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return The sequenceNumber.
     */
    long getSequenceNumber();

    /**
     * <code>string application = 2;</code>
     * @return The application.
     */
    String getApplication();
    /**
     * <code>string application = 2;</code>
     * @return The bytes for application.
     */
    ByteString
    getApplicationBytes();

    /**
     * @return The enum numeric value on the wire for status.
     */
    int getStatusValue();
    /**
     * @return The status.
     */
    Status getStatus();

    /**
     * @return The statusTimestamp.
     */
    long getStatusTimestamp();

    /**
     * The Builder returns an unmodifiable view; the message returns its own list.
     */
    List<StatusEntry>
    getStatusesList();
    StatusEntry getStatuses(int index);
    int getStatusesCount();
}
