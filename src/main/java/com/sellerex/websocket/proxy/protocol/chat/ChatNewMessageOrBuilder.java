package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by ChatNewMessage and its Builder. String getters never return null: fields start as ""
 * and setters reject null.
 */
public interface ChatNewMessageOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string feedId = 1;</code>
   * @return The feedId.
   */
  String getFeedId();
  /**
   * <code>string feedId = 1;</code>
   * @return The bytes for feedId.
   */
  ByteString
      getFeedIdBytes();

  /**
   * <code>string senderId = 2;</code>
   * @return The senderId.
   */
  String getSenderId();
  /**
   * <code>string senderId = 2;</code>
   * @return The bytes for senderId.
   */
  ByteString
      getSenderIdBytes();

  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  boolean hasTimestamp();
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  com.google.protobuf.Timestamp getTimestamp();

  /**
   * <code>string message = 4;</code>
   * @return The message.
   */
  String getMessage();
  /**
   * <code>string message = 4;</code>
   * @return The bytes for message.
   */
  ByteString
      getMessageBytes();

  /**
   * Only hasSender tells an unset sender apart, since getSender then returns the ChatMember
   * default instance.
   */
  boolean hasSender();
  ChatMember getSender();
}
