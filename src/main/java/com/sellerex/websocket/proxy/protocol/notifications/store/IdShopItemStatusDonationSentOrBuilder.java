package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view shared by the message and its Builder; getToScid returns an empty string, not
 * null, when unset.
 */
public interface IdShopItemStatusDonationSentOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @return The toScid.
   */
  String getToScid();
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @return The bytes for toScid.
   */
  ByteString
      getToScidBytes();
}
