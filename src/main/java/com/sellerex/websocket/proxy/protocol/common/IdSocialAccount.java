package com.sellerex.websocket.proxy.protocol.common;

import com.google.protobuf.GeneratedMessageLite;

public final class IdSocialAccount extends
    GeneratedMessageLite<
        IdSocialAccount,
        IdSocialAccount.Builder> implements
    IdSocialAccountOrBuilder {
  private int idCase_ = 0;
  private java.lang.Object id_;

  private IdSocialAccount() {}

  public enum IdCase {
    ACCOUNT(1),
    APP_ACCOUNT(2),
    ID_NOT_SET(0);
    private final int value;
    private IdCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static IdCase valueOf(int value) {
      return forNumber(value);
    }

    public static IdCase forNumber(int value) {
      switch (value) {
        case 1: return ACCOUNT;
        case 2: return APP_ACCOUNT;
        case 0: return ID_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public IdCase
  getIdCase() {
    return IdCase.forNumber(
        idCase_);
  }

  private void clearId() {
    idCase_ = 0;
    id_ = null;
  }

  public static final int ACCOUNT_FIELD_NUMBER = 1;
  @java.lang.Override
  public boolean hasAccount() {
    return idCase_ == 1;
  }
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.common.Account getAccount() {
    if (idCase_ == 1) {
       return (com.sellerex.websocket.proxy.protocol.common.Account) id_;
    }
    return com.sellerex.websocket.proxy.protocol.common.Account.getDefaultInstance();
  }
  private void setAccount(com.sellerex.websocket.proxy.protocol.common.Account value) {
    value.getClass();
  id_ = value;
    idCase_ = 1;
  }
  private void mergeAccount(com.sellerex.websocket.proxy.protocol.common.Account value) {
    value.getClass();
  if (idCase_ == 1 && id_
        != com.sellerex.websocket.proxy.protocol.common.Account.getDefaultInstance()) {
      id_ = com.sellerex.websocket.proxy.protocol.common.Account.newBuilder((com.sellerex.websocket.proxy.protocol.common.Account) id_)
          .mergeFrom(value).buildPartial();
    } else {
      id_ = value;
    }
    idCase_ = 1;
  }
  private void clearAccount() {
    if (idCase_ == 1) {
      idCase_ = 0;
      id_ = null;
    }
  }

  public static final int APP_ACCOUNT_FIELD_NUMBER = 2;
  @java.lang.Override
  public boolean hasAppAccount() {
    return idCase_ == 2;
  }
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.common.ApplicationAccount getAppAccount() {
    if (idCase_ == 2) {
       return (com.sellerex.websocket.proxy.protocol.common.ApplicationAccount) id_;
    }
    return com.sellerex.websocket.proxy.protocol.common.ApplicationAccount.getDefaultInstance();
  }
  private void setAppAccount(com.sellerex.websocket.proxy.protocol.common.ApplicationAccount value) {
    value.getClass();
  id_ = value;
    idCase_ = 2;
  }
  private void mergeAppAccount(com.sellerex.websocket.proxy.protocol.common.ApplicationAccount value) {
    value.getClass();
  if (idCase_ == 2 && id_
        != com.sellerex.websocket.proxy.protocol.common.ApplicationAccount.getDefaultInstance()) {
      id_ = com.sellerex.websocket.proxy.protocol.common.ApplicationAccount.newBuilder((com.sellerex.websocket.proxy.protocol.common.ApplicationAccount) id_)
          .mergeFrom(value).buildPartial();
    } else {
      id_ = value;
    }
    idCase_ = 2;
  }
  private void clearAppAccount() {
    if (idCase_ == 2) {
      idCase_ = 0;
      id_ = null;
    }
  }

  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.sellerex.websocket.proxy.protocol.common.IdSocialAccount prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.sellerex.websocket.proxy.protocol.common.IdSocialAccount, Builder> implements
      com.sellerex.websocket.proxy.protocol.common.IdSocialAccountOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public IdCase
        getIdCase() {
      return instance.getIdCase();
    }

    public Builder clearId() {
      copyOnWrite();
      instance.clearId();
      return this;
    }


    @java.lang.Override
    public boolean hasAccount() {
      return instance.hasAccount();
    }
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.common.Account getAccount() {
      return instance.getAccount();
    }
    public Builder setAccount(com.sellerex.websocket.proxy.protocol.common.Account value) {
      copyOnWrite();
      instance.setAccount(value);
      return this;
      }
    public Builder setAccount(
        com.sellerex.websocket.proxy.protocol.common.Account.Builder builderForValue) {
      copyOnWrite();
      instance.setAccount(builderForValue.build());
      return this;
    }
    public Builder mergeAccount(com.sellerex.websocket.proxy.protocol.common.Account value) {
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
    public boolean hasAppAccount() {
      return instance.hasAppAccount();
    }
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.common.ApplicationAccount getAppAccount() {
      return instance.getAppAccount();
    }
    public Builder setAppAccount(com.sellerex.websocket.proxy.protocol.common.ApplicationAccount value) {
      copyOnWrite();
      instance.setAppAccount(value);
      return this;
      }
    public Builder setAppAccount(
        com.sellerex.websocket.proxy.protocol.common.ApplicationAccount.Builder builderForValue) {
      copyOnWrite();
      instance.setAppAccount(builderForValue.build());
      return this;
    }
    public Builder mergeAppAccount(com.sellerex.websocket.proxy.protocol.common.ApplicationAccount value) {
      copyOnWrite();
      instance.mergeAppAccount(value);
      return this;
    }
    public Builder clearAppAccount() {
      copyOnWrite();
      instance.clearAppAccount();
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
        return new com.sellerex.websocket.proxy.protocol.common.IdSocialAccount();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "id_",
            "idCase_",
            com.sellerex.websocket.proxy.protocol.common.Account.class,
            com.sellerex.websocket.proxy.protocol.common.ApplicationAccount.class,
          };
          java.lang.String info =
              "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000\u0002<" +
              "\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.sellerex.websocket.proxy.protocol.common.IdSocialAccount> parser = PARSER;
        if (parser == null) {
          synchronized (com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.sellerex.websocket.proxy.protocol.common.IdSocialAccount>(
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


  private static final com.sellerex.websocket.proxy.protocol.common.IdSocialAccount DEFAULT_INSTANCE;
  static {
    // New instances are implicitly immutable so no need to make
    // immutable.
    IdSocialAccount defaultInstance = new IdSocialAccount();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      IdSocialAccount.class, defaultInstance);
  }

  public static com.sellerex.websocket.proxy.protocol.common.IdSocialAccount getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<com.sellerex.websocket.proxy.protocol.common.IdSocialAccount> PARSER;

  public static com.google.protobuf.Parser<com.sellerex.websocket.proxy.protocol.common.IdSocialAccount> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
