package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ChatNewMessage extends
        GeneratedMessageLite<
                ChatNewMessage, ChatNewMessage.Builder> implements
        ChatNewMessageOrBuilder {
  private ChatNewMessage() {
    feedId_ = "";
    senderId_ = "";
    message_ = "";
  }
  public static final int FEEDID_FIELD_NUMBER = 1;
  private String feedId_;
  /**
   * <code>string feedId = 1;</code>
   * @return The feedId.
   */
  @Override
  public String getFeedId() {
    return feedId_;
  }
  /**
   * <code>string feedId = 1;</code>
   * @return The bytes for feedId.
   */
  @Override
  public ByteString
  getFeedIdBytes() {
    return ByteString.copyFromUtf8(feedId_);
  }
  /**
   * <code>string feedId = 1;</code>
   * @param value The feedId to set.
   */
  private void setFeedId(
          String value) {
    value.getClass();

    feedId_ = value;
  }
  /**
   * <code>string feedId = 1;</code>
   */
  private void clearFeedId() {

    feedId_ = getDefaultInstance().getFeedId();
  }
  /**
   * <code>string feedId = 1;</code>
   * @param value The bytes for feedId to set.
   */
  private void setFeedIdBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);

    feedId_ = value.toStringUtf8();
  }

  public static final int SENDERID_FIELD_NUMBER = 2;
  private String senderId_;
  /**
   * <code>string senderId = 2;</code>
   * @return The senderId.
   */
  @Override
  public String getSenderId() {
    return senderId_;
  }
  /**
   * <code>string senderId = 2;</code>
   * @return The bytes for senderId.
   */
  @Override
  public ByteString
  getSenderIdBytes() {
    return ByteString.copyFromUtf8(senderId_);
  }
  /**
   * <code>string senderId = 2;</code>
   * @param value The senderId to set.
   */
  private void setSenderId(
          String value) {
    value.getClass();

    senderId_ = value;
  }
  /**
   * <code>string senderId = 2;</code>
   */
  private void clearSenderId() {

    senderId_ = getDefaultInstance().getSenderId();
  }
  /**
   * <code>string senderId = 2;</code>
   * @param value The bytes for senderId to set.
   */
  private void setSenderIdBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);

    senderId_ = value.toStringUtf8();
  }

  public static final int TIMESTAMP_FIELD_NUMBER = 3;
  private com.google.protobuf.Timestamp timestamp_;
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  @Override
  public boolean hasTimestamp() {
    return timestamp_ != null;
  }
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  @Override
  public com.google.protobuf.Timestamp getTimestamp() {
    return timestamp_ == null ? com.google.protobuf.Timestamp.getDefaultInstance() : timestamp_;
  }
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  private void setTimestamp(com.google.protobuf.Timestamp value) {
    value.getClass();
    timestamp_ = value;
  }
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  private void mergeTimestamp(com.google.protobuf.Timestamp value) {
    value.getClass();
    if (timestamp_ != null &&
            timestamp_ != com.google.protobuf.Timestamp.getDefaultInstance()) {
      timestamp_ =
              com.google.protobuf.Timestamp.newBuilder(timestamp_).mergeFrom(value).buildPartial();
    } else {
      timestamp_ = value;
    }
  }
  /**
   * <code>.google.protobuf.Timestamp timestamp = 3;</code>
   */
  private void clearTimestamp() {  timestamp_ = null;
  }

  public static final int MESSAGE_FIELD_NUMBER = 4;
  private String message_;
  /**
   * <code>string message = 4;</code>
   * @return The message.
   */
  @Override
  public String getMessage() {
    return message_;
  }
  /**
   * <code>string message = 4;</code>
   * @return The bytes for message.
   */
  @Override
  public ByteString
  getMessageBytes() {
    return ByteString.copyFromUtf8(message_);
  }
  /**
   * <code>string message = 4;</code>
   * @param value The message to set.
   */
  private void setMessage(
          String value) {
    value.getClass();

    message_ = value;
  }
  /**
   * <code>string message = 4;</code>
   */
  private void clearMessage() {

    message_ = getDefaultInstance().getMessage();
  }
  /**
   * <code>string message = 4;</code>
   * @param value The bytes for message to set.
   */
  private void setMessageBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);

    message_ = value.toStringUtf8();
  }

  public static final int SENDER_FIELD_NUMBER = 5;
  private ChatMember sender_;
  @Override
  public boolean hasSender() {
    return sender_ != null;
  }
  @Override
  public ChatMember getSender() {
    return sender_ == null ? ChatMember.getDefaultInstance() : sender_;
  }
  private void setSender(ChatMember value) {
    value.getClass();
    sender_ = value;
  }
  private void mergeSender(ChatMember value) {
    value.getClass();
    if (sender_ != null &&
            sender_ != ChatMember.getDefaultInstance()) {
      sender_ =
              ChatMember.newBuilder(sender_).mergeFrom(value).buildPartial();
    } else {
      sender_ = value;
    }
  }
  private void clearSender() {  sender_ = null;
  }

  public static ChatNewMessage parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
  }
  public static ChatNewMessage parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ChatNewMessage parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
  }
  public static ChatNewMessage parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ChatNewMessage parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
  }
  public static ChatNewMessage parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ChatNewMessage parseFrom(InputStream input)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static ChatNewMessage parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ChatNewMessage parseDelimitedFrom(InputStream input)
          throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ChatNewMessage parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ChatNewMessage parseFrom(
          CodedInputStream input)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static ChatNewMessage parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ChatNewMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
          GeneratedMessageLite.Builder<
                  ChatNewMessage, Builder> implements
          ChatNewMessageOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.chat.ChatNewMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string feedId = 1;</code>
     * @return The feedId.
     */
    @Override
    public String getFeedId() {
      return instance.getFeedId();
    }
    /**
     * <code>string feedId = 1;</code>
     * @return The bytes for feedId.
     */
    @Override
    public ByteString
    getFeedIdBytes() {
      return instance.getFeedIdBytes();
    }
    /**
     * <code>string feedId = 1;</code>
     * @param value The feedId to set.
     * @return This builder for chaining.
     */
    public Builder setFeedId(
        String value) {
      copyOnWrite();
      instance.setFeedId(value);
      return this;
    }
    /**
     * <code>string feedId = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearFeedId() {
      copyOnWrite();
      instance.clearFeedId();
      return this;
    }
    /**
     * <code>string feedId = 1;</code>
     * @param value The bytes for feedId to set.
     * @return This builder for chaining.
     */
    public Builder setFeedIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setFeedIdBytes(value);
      return this;
    }

    /**
     * <code>string senderId = 2;</code>
     * @return The senderId.
     */
    @Override
    public String getSenderId() {
      return instance.getSenderId();
    }
    /**
     * <code>string senderId = 2;</code>
     * @return The bytes for senderId.
     */
    @Override
    public ByteString
    getSenderIdBytes() {
      return instance.getSenderIdBytes();
    }
    /**
     * <code>string senderId = 2;</code>
     * @param value The senderId to set.
     * @return This builder for chaining.
     */
    public Builder setSenderId(
        String value) {
      copyOnWrite();
      instance.setSenderId(value);
      return this;
    }
    /**
     * <code>string senderId = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSenderId() {
      copyOnWrite();
      instance.clearSenderId();
      return this;
    }
    /**
     * <code>string senderId = 2;</code>
     * @param value The bytes for senderId to set.
     * @return This builder for chaining.
     */
    public Builder setSenderIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setSenderIdBytes(value);
      return this;
    }

    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    @Override
    public boolean hasTimestamp() {
      return instance.hasTimestamp();
    }
    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    @Override
    public com.google.protobuf.Timestamp getTimestamp() {
      return instance.getTimestamp();
    }
    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    public Builder setTimestamp(com.google.protobuf.Timestamp value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }
    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    public Builder setTimestamp(
        com.google.protobuf.Timestamp.Builder builderForValue) {
      copyOnWrite();
      instance.setTimestamp(builderForValue.build());
      return this;
    }
    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    public Builder mergeTimestamp(com.google.protobuf.Timestamp value) {
      copyOnWrite();
      instance.mergeTimestamp(value);
      return this;
    }
    /**
     * <code>.google.protobuf.Timestamp timestamp = 3;</code>
     */
    public Builder clearTimestamp() {  copyOnWrite();
      instance.clearTimestamp();
      return this;
    }

    /**
     * <code>string message = 4;</code>
     * @return The message.
     */
    @Override
    public String getMessage() {
      return instance.getMessage();
    }
    /**
     * <code>string message = 4;</code>
     * @return The bytes for message.
     */
    @Override
    public ByteString
    getMessageBytes() {
      return instance.getMessageBytes();
    }
    /**
     * <code>string message = 4;</code>
     * @param value The message to set.
     * @return This builder for chaining.
     */
    public Builder setMessage(
        String value) {
      copyOnWrite();
      instance.setMessage(value);
      return this;
    }
    /**
     * <code>string message = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearMessage() {
      copyOnWrite();
      instance.clearMessage();
      return this;
    }
    /**
     * <code>string message = 4;</code>
     * @param value The bytes for message to set.
     * @return This builder for chaining.
     */
    public Builder setMessageBytes(
        ByteString value) {
      copyOnWrite();
      instance.setMessageBytes(value);
      return this;
    }

    @Override
    public boolean hasSender() {
      return instance.hasSender();
    }
    @Override
    public ChatMember getSender() {
      return instance.getSender();
    }
    public Builder setSender(ChatMember value) {
      copyOnWrite();
      instance.setSender(value);
      return this;
    }
    public Builder setSender(
        ChatMember.Builder builderForValue) {
      copyOnWrite();
      instance.setSender(builderForValue.build());
      return this;
    }
    public Builder mergeSender(ChatMember value) {
      copyOnWrite();
      instance.mergeSender(value);
      return this;
    }
    public Builder clearSender() {  copyOnWrite();
      instance.clearSender();
      return this;
    }

  }
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
          MethodToInvoke method,
          Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ChatNewMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[] {
            "feedId_",
            "senderId_",
            "timestamp_",
            "message_",
            "sender_",
        };
        String info =
            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0208\u0003\t\u0004\u0208\u0005\t";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<ChatNewMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ChatNewMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                      new DefaultInstanceBasedParser<ChatNewMessage>(
                              DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final ChatNewMessage DEFAULT_INSTANCE;
  static {
    ChatNewMessage defaultInstance = new ChatNewMessage();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      ChatNewMessage.class, defaultInstance);
  }

  public static ChatNewMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ChatNewMessage> PARSER;

  public static com.google.protobuf.Parser<ChatNewMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
