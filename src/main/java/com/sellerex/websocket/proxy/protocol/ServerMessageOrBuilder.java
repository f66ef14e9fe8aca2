package com.sellerex.websocket.proxy.protocol;

/**
 * Read access shared by ServerMessage and its Builder; getting a member that is not the one set
 * returns that type's default instance.
 */
public interface ServerMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
  /**
   * @return The version.
   */
  int getVersion();

  /**
   * @return The sequenceNumber.
   */
  int getSequenceNumber();

  /**
   * @return Whether the notification field is set.
   */
  boolean hasNotification();
  /**
   * @return The notification.
   */
  com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage getNotification();

  /**
   * @return Whether the presence field is set.
   */
  boolean hasPresence();
  /**
   * @return The presence.
   */
  com.sellerex.websocket.proxy.protocol.presence.PresenceMessage getPresence();

  /**
   * @return Whether the chat field is set.
   */
  boolean hasChat();
  /**
   * @return The chat.
   */
  com.sellerex.websocket.proxy.protocol.chat.ChatMessage getChat();

  /**
   * Only one of notification, presence or chat is held at a time; DATA_NOT_SET means none is set.
   */
  public com.sellerex.websocket.proxy.protocol.ServerMessage.DataCase getDataCase();
}
