package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.GeneratedMessageLite;

public final class Friend extends GeneratedMessageLite<Friend, Friend.Builder>
    implements FriendOrBuilder {
  private Friend() {
    name_ = "";
  }
  public static final int ACCOUNT_FIELD_NUMBER = 1;
  private com.sellerex.websocket.proxy.protocol.common.IdSocialAccount account_;
  @java.lang.Override
  public boolean hasAccount() {
    return account_ != null;
  }
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getAccount() {
    return account_ == null ? com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.getDefaultInstance() : account_;
  }
  private void setAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
    value.getClass();
  account_ = value;
    
  }
  private void mergeAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
    value.getClass();
  if (account_ != null &&
        account_ != com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.getDefaultInstance()) {
      account_ =
        com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.newBuilder(account_).mergeFrom(value).buildPartial();
    } else {
      account_ = value;
    }
    
  }
  private void clearAccount() {  account_ = null;
    
  }

  public static final int NAME_FIELD_NUMBER = 2;
  private java.lang.String name_;
  @java.lang.Override
  public java.lang.String getName() {
    return name_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(name_);
  }
  private void setName(
      java.lang.String value) {
    value.getClass();
  name_ = value;
    
  }
  private void clearName() {
    
    name_ = getDefaultInstance().getName();
    
  }
  private void setNameBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();
    
  }

  public static final int IMAGE_FIELD_NUMBER = 3;
  private com.sellerex.websocket.proxy.protocol.common.IdImage image_;
  @java.lang.Override
  public boolean hasImage() {
    return image_ != null;
  }
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.common.IdImage getImage() {
    return image_ == null ? com.sellerex.websocket.proxy.protocol.common.IdImage.getDefaultInstance() : image_;
  }
  private void setImage(com.sellerex.websocket.proxy.protocol.common.IdImage value) {
    value.getClass();
  image_ = value;
    
  }
  private void mergeImage(com.sellerex.websocket.proxy.protocol.common.IdImage value) {
    value.getClass();
  if (image_ != null &&
        image_ != com.sellerex.websocket.proxy.protocol.common.IdImage.getDefaultInstance()) {
      image_ =
        com.sellerex.websocket.proxy.protocol.common.IdImage.newBuilder(image_).mergeFrom(value).buildPartial();
    } else {
      image_ = value;
    }
    
  }
  private void clearImage() {  image_ = null;
    
  }

  public static Friend parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Friend parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Friend parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Friend parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Friend parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Friend parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Friend parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Friend parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Friend parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Friend parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Friend parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Friend parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Friend prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Friend, Builder> implements
      FriendOrBuilder {
    // Construct using Friend.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @java.lang.Override
    public boolean hasAccount() {
      return instance.hasAccount();
    }
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getAccount() {
      return instance.getAccount();
    }
    public Builder setAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
      copyOnWrite();
      instance.setAccount(value);
      return this;
      }
    public Builder setAccount(
        com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.Builder builderForValue) {
      copyOnWrite();
      instance.setAccount(builderForValue.build());
      return this;
    }
    public Builder mergeAccount(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount value) {
      copyOnWrite();
      instance.mergeAccount(value);
      return this;
    }
    public Builder clearAccount() {
      copyOnWrite();
      instance.clearAccount();
      return this;
    }

    @java.lang.Override
    public java.lang.String getName() {
      return instance.getName();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getNameBytes() {
      return instance.getNameBytes();
    }
    public Builder setName(
        java.lang.String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    public Builder clearName() {
      copyOnWrite();
      instance.clearName();
      return this;
    }
    public Builder setNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setNameBytes(value);
      return this;
    }

    @java.lang.Override
    public boolean hasImage() {
      return instance.hasImage();
    }
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.common.IdImage getImage() {
      return instance.getImage();
    }
    public Builder setImage(com.sellerex.websocket.proxy.protocol.common.IdImage value) {
      copyOnWrite();
      instance.setImage(value);
      return this;
      }
    public Builder setImage(
        com.sellerex.websocket.proxy.protocol.common.IdImage.Builder builderForValue) {
      copyOnWrite();
      instance.setImage(builderForValue.build());
      return this;
    }
    public Builder mergeImage(com.sellerex.websocket.proxy.protocol.common.IdImage value) {
      copyOnWrite();
      instance.mergeImage(value);
      return this;
    }
    public Builder clearImage() {
      copyOnWrite();
      instance.clearImage();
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
        return new Friend();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "account_",
            "name_",
            "image_",
          };
          java.lang.String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208" +
              "\u0003\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Friend> parser = PARSER;
        if (parser == null) {
          synchronized (Friend.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Friend>(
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


  private static final Friend DEFAULT_INSTANCE;
  static {
    Friend defaultInstance = new Friend();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      Friend.class, defaultInstance);
  }

  public static Friend getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Friend> PARSER;

  public static com.google.protobuf.Parser<Friend> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
