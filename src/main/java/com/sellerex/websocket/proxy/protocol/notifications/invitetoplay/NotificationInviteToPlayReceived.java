package com.sellerex.websocket.proxy.protocol.notifications.invitetoplay;

import com.google.protobuf.GeneratedMessageLite;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

public final class NotificationInviteToPlayReceived extends
    GeneratedMessageLite<
        NotificationInviteToPlayReceived, NotificationInviteToPlayReceived.Builder> implements
    NotificationInviteToPlayReceivedOrBuilder {
  private NotificationInviteToPlayReceived() {
    inviterName_ = "";
    link_ = "";
    inviterApplication_ = "";
    messageKey_ = "";
    buttonKey_ = "";
  }
  public static final int INVITER_ACCOUNT_FIELD_NUMBER = 1;
  private IdSocialAccount inviterAccount_;
  /**
   * @return Whether the inviterAccount field is set.
   */
  @java.lang.Override
  public boolean hasInviterAccount() {
    return inviterAccount_ != null;
  }
  /**
   * @return The inviterAccount.
   */
  @java.lang.Override
  public IdSocialAccount getInviterAccount() {
    return inviterAccount_ == null ? IdSocialAccount.getDefaultInstance() : inviterAccount_;
  }
  private void setInviterAccount(IdSocialAccount value) {
    value.getClass();  // minimal bytecode null check
    inviterAccount_ = value;
    
    }
  private void mergeInviterAccount(IdSocialAccount value) {
    value.getClass();  // minimal bytecode null check
    if (inviterAccount_ != null &&
        inviterAccount_ != IdSocialAccount.getDefaultInstance()) {
      inviterAccount_ =
        IdSocialAccount.newBuilder(inviterAccount_).mergeFrom(value).buildPartial();
    } else {
      inviterAccount_ = value;
    
    }
  }
  private void clearInviterAccount() {  inviterAccount_ = null;
    
  }

  public static final int INVITER_NAME_FIELD_NUMBER = 2;
  private java.lang.String inviterName_;
  /**
   * @return The inviterName.
   */
  @java.lang.Override
  public java.lang.String getInviterName() {
    return inviterName_;
  }
  /**
   * @return The bytes for inviterName.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getInviterNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(inviterName_);
  }
  /**
   * @param value The inviterName to set.
   */
  private void setInviterName(
      java.lang.String value) {
    value.getClass();
  
    inviterName_ = value;
  }
  private void clearInviterName() {
    
    inviterName_ = getDefaultInstance().getInviterName();
  }
  /**
   * @param value The bytes for inviterName to set.
   */
  private void setInviterNameBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    inviterName_ = value.toStringUtf8();
    
  }

  public static final int INVITER_IMAGE_FIELD_NUMBER = 3;
  private IdImage inviterImage_;
  /**
   * @return Whether the inviterImage field is set.
   */
  @java.lang.Override
  public boolean hasInviterImage() {
    return inviterImage_ != null;
  }
  /**
   * @return The inviterImage.
   */
  @java.lang.Override
  public IdImage getInviterImage() {
    return inviterImage_ == null ? IdImage.getDefaultInstance() : inviterImage_;
  }
  private void setInviterImage(IdImage value) {
    value.getClass();  // minimal bytecode null check
    inviterImage_ = value;
    
    }
  private void mergeInviterImage(IdImage value) {
    value.getClass();  // minimal bytecode null check
    if (inviterImage_ != null &&
        inviterImage_ != IdImage.getDefaultInstance()) {
      inviterImage_ =
        IdImage.newBuilder(inviterImage_).mergeFrom(value).buildPartial();
    } else {
      inviterImage_ = value;
    
    }
  }
  private void clearInviterImage() {  inviterImage_ = null;
    
  }

  public static final int LINK_FIELD_NUMBER = 4;
  private java.lang.String link_;
  /**
   * @return The link.
   */
  @java.lang.Override
  public java.lang.String getLink() {
    return link_;
  }
  /**
   * @return The bytes for link.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getLinkBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(link_);
  }
  /**
   * @param value The link to set.
   */
  private void setLink(
      java.lang.String value) {
    value.getClass();
  
    link_ = value;
  }
  private void clearLink() {
    
    link_ = getDefaultInstance().getLink();
  }
  /**
   * @param value The bytes for link to set.
   */
  private void setLinkBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    link_ = value.toStringUtf8();
    
  }

  public static final int INVITER_APPLICATION_FIELD_NUMBER = 5;
  private java.lang.String inviterApplication_;
  /**
   * @return The inviterApplication.
   */
  @java.lang.Override
  public java.lang.String getInviterApplication() {
    return inviterApplication_;
  }
  /**
   * @return The bytes for inviterApplication.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getInviterApplicationBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(inviterApplication_);
  }
  /**
   * @param value The inviterApplication to set.
   */
  private void setInviterApplication(
      java.lang.String value) {
    value.getClass();
  
    inviterApplication_ = value;
  }
  private void clearInviterApplication() {
    
    inviterApplication_ = getDefaultInstance().getInviterApplication();
  }
  /**
   * @param value The bytes for inviterApplication to set.
   */
  private void setInviterApplicationBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    inviterApplication_ = value.toStringUtf8();
    
  }

  public static final int MESSAGE_KEY_FIELD_NUMBER = 6;
  private java.lang.String messageKey_;
  /**
   * @return The messageKey.
   */
  @java.lang.Override
  public java.lang.String getMessageKey() {
    return messageKey_;
  }
  /**
   * @return The bytes for messageKey.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getMessageKeyBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(messageKey_);
  }
  /**
   * @param value The messageKey to set.
   */
  private void setMessageKey(
      java.lang.String value) {
    value.getClass();
  
    messageKey_ = value;
  }
  private void clearMessageKey() {
    
    messageKey_ = getDefaultInstance().getMessageKey();
  }
  /**
   * @param value The bytes for messageKey to set.
   */
  private void setMessageKeyBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    messageKey_ = value.toStringUtf8();
    
  }

  public static final int BUTTON_KEY_FIELD_NUMBER = 7;
  private java.lang.String buttonKey_;
  /**
   * @return The buttonKey.
   */
  @java.lang.Override
  public java.lang.String getButtonKey() {
    return buttonKey_;
  }
  /**
   * @return The bytes for buttonKey.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getButtonKeyBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(buttonKey_);
  }
  /**
   * @param value The buttonKey to set.
   */
  private void setButtonKey(
      java.lang.String value) {
    value.getClass();
  
    buttonKey_ = value;
  }
  private void clearButtonKey() {
    
    buttonKey_ = getDefaultInstance().getButtonKey();
  }
  /**
   * @param value The bytes for buttonKey to set.
   */
  private void setButtonKeyBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    buttonKey_ = value.toStringUtf8();
    
  }

  public static NotificationInviteToPlayReceived parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayReceived parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayReceived parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationInviteToPlayReceived parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayReceived parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayReceived parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationInviteToPlayReceived prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        NotificationInviteToPlayReceived, Builder> implements
      NotificationInviteToPlayReceivedOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * @return Whether the inviterAccount field is set.
     */
    @java.lang.Override
    public boolean hasInviterAccount() {
      return instance.hasInviterAccount();
    }
    /**
     * @return The inviterAccount.
     */
    @java.lang.Override
    public IdSocialAccount getInviterAccount() {
      return instance.getInviterAccount();
    }
    public Builder setInviterAccount(IdSocialAccount value) {
      copyOnWrite();
      instance.setInviterAccount(value);
      return this;
      }
    public Builder setInviterAccount(
        IdSocialAccount.Builder builderForValue) {
      copyOnWrite();
      instance.setInviterAccount(builderForValue.build());
      return this;
    }
    public Builder mergeInviterAccount(IdSocialAccount value) {
      copyOnWrite();
      instance.mergeInviterAccount(value);
      return this;
    }
    public Builder clearInviterAccount() {  copyOnWrite();
      instance.clearInviterAccount();
      return this;
    }

    /**
     * @return The inviterName.
     */
    @java.lang.Override
    public java.lang.String getInviterName() {
      return instance.getInviterName();
    }
    /**
     * @return The bytes for inviterName.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getInviterNameBytes() {
      return instance.getInviterNameBytes();
    }
    /**
     * @param value The inviterName to set.
     * @return This builder for chaining.
     */
    public Builder setInviterName(
        java.lang.String value) {
      copyOnWrite();
      instance.setInviterName(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearInviterName() {
      copyOnWrite();
      instance.clearInviterName();
      return this;
    }
    /**
     * @param value The bytes for inviterName to set.
     * @return This builder for chaining.
     */
    public Builder setInviterNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setInviterNameBytes(value);
      return this;
    }

    /**
     * @return Whether the inviterImage field is set.
     */
    @java.lang.Override
    public boolean hasInviterImage() {
      return instance.hasInviterImage();
    }
    /**
     * @return The inviterImage.
     */
    @java.lang.Override
    public IdImage getInviterImage() {
      return instance.getInviterImage();
    }
    public Builder setInviterImage(IdImage value) {
      copyOnWrite();
      instance.setInviterImage(value);
      return this;
      }
    public Builder setInviterImage(
        IdImage.Builder builderForValue) {
      copyOnWrite();
      instance.setInviterImage(builderForValue.build());
      return this;
    }
    public Builder mergeInviterImage(IdImage value) {
      copyOnWrite();
      instance.mergeInviterImage(value);
      return this;
    }
    public Builder clearInviterImage() {  copyOnWrite();
      instance.clearInviterImage();
      return this;
    }

    /**
     * @return The link.
     */
    @java.lang.Override
    public java.lang.String getLink() {
      return instance.getLink();
    }
    /**
     * @return The bytes for link.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getLinkBytes() {
      return instance.getLinkBytes();
    }
    /**
     * @param value The link to set.
     * @return This builder for chaining.
     */
    public Builder setLink(
        java.lang.String value) {
      copyOnWrite();
      instance.setLink(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearLink() {
      copyOnWrite();
      instance.clearLink();
      return this;
    }
    /**
     * @param value The bytes for link to set.
     * @return This builder for chaining.
     */
    public Builder setLinkBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setLinkBytes(value);
      return this;
    }

    /**
     * @return The inviterApplication.
     */
    @java.lang.Override
    public java.lang.String getInviterApplication() {
      return instance.getInviterApplication();
    }
    /**
     * @return The bytes for inviterApplication.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getInviterApplicationBytes() {
      return instance.getInviterApplicationBytes();
    }
    /**
     * @param value The inviterApplication to set.
     * @return This builder for chaining.
     */
    public Builder setInviterApplication(
        java.lang.String value) {
      copyOnWrite();
      instance.setInviterApplication(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearInviterApplication() {
      copyOnWrite();
      instance.clearInviterApplication();
      return this;
    }
    /**
     * @param value The bytes for inviterApplication to set.
     * @return This builder for chaining.
     */
    public Builder setInviterApplicationBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setInviterApplicationBytes(value);
      return this;
    }

    /**
     * @return The messageKey.
     */
    @java.lang.Override
    public java.lang.String getMessageKey() {
      return instance.getMessageKey();
    }
    /**
     * @return The bytes for messageKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getMessageKeyBytes() {
      return instance.getMessageKeyBytes();
    }
    /**
     * @param value The messageKey to set.
     * @return This builder for chaining.
     */
    public Builder setMessageKey(
        java.lang.String value) {
      copyOnWrite();
      instance.setMessageKey(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearMessageKey() {
      copyOnWrite();
      instance.clearMessageKey();
      return this;
    }
    /**
     * @param value The bytes for messageKey to set.
     * @return This builder for chaining.
     */
    public Builder setMessageKeyBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setMessageKeyBytes(value);
      return this;
    }

    /**
     * @return The buttonKey.
     */
    @java.lang.Override
    public java.lang.String getButtonKey() {
      return instance.getButtonKey();
    }
    /**
     * @return The bytes for buttonKey.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getButtonKeyBytes() {
      return instance.getButtonKeyBytes();
    }
    /**
     * @param value The buttonKey to set.
     * @return This builder for chaining.
     */
    public Builder setButtonKey(
        java.lang.String value) {
      copyOnWrite();
      instance.setButtonKey(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearButtonKey() {
      copyOnWrite();
      instance.clearButtonKey();
      return this;
    }
    /**
     * @param value The bytes for buttonKey to set.
     * @return This builder for chaining.
     */
    public Builder setButtonKeyBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setButtonKeyBytes(value);
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NotificationInviteToPlayReceived();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "inviterAccount_",
            "inviterName_",
            "inviterImage_",
            "link_",
            "inviterApplication_",
            "messageKey_",
            "buttonKey_",
          };
          java.lang.String info =
              "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\t\u0002\u0208\u0003" +
              "\t\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<NotificationInviteToPlayReceived> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationInviteToPlayReceived.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationInviteToPlayReceived>(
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


  private static final NotificationInviteToPlayReceived DEFAULT_INSTANCE;
  static {
    NotificationInviteToPlayReceived defaultInstance = new NotificationInviteToPlayReceived();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      NotificationInviteToPlayReceived.class, defaultInstance);
  }

  public static NotificationInviteToPlayReceived getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<NotificationInviteToPlayReceived> PARSER;

  public static com.google.protobuf.Parser<NotificationInviteToPlayReceived> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
