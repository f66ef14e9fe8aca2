package com.sellerex.websocket.proxy.protocol.notifications.invitetoplay;

import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

/**
 * Read side shared by the message and its Builder. Unset strings read as empty, never null; unset
 * inviterAccount and inviterImage return default instances, so only hasInviterAccount and
 * hasInviterImage tell set from unset. Each Bytes getter encodes the string as UTF-8 anew per
 * call.
 */
public interface NotificationInviteToPlayReceivedOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * @return Whether the inviterAccount field is set.
   */
  boolean hasInviterAccount();
  /**
   * @return The inviterAccount.
   */
  IdSocialAccount getInviterAccount();

  /**
   * @return The inviterName.
   */
  java.lang.String getInviterName();
  /**
   * @return The bytes for inviterName.
   */
  com.google.protobuf.ByteString
      getInviterNameBytes();

  /**
   * @return Whether the inviterImage field is set.
   */
  boolean hasInviterImage();
  /**
   * @return The inviterImage.
   */
  IdImage getInviterImage();

  /**
   * @return The link.
   */
  java.lang.String getLink();
  /**
   * @return The bytes for link.
   */
  com.google.protobuf.ByteString
      getLinkBytes();

  /**
   * @return The inviterApplication.
   */
  java.lang.String getInviterApplication();
  /**
   * @return The bytes for inviterApplication.
   */
  com.google.protobuf.ByteString
      getInviterApplicationBytes();

  /**
   * @return The messageKey.
   */
  java.lang.String getMessageKey();
  /**
   * @return The bytes for messageKey.
   */
  com.google.protobuf.ByteString
      getMessageKeyBytes();

  /**
   * @return The buttonKey.
   */
  java.lang.String getButtonKey();
  /**
   * @return The bytes for buttonKey.
   */
  com.google.protobuf.ByteString
      getButtonKeyBytes();
}
