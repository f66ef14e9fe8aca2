/*
 * Read accessors shared by Friend and its Builder, so callers can inspect either one without
 * building a message.
 */
package com.sellerex.websocket.proxy.protocol.notifications.friends;

public interface FriendOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * hasAccount tells an unset account apart from one that only equals the default.
   */
  boolean hasAccount();
  com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getAccount();

  java.lang.String getName();
  com.google.protobuf.ByteString
      getNameBytes();

  boolean hasImage();
  com.sellerex.websocket.proxy.protocol.common.IdImage getImage();
}
