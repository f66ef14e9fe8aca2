/*
 * Read-only view shared by NotificationFriendRequestCreated and its Builder, giving the
 * requester's account, name and image.
 */
package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

public interface NotificationFriendRequestCreatedOrBuilder extends MessageLiteOrBuilder {
    IdSocialAccount getRequesterAccount();

    IdImage getRequesterImage();

    String getRequesterName();

    ByteString getRequesterNameBytes();

    /**
     * False while unset; getRequesterAccount then returns the default instance.
     */
    boolean hasRequesterAccount();

    boolean hasRequesterImage();
}
