package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.common.IdImage;

/**
 * Read-only view shared by the message and its Builder. The string getters return an empty string,
 * not null, when a field was never set. For image and timestamp, the getters return the type's
 * default instance when unset, so only hasImage and hasTimestamp tell an absent value from an
 * empty one.
 */
public interface IdShopItemStatusDonationReceivedOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @return The fromScid.
   */
  String getFromScid();
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @return The bytes for fromScid.
   */
  ByteString
      getFromScidBytes();

  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The name.
   */
  String getName();
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   * @return Whether the image field is set.
   */
  boolean hasImage();
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   * @return The image.
   */
  IdImage getImage();

  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return Whether the timestamp field is set.
   */
  boolean hasTimestamp();
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return The timestamp.
   */
  Timestamp getTimestamp();
}
