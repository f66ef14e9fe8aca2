/*
 * Read accessors shared by NotificationFriendRemoved and its Builder; hasRemovedAccount tells an
 * unset account from a default one.
 */
package com.sellerex.websocket.proxy.protocol.notifications.friends;

public interface NotificationFriendRemovedOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  boolean hasRemovedAccount();
  com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getRemovedAccount();
}
