/*
 * Read-only view shared by NotificationFriendRequestRejected and its Builder for the requestee
 * account.
 */
package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.MessageLiteOrBuilder;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

public interface NotificationFriendRequestRejectedOrBuilder extends MessageLiteOrBuilder {
    IdSocialAccount getRequesteeAccount();

    /**
     * False while unset; getRequesteeAccount then returns the default instance.
     */
    boolean hasRequesteeAccount();
}
