package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.GeneratedMessageLite;

public final class NotificationFriendRemoved extends GeneratedMessageLite<NotificationFriendRemoved, NotificationFriendRemoved.Builder> implements NotificationFriendRemovedOrBuilder {
  private NotificationFriendRemoved() {
  }
  public static final int REMOVED_ACCOUNT_FIELD_NUMBER = 1;
  private com.sellerex.websocket.proxy.protocol.common.IdSocialAccount removedAccount_;
  @java.lang.Override
  public boolean hasRemovedAccount() {
    return removedAccount_ != null;
  }
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getRemovedAccount() {
    return removedAccount_ == null ? com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.getDefaultInstance() : removedAccount_;
  }
  private void setRemovedAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
    value.getClass();
  removedAccount_ = value;
    
  }
  private void mergeRemovedAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
    value.getClass();
  if (removedAccount_ != null &&
        removedAccount_ != com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.getDefaultInstance()) {
      removedAccount_ =
        com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.newBuilder(removedAccount_).mergeFrom(value).buildPartial();
    } else {
      removedAccount_ = value;
    }
    
  }
  private void clearRemovedAccount() {  removedAccount_ = null;
    
  }

  public static NotificationFriendRemoved parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationFriendRemoved parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationFriendRemoved parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationFriendRemoved parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationFriendRemoved parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationFriendRemoved parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationFriendRemoved parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationFriendRemoved parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationFriendRemoved parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationFriendRemoved parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationFriendRemoved parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationFriendRemoved parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationFriendRemoved prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NotificationFriendRemoved, Builder> implements
      NotificationFriendRemovedOrBuilder {
    // Construct using NotificationFriendRemoved.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @java.lang.Override
    public boolean hasRemovedAccount() {
      return instance.hasRemovedAccount();
    }
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getRemovedAccount() {
      return instance.getRemovedAccount();
    }
    public Builder setRemovedAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
      copyOnWrite();
      instance.setRemovedAccount(value);
      return this;
      }
    public Builder setRemovedAccount(
        com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.Builder builderForValue) {
      copyOnWrite();
      instance.setRemovedAccount(builderForValue.build());
      return this;
    }
    public Builder mergeRemovedAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
      copyOnWrite();
      instance.mergeRemovedAccount(value);
      return this;
    }
    public Builder clearRemovedAccount() {
      copyOnWrite();
      instance.clearRemovedAccount();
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
        return new NotificationFriendRemoved();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "removedAccount_",
          };
          java.lang.String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<NotificationFriendRemoved> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationFriendRemoved.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationFriendRemoved>(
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


  private static final NotificationFriendRemoved DEFAULT_INSTANCE;
  static {
    NotificationFriendRemoved defaultInstance = new NotificationFriendRemoved();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NotificationFriendRemoved.class, defaultInstance);
  }

  public static NotificationFriendRemoved getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<NotificationFriendRemoved> PARSER;

  public static com.google.protobuf.Parser<NotificationFriendRemoved> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
