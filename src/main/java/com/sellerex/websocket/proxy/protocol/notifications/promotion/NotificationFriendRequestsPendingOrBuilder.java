package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read-only accessors shared by the message and its Builder, so callers can read fields from
 * either without building one; the Builder's getFromList returns an unmodifiable view.
 */
public interface NotificationFriendRequestsPendingOrBuilder extends MessageLiteOrBuilder {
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

    /**
     * <code>int32 count = 2;</code>
     * @return The count.
     */
    int getCount();

    /**
     * <code>bool only_new_requests = 3;</code>
     * @return The onlyNewRequests.
     */
    boolean getOnlyNewRequests();

    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    List<FriendRequestSender>
    getFromList();
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    FriendRequestSender getFrom(int index);
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    int getFromCount();
}
