package com.sellerex.websocket.proxy.protocol;

/**
 * Protobuf type {@code ClientToken}
 */
public final class ClientToken extends
    com.google.protobuf.GeneratedMessageLite<
        ClientToken, ClientToken.Builder> implements
    // @@protoc_insertion_point(message_implements:ClientToken)
    ClientTokenOrBuilder {
  private ClientToken() {
    dEPRECATEDToken_ = "";
    language_ = "";
    accountToken_ = "";
    appToken_ = "";
    androidId_ = "";
    appleIdfv_ = "";
  }
  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * <code>int32 version = 1;</code>
   * @return The version.
   */
  @java.lang.Override
  public int getVersion() {
    return version_;
  }
  /**
   * <code>int32 version = 1;</code>
   * @param value The version to set.
   */
  private void setVersion(int value) {
    
    version_ = value;
  }
  /**
   * <code>int32 version = 1;</code>
   */
  private void clearVersion() {

    version_ = 0;
  }

  public static final int SDK_VERSION_FIELD_NUMBER = 2;
  private int sdkVersion_;
  /**
   * <code>int32 sdk_version = 2;</code>
   * @return The sdkVersion.
   */
  @java.lang.Override
  public int getSdkVersion() {
    return sdkVersion_;
  }
  /**
   * <code>int32 sdk_version = 2;</code>
   * @param value The sdkVersion to set.
   */
  private void setSdkVersion(int value) {
    
    sdkVersion_ = value;
  }
  /**
   * <code>int32 sdk_version = 2;</code>
   */
  private void clearSdkVersion() {

    sdkVersion_ = 0;
  }

  public static final int PLATFORM_FIELD_NUMBER = 3;
  private int platform_;
  /**
   * <code>.Platform platform = 3;</code>
   * @return The enum numeric value on the wire for platform.
   */
  @java.lang.Override
  public int getPlatformValue() {
    return platform_;
  }
  /**
   * <code>.Platform platform = 3;</code>
   * @return The platform.
   */
  @java.lang.Override
  public com.sellerex.websocket.proxy.protocol.Platform getPlatform() {
    com.sellerex.websocket.proxy.protocol.Platform result = com.sellerex.websocket.proxy.protocol.Platform.forNumber(platform_);
    return result == null ? com.sellerex.websocket.proxy.protocol.Platform.UNRECOGNIZED : result;
  }
  /**
   * <code>.Platform platform = 3;</code>
   * @param value The enum numeric value on the wire for platform to set.
   */
  private void setPlatformValue(int value) {
      platform_ = value;
  }
  /**
   * <code>.Platform platform = 3;</code>
   * @param value The platform to set.
   */
  private void setPlatform(com.sellerex.websocket.proxy.protocol.Platform value) {
    platform_ = value.getNumber();

  }
  /**
   * <code>.Platform platform = 3;</code>
   */
  private void clearPlatform() {

    platform_ = 0;
  }

  public static final int DEPRECATED_TOKEN_FIELD_NUMBER = 4;
  private java.lang.String dEPRECATEDToken_;
  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @return The dEPRECATEDToken.
   */
  @java.lang.Override
  public java.lang.String getDEPRECATEDToken() {
    return dEPRECATEDToken_;
  }
  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @return The bytes for dEPRECATEDToken.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getDEPRECATEDTokenBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(dEPRECATEDToken_);
  }
  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @param value The dEPRECATEDToken to set.
   */
  private void setDEPRECATEDToken(
      java.lang.String value) {
    value.getClass(); // null check
  
    dEPRECATEDToken_ = value;
  }
  /**
   * <code>string DEPRECATED_token = 4;</code>
   */
  private void clearDEPRECATEDToken() {
    
    dEPRECATEDToken_ = getDefaultInstance().getDEPRECATEDToken();
  }
  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @param value The bytes for dEPRECATEDToken to set.
   */
  private void setDEPRECATEDTokenBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    dEPRECATEDToken_ = value.toStringUtf8();
    
  }

  public static final int LANGUAGE_FIELD_NUMBER = 5;
  private java.lang.String language_;
  /**
   * <code>string language = 5;</code>
   * @return The language.
   */
  @java.lang.Override
  public java.lang.String getLanguage() {
    return language_;
  }
  /**
   * <code>string language = 5;</code>
   * @return The bytes for language.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getLanguageBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(language_);
  }
  /**
   * <code>string language = 5;</code>
   * @param value The language to set.
   */
  private void setLanguage(
      java.lang.String value) {
    value.getClass(); // null check
  
    language_ = value;
  }
  /**
   * <code>string language = 5;</code>
   */
  private void clearLanguage() {
    
    language_ = getDefaultInstance().getLanguage();
  }
  /**
   * <code>string language = 5;</code>
   * @param value The bytes for language to set.
   */
  private void setLanguageBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    language_ = value.toStringUtf8();
    
  }

  public static final int ACCOUNT_TOKEN_FIELD_NUMBER = 6;
  private java.lang.String accountToken_;
  /**
   * <code>string account_token = 6;</code>
   * @return The accountToken.
   */
  @java.lang.Override
  public java.lang.String getAccountToken() {
    return accountToken_;
  }
  /**
   * <code>string account_token = 6;</code>
   * @return The bytes for accountToken.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getAccountTokenBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(accountToken_);
  }
  /**
   * <code>string account_token = 6;</code>
   * @param value The accountToken to set.
   */
  private void setAccountToken(
      java.lang.String value) {
    value.getClass(); // null check
  
    accountToken_ = value;
  }
  /**
   * <code>string account_token = 6;</code>
   */
  private void clearAccountToken() {
    
    accountToken_ = getDefaultInstance().getAccountToken();
  }
  /**
   * <code>string account_token = 6;</code>
   * @param value The bytes for accountToken to set.
   */
  private void setAccountTokenBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    accountToken_ = value.toStringUtf8();
    
  }

  public static final int APP_TOKEN_FIELD_NUMBER = 7;
  private java.lang.String appToken_;
  /**
   * <code>string app_token = 7;</code>
   * @return The appToken.
   */
  @java.lang.Override
  public java.lang.String getAppToken() {
    return appToken_;
  }
  /**
   * <code>string app_token = 7;</code>
   * @return The bytes for appToken.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getAppTokenBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(appToken_);
  }
  /**
   * <code>string app_token = 7;</code>
   * @param value The appToken to set.
   */
  private void setAppToken(
      java.lang.String value) {
    value.getClass(); // null check
  
    appToken_ = value;
  }
  /**
   * <code>string app_token = 7;</code>
   */
  private void clearAppToken() {
    
    appToken_ = getDefaultInstance().getAppToken();
  }
  /**
   * <code>string app_token = 7;</code>
   * @param value The bytes for appToken to set.
   */
  private void setAppTokenBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    appToken_ = value.toStringUtf8();
    
  }

  public static final int ANDROID_ID_FIELD_NUMBER = 8;
  private java.lang.String androidId_;
  /**
   * <code>string android_id = 8;</code>
   * @return The androidId.
   */
  @java.lang.Override
  public java.lang.String getAndroidId() {
    return androidId_;
  }
  /**
   * <code>string android_id = 8;</code>
   * @return The bytes for androidId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getAndroidIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(androidId_);
  }
  /**
   * <code>string android_id = 8;</code>
   * @param value The androidId to set.
   */
  private void setAndroidId(
      java.lang.String value) {
    value.getClass(); // null check
  
    androidId_ = value;
  }
  /**
   * <code>string android_id = 8;</code>
   */
  private void clearAndroidId() {
    
    androidId_ = getDefaultInstance().getAndroidId();
  }
  /**
   * <code>string android_id = 8;</code>
   * @param value The bytes for androidId to set.
   */
  private void setAndroidIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    androidId_ = value.toStringUtf8();
    
  }

  public static final int APPLE_IDFV_FIELD_NUMBER = 9;
  private java.lang.String appleIdfv_;
  /**
   * <code>string apple_idfv = 9;</code>
   * @return The appleIdfv.
   */
  @java.lang.Override
  public java.lang.String getAppleIdfv() {
    return appleIdfv_;
  }
  /**
   * <code>string apple_idfv = 9;</code>
   * @return The bytes for appleIdfv.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getAppleIdfvBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(appleIdfv_);
  }
  /**
   * <code>string apple_idfv = 9;</code>
   * @param value The appleIdfv to set.
   */
  private void setAppleIdfv(
      java.lang.String value) {
    value.getClass(); // null check
  
    appleIdfv_ = value;
  }
  /**
   * <code>string apple_idfv = 9;</code>
   */
  private void clearAppleIdfv() {
    
    appleIdfv_ = getDefaultInstance().getAppleIdfv();
  }
  /**
   * <code>string apple_idfv = 9;</code>
   * @param value The bytes for appleIdfv to set.
   */
  private void setAppleIdfvBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    appleIdfv_ = value.toStringUtf8();
    
  }

  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static com.sellerex.websocket.proxy.protocol.ClientToken parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.sellerex.websocket.proxy.protocol.ClientToken prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code ClientToken}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        com.sellerex.websocket.proxy.protocol.ClientToken, Builder> implements
      // @@protoc_insertion_point(builder_implements:ClientToken)
      com.sellerex.websocket.proxy.protocol.ClientTokenOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.ClientToken.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>int32 version = 1;</code>
     * @return The version.
     */
    @java.lang.Override
    public int getVersion() {
      return instance.getVersion();
    }
    /**
     * <code>int32 version = 1;</code>
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(int value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    /**
     * <code>int32 version = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }

    /**
     * <code>int32 sdk_version = 2;</code>
     * @return The sdkVersion.
     */
    @java.lang.Override
    public int getSdkVersion() {
      return instance.getSdkVersion();
    }
    /**
     * <code>int32 sdk_version = 2;</code>
     * @param value The sdkVersion to set.
     * @return This builder for chaining.
     */
    public Builder setSdkVersion(int value) {
      copyOnWrite();
      instance.setSdkVersion(value);
      return this;
    }
    /**
     * <code>int32 sdk_version = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSdkVersion() {
      copyOnWrite();
      instance.clearSdkVersion();
      return this;
    }

    /**
     * <code>.Platform platform = 3;</code>
     * @return The enum numeric value on the wire for platform.
     */
    @java.lang.Override
    public int getPlatformValue() {
      return instance.getPlatformValue();
    }
    /**
     * <code>.Platform platform = 3;</code>
     * @param value The enum numeric value on the wire for platform to set.
     * @return This builder for chaining.
     */
    public Builder setPlatformValue(int value) {
      copyOnWrite();
      instance.setPlatformValue(value);
      return this;
    }
    /**
     * <code>.Platform platform = 3;</code>
     * @return The platform.
     */
    @java.lang.Override
    public com.sellerex.websocket.proxy.protocol.Platform getPlatform() {
      return instance.getPlatform();
    }
    /**
     * <code>.Platform platform = 3;</code>
     * @param value The platform to set.
     * @return This builder for chaining.
     */
    public Builder setPlatform(com.sellerex.websocket.proxy.protocol.Platform value) {
      copyOnWrite();
      instance.setPlatform(value);
      return this;
    }
    /**
     * <code>.Platform platform = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearPlatform() {
      copyOnWrite();
      instance.clearPlatform();
      return this;
    }

    /**
     * <code>string DEPRECATED_token = 4;</code>
     * @return The dEPRECATEDToken.
     */
    @java.lang.Override
    public java.lang.String getDEPRECATEDToken() {
      return instance.getDEPRECATEDToken();
    }
    /**
     * <code>string DEPRECATED_token = 4;</code>
     * @return The bytes for dEPRECATEDToken.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getDEPRECATEDTokenBytes() {
      return instance.getDEPRECATEDTokenBytes();
    }
    /**
     * <code>string DEPRECATED_token = 4;</code>
     * @param value The dEPRECATEDToken to set.
     * @return This builder for chaining.
     */
    public Builder setDEPRECATEDToken(
        java.lang.String value) {
      copyOnWrite();
      instance.setDEPRECATEDToken(value);
      return this;
    }
    /**
     * <code>string DEPRECATED_token = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearDEPRECATEDToken() {
      copyOnWrite();
      instance.clearDEPRECATEDToken();
      return this;
    }
    /**
     * <code>string DEPRECATED_token = 4;</code>
     * @param value The bytes for dEPRECATEDToken to set.
     * @return This builder for chaining.
     */
    public Builder setDEPRECATEDTokenBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setDEPRECATEDTokenBytes(value);
      return this;
    }

    /**
     * <code>string language = 5;</code>
     * @return The language.
     */
    @java.lang.Override
    public java.lang.String getLanguage() {
      return instance.getLanguage();
    }
    /**
     * <code>string language = 5;</code>
     * @return The bytes for language.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getLanguageBytes() {
      return instance.getLanguageBytes();
    }
    /**
     * <code>string language = 5;</code>
     * @param value The language to set.
     * @return This builder for chaining.
     */
    public Builder setLanguage(
        java.lang.String value) {
      copyOnWrite();
      instance.setLanguage(value);
      return this;
    }
    /**
     * <code>string language = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearLanguage() {
      copyOnWrite();
      instance.clearLanguage();
      return this;
    }
    /**
     * <code>string language = 5;</code>
     * @param value The bytes for language to set.
     * @return This builder for chaining.
     */
    public Builder setLanguageBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setLanguageBytes(value);
      return this;
    }

    /**
     * <code>string account_token = 6;</code>
     * @return The accountToken.
     */
    @java.lang.Override
    public java.lang.String getAccountToken() {
      return instance.getAccountToken();
    }
    /**
     * <code>string account_token = 6;</code>
     * @return The bytes for accountToken.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAccountTokenBytes() {
      return instance.getAccountTokenBytes();
    }
    /**
     * <code>string account_token = 6;</code>
     * @param value The accountToken to set.
     * @return This builder for chaining.
     */
    public Builder setAccountToken(
        java.lang.String value) {
      copyOnWrite();
      instance.setAccountToken(value);
      return this;
    }
    /**
     * <code>string account_token = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearAccountToken() {
      copyOnWrite();
      instance.clearAccountToken();
      return this;
    }
    /**
     * <code>string account_token = 6;</code>
     * @param value The bytes for accountToken to set.
     * @return This builder for chaining.
     */
    public Builder setAccountTokenBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAccountTokenBytes(value);
      return this;
    }

    /**
     * <code>string app_token = 7;</code>
     * @return The appToken.
     */
    @java.lang.Override
    public java.lang.String getAppToken() {
      return instance.getAppToken();
    }
    /**
     * <code>string app_token = 7;</code>
     * @return The bytes for appToken.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAppTokenBytes() {
      return instance.getAppTokenBytes();
    }
    /**
     * <code>string app_token = 7;</code>
     * @param value The appToken to set.
     * @return This builder for chaining.
     */
    public Builder setAppToken(
        java.lang.String value) {
      copyOnWrite();
      instance.setAppToken(value);
      return this;
    }
    /**
     * <code>string app_token = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearAppToken() {
      copyOnWrite();
      instance.clearAppToken();
      return this;
    }
    /**
     * <code>string app_token = 7;</code>
     * @param value The bytes for appToken to set.
     * @return This builder for chaining.
     */
    public Builder setAppTokenBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAppTokenBytes(value);
      return this;
    }

    /**
     * <code>string android_id = 8;</code>
     * @return The androidId.
     */
    @java.lang.Override
    public java.lang.String getAndroidId() {
      return instance.getAndroidId();
    }
    /**
     * <code>string android_id = 8;</code>
     * @return The bytes for androidId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAndroidIdBytes() {
      return instance.getAndroidIdBytes();
    }
    /**
     * <code>string android_id = 8;</code>
     * @param value The androidId to set.
     * @return This builder for chaining.
     */
    public Builder setAndroidId(
        java.lang.String value) {
      copyOnWrite();
      instance.setAndroidId(value);
      return this;
    }
    /**
     * <code>string android_id = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearAndroidId() {
      copyOnWrite();
      instance.clearAndroidId();
      return this;
    }
    /**
     * <code>string android_id = 8;</code>
     * @param value The bytes for androidId to set.
     * @return This builder for chaining.
     */
    public Builder setAndroidIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAndroidIdBytes(value);
      return this;
    }

    /**
     * <code>string apple_idfv = 9;</code>
     * @return The appleIdfv.
     */
    @java.lang.Override
    public java.lang.String getAppleIdfv() {
      return instance.getAppleIdfv();
    }
    /**
     * <code>string apple_idfv = 9;</code>
     * @return The bytes for appleIdfv.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAppleIdfvBytes() {
      return instance.getAppleIdfvBytes();
    }
    /**
     * <code>string apple_idfv = 9;</code>
     * @param value The appleIdfv to set.
     * @return This builder for chaining.
     */
    public Builder setAppleIdfv(
        java.lang.String value) {
      copyOnWrite();
      instance.setAppleIdfv(value);
      return this;
    }
    /**
     * <code>string apple_idfv = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearAppleIdfv() {
      copyOnWrite();
      instance.clearAppleIdfv();
      return this;
    }
    /**
     * <code>string apple_idfv = 9;</code>
     * @param value The bytes for appleIdfv to set.
     * @return This builder for chaining.
     */
    public Builder setAppleIdfvBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setAppleIdfvBytes(value);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:ClientToken)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.sellerex.websocket.proxy.protocol.ClientToken();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "version_",
            "sdkVersion_",
            "platform_",
            "dEPRECATEDToken_",
            "language_",
            "accountToken_",
            "appToken_",
            "androidId_",
            "appleIdfv_",
          };
          java.lang.String info =
              "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003" +
              "\f\u0004\u0208\u0005\u0208\u0006\u0208\u0007\u0208\b\u0208\t\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<com.sellerex.websocket.proxy.protocol.ClientToken> parser = PARSER;
        if (parser == null) {
          synchronized (com.sellerex.websocket.proxy.protocol.ClientToken.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.sellerex.websocket.proxy.protocol.ClientToken>(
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


  // @@protoc_insertion_point(class_scope:ClientToken)
  private static final com.sellerex.websocket.proxy.protocol.ClientToken DEFAULT_INSTANCE;
  static {
    ClientToken defaultInstance = new ClientToken();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      ClientToken.class, defaultInstance);
  }

  public static com.sellerex.websocket.proxy.protocol.ClientToken getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ClientToken> PARSER;

  public static com.google.protobuf.Parser<ClientToken> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
