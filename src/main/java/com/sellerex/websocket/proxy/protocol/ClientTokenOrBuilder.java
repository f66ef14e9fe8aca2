package com.sellerex.websocket.proxy.protocol;

/**
 * Implemented by both ClientToken and its Builder, so code that only reads fields can accept
 * either. Unset strings read as empty, never null, and unset numbers read as zero. getPlatform
 * maps a wire number this build does not know to UNRECOGNIZED, while getPlatformValue keeps the
 * raw number, so pass that one on. Each Bytes getter encodes its string as UTF-8 on every call.
 */
public interface ClientTokenOrBuilder extends
    // @@protoc_insertion_point(interface_extends:ClientToken)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>int32 version = 1;</code>
   * @return The version.
   */
  int getVersion();

  /**
   * <code>int32 sdk_version = 2;</code>
   * @return The sdkVersion.
   */
  int getSdkVersion();

  /**
   * <code>.Platform platform = 3;</code>
   * @return The enum numeric value on the wire for platform.
   */
  int getPlatformValue();
  /**
   * <code>.Platform platform = 3;</code>
   * @return The platform.
   */
  Platform getPlatform();

  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @return The dEPRECATEDToken.
   */
  java.lang.String getDEPRECATEDToken();
  /**
   * <code>string DEPRECATED_token = 4;</code>
   * @return The bytes for dEPRECATEDToken.
   */
  com.google.protobuf.ByteString
      getDEPRECATEDTokenBytes();

  /**
   * <code>string language = 5;</code>
   * @return The language.
   */
  java.lang.String getLanguage();
  /**
   * <code>string language = 5;</code>
   * @return The bytes for language.
   */
  com.google.protobuf.ByteString
      getLanguageBytes();

  /**
   * <code>string account_token = 6;</code>
   * @return The accountToken.
   */
  java.lang.String getAccountToken();
  /**
   * <code>string account_token = 6;</code>
   * @return The bytes for accountToken.
   */
  com.google.protobuf.ByteString
      getAccountTokenBytes();

  /**
   * <code>string app_token = 7;</code>
   * @return The appToken.
   */
  java.lang.String getAppToken();
  /**
   * <code>string app_token = 7;</code>
   * @return The bytes for appToken.
   */
  com.google.protobuf.ByteString
      getAppTokenBytes();

  /**
   * <code>string android_id = 8;</code>
   * @return The androidId.
   */
  java.lang.String getAndroidId();
  /**
   * <code>string android_id = 8;</code>
   * @return The bytes for androidId.
   */
  com.google.protobuf.ByteString
      getAndroidIdBytes();

  /**
   * <code>string apple_idfv = 9;</code>
   * @return The appleIdfv.
   */
  java.lang.String getAppleIdfv();
  /**
   * <code>string apple_idfv = 9;</code>
   * @return The bytes for appleIdfv.
   */
  com.google.protobuf.ByteString
      getAppleIdfvBytes();
}
