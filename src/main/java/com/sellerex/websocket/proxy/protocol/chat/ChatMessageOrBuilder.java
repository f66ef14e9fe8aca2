/*
 * Read-only accessors shared by a chat message and its builder, for either a new-message or
 * member-added payload.
 */
package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ChatMessageOrBuilder extends
    MessageLiteOrBuilder {

  boolean hasNewMessage();
  ChatNewMessage getNewMessage();

  boolean hasMemberAdded();
  ChatMember getMemberAdded();

  /**
   * Reports which payload alternative the message currently carries.
   */
  public ChatMessage.KindCase getKindCase();
}
