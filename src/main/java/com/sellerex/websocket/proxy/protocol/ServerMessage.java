package com.sellerex.websocket.proxy.protocol;

public  final class ServerMessage extends
    com.google.protobuf.GeneratedMessageLite<
        ServerMessage, ServerMessage.Builder> implements
    ServerMessageOrBuilder {
  private ServerMessage() {
  }
  public enum DataCase {
    NOTIFICATION(10),
    PRESENCE(11),
    CHAT(12),
    DATA_NOT_SET(0);
    private final int value;
    private DataCase(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static DataCase valueOf(int value) {
      return forNumber(value);
    }

    public static DataCase forNumber(int value) {
      switch (value) {
        case 10: return NOTIFICATION;
        case 11: return PRESENCE;
        case 12: return CHAT;
        case 0: return DATA_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  // Field number of the member currently held in data_, 0 when none is set.
  private int dataCase_ = 0;
  private java.lang.Object data_;
  public DataCase
  getDataCase() {
    return DataCase.forNumber(dataCase_);
  }

  private void clearData() {
    dataCase_ = 0;
    data_ = null;
  }

  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * @return The version.
   */
  @java.lang.Override
  public int getVersion() {
    return version_;
  }
  /**
   * @param value The version to set.
   */
  private void setVersion(int value) {
    
    version_ = value;
  }
  private void clearVersion() {
    
    version_ = 0;
  }

  public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 2;
  private int sequenceNumber_;
  /**
   * @return The sequenceNumber.
   */
  @java.lang.Override
  public int getSequenceNumber() {
    return sequenceNumber_;
  }
  /**
   * @param value The sequenceNumber to set.
   */
  private void setSequenceNumber(int value) {
    
    sequenceNumber_ = value;
  }
  private void clearSequenceNumber() {
    
    sequenceNumber_ = 0;
  }

  public static final int NOTIFICATION_FIELD_NUMBER = 10;
  /**
   * @return Whether the notification field is set.
   */
  @java.lang.Override
  public boolean hasNotification() {
    return dataCase_ == 10;
  }
  /**
   * @return The notification.
   */
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage getNotification() {
    if (dataCase_ == 10) {
       return (com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage) data_;
    }
    return com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.getDefaultInstance();
  }
  private void setNotification(com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage value) {
    value.getClass();
  data_ = value;
    dataCase_ = 10;
  }
  private void mergeNotification(com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage value) {
    value.getClass();
  if (dataCase_ == 10 && data_ != com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.newBuilder((com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage) data_)
          .mergeFrom(value).buildPartial();
		} else {
      data_ = value;
    }
    dataCase_ = 10;
  }
  private void clearNotification() {
    if (dataCase_ == 10) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  public static final int PRESENCE_FIELD_NUMBER = 11;
  /**
   * @return Whether the presence field is set.
   */
  @java.lang.Override
  public boolean hasPresence() {
    return dataCase_ == 11;
  }
  /**
   * @return The presence.
   */
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.presence.PresenceMessage getPresence() {
    if (dataCase_ == 11) {
       return (com.sellerex.websocket.proxy.protocol.presence.PresenceMessage) data_;
    }
    return com.sellerex.websocket.proxy.protocol.presence.PresenceMessage.getDefaultInstance();
  }
  private void setPresence(com.sellerex.websocket.proxy.protocol.presence.PresenceMessage value) {
    value.getClass();
  data_ = value;
    dataCase_ = 11;
  }
  private void mergePresence(com.sellerex.websocket.proxy.protocol.presence.PresenceMessage value) {
    value.getClass();
  if (dataCase_ == 11 && data_ != com.sellerex.websocket.proxy.protocol.presence.PresenceMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.presence.PresenceMessage.newBuilder((com.sellerex.websocket.proxy.protocol.presence.PresenceMessage) data_)
          .mergeFrom(value).buildPartial();
		} else {
      data_ = value;
    }
    dataCase_ = 11;
  }
  private void clearPresence() {
    if (dataCase_ == 11) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  public static final int CHAT_FIELD_NUMBER = 12;
  /**
   * @return Whether the chat field is set.
   */
  @java.lang.Override
  public boolean hasChat() {
    return dataCase_ == 12;
  }
  /**
   * @return The chat.
   */
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.chat.ChatMessage getChat() {
    if (dataCase_ == 12) {
       return (com.sellerex.websocket.proxy.protocol.chat.ChatMessage) data_;
    }
    return com.sellerex.websocket.proxy.protocol.chat.ChatMessage.getDefaultInstance();
  }
  private void setChat(com.sellerex.websocket.proxy.protocol.chat.ChatMessage value) {
    value.getClass();
  data_ = value;
    dataCase_ = 12;
  }
  private void mergeChat(com.sellerex.websocket.proxy.protocol.chat.ChatMessage value) {
    value.getClass();
  if (dataCase_ == 12 && data_ != com.sellerex.websocket.proxy.protocol.chat.ChatMessage.getDefaultInstance()) {
      data_ = com.sellerex.websocket.proxy.protocol.chat.ChatMessage.newBuilder((com.sellerex.websocket.proxy.protocol.chat.ChatMessage) data_)
          .mergeFrom(value).buildPartial();
		} else {
      data_ = value;
    }
    dataCase_ = 12;
  }
  private void clearChat() {
    if (dataCase_ == 12) {
      dataCase_ = 0;
      data_ = null;
    }
  }

  public static ServerMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ServerMessage parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ServerMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ServerMessage parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ServerMessage parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ServerMessage parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ServerMessage parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static ServerMessage parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ServerMessage parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ServerMessage parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ServerMessage parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static ServerMessage parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ServerMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ServerMessage, Builder> implements
      ServerMessageOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.ServerMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public DataCase
        getDataCase() {
      return instance.getDataCase();
    }

    public Builder clearData() {
      copyOnWrite();
      instance.clearData();
      return this;
    }


    /**
     * @return The version.
     */
    @java.lang.Override
    public int getVersion() {
      return instance.getVersion();
    }
    /**
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(int value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }

    /**
     * @return The sequenceNumber.
     */
    @java.lang.Override
    public int getSequenceNumber() {
      return instance.getSequenceNumber();
    }
    /**
     * @param value The sequenceNumber to set.
     * @return This builder for chaining.
     */
    public Builder setSequenceNumber(int value) {
      copyOnWrite();
      instance.setSequenceNumber(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearSequenceNumber() {
      copyOnWrite();
      instance.clearSequenceNumber();
      return this;
    }

    /**
     * @return Whether the notification field is set.
     */
    @java.lang.Override
    public boolean hasNotification() {
      return instance.hasNotification();
    }
    /**
     * @return The notification.
     */
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage getNotification() {
      return instance.getNotification();
    }
    public Builder setNotification(com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage value) {
      copyOnWrite();
      instance.setNotification(value);
      return this;
    }
    public Builder setNotification(
        com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setNotification(builderForValue.build());
      return this;
    }
    public Builder mergeNotification(com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage value) {
      copyOnWrite();
      instance.mergeNotification(value);
      return this;
    }
    public Builder clearNotification() {
      copyOnWrite();
      instance.clearNotification();
      return this;
    }

    /**
     * @return Whether the presence field is set.
     */
    @java.lang.Override
    public boolean hasPresence() {
      return instance.hasPresence();
    }
    /**
     * @return The presence.
     */
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.presence.PresenceMessage getPresence() {
      return instance.getPresence();
    }
    public Builder setPresence(com.sellerex.websocket.proxy.protocol.presence.PresenceMessage value) {
      copyOnWrite();
      instance.setPresence(value);
      return this;
    }
    public Builder setPresence(
        com.sellerex.websocket.proxy.protocol.presence.PresenceMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setPresence(builderForValue.build());
      return this;
    }
    public Builder mergePresence(com.sellerex.websocket.proxy.protocol.presence.PresenceMessage value) {
      copyOnWrite();
      instance.mergePresence(value);
      return this;
    }
    public Builder clearPresence() {
      copyOnWrite();
      instance.clearPresence();
      return this;
    }

    /**
     * @return Whether the chat field is set.
     */
    @java.lang.Override
    public boolean hasChat() {
      return instance.hasChat();
    }
    /**
     * @return The chat.
     */
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.chat.ChatMessage getChat() {
      return instance.getChat();
    }
    public Builder setChat(com.sellerex.websocket.proxy.protocol.chat.ChatMessage value) {
      copyOnWrite();
      instance.setChat(value);
      return this;
    }
    public Builder setChat(
        com.sellerex.websocket.proxy.protocol.chat.ChatMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setChat(builderForValue.build());
      return this;
    }
    public Builder mergeChat(com.sellerex.websocket.proxy.protocol.chat.ChatMessage value) {
      copyOnWrite();
      instance.mergeChat(value);
      return this;
    }
    public Builder clearChat() {
      copyOnWrite();
      instance.clearChat();
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ServerMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "data_",
            "dataCase_",
            "version_",
            "sequenceNumber_",
            com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.class,
            com.sellerex.websocket.proxy.protocol.presence.PresenceMessage.class,
            com.sellerex.websocket.proxy.protocol.chat.ChatMessage.class,
          };
          java.lang.String info =
              "\u0000\u0005\u0001\u0000\u0001\f\u0005\u0000\u0000\u0000\u0001\u0004\u0002\u0004" +
              "\n<\u0000\u000b<\u0000\f<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<ServerMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ServerMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ServerMessage>(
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


  private static final ServerMessage DEFAULT_INSTANCE;
  static {
    ServerMessage defaultInstance = new ServerMessage();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      ServerMessage.class, defaultInstance);
  }

  public static ServerMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ServerMessage> PARSER;

  public static com.google.protobuf.Parser<ServerMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
