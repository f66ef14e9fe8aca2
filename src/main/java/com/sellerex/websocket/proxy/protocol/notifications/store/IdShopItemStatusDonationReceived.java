package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.common.IdImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class IdShopItemStatusDonationReceived extends
    GeneratedMessageLite<IdShopItemStatusDonationReceived,
        IdShopItemStatusDonationReceived.Builder> implements
    IdShopItemStatusDonationReceivedOrBuilder {
  private IdShopItemStatusDonationReceived() {
    fromScid_ = "";
    name_ = "";
  }
  public static final int FROM_SCID_FIELD_NUMBER = 1;
  private String fromScid_;
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @return The fromScid.
   */
  @Override
  public String getFromScid() {
    return fromScid_;
  }
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @return The bytes for fromScid.
   */
  @Override
  public ByteString
      getFromScidBytes() {
    return ByteString.copyFromUtf8(fromScid_);
  }
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @param value The fromScid to set.
   */
  private void setFromScid(
      String value) {
    value.getClass();

    fromScid_ = value;
  }
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   */
  private void clearFromScid() {

    fromScid_ = getDefaultInstance().getFromScid();
  }
  /**
   * <pre>
   * SCID of the player sending a donation
   * </pre>
   *
   * <code>string from_scid = 1;</code>
   * @param value The bytes for fromScid to set.
   */
  private void setFromScidBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    fromScid_ = value.toStringUtf8();

  }

  public static final int NAME_FIELD_NUMBER = 2;
  private String name_;
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    return name_;
  }
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @return The bytes for name.
   */
  @Override
  public ByteString
      getNameBytes() {
    return ByteString.copyFromUtf8(name_);
  }
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @param value The name to set.
   */
  private void setName(
      String value) {
    value.getClass();

    name_ = value;
  }
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   */
  private void clearName() {

    name_ = getDefaultInstance().getName();
  }
  /**
   * <pre>
   * Name of the player sending a donation
   * </pre>
   *
   * <code>string name = 2;</code>
   * @param value The bytes for name to set.
   */
  private void setNameBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();

  }

  public static final int IMAGE_FIELD_NUMBER = 3;
  private IdImage image_;
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   * @return Whether the image field is set.
   */
  @Override
  public boolean hasImage() {
    return image_ != null;
  }
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   * @return The image.
   */
  @Override
  public IdImage getImage() {
    return image_ == null ? IdImage.getDefaultInstance() : image_;
  }
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   */
  private void setImage(IdImage value) {
    value.getClass();
    image_ = value;

  }
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   */
  private void mergeImage(IdImage value) {
    value.getClass();
    if (image_ != null &&
        image_ != IdImage.getDefaultInstance()) {
      image_ =
        IdImage.newBuilder(image_).mergeFrom(value).buildPartial();
    } else {
      image_ = value;
    }

  }
  /**
   * <pre>
   * Image of the player sending a donation
   * </pre>
   *
   * <code>IdImage image = 3;</code>
   */
  private void clearImage() {  image_ = null;

  }

  public static final int TIMESTAMP_FIELD_NUMBER = 4;
  private Timestamp timestamp_;
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return Whether the timestamp field is set.
   */
  @Override
  public boolean hasTimestamp() {
    return timestamp_ != null;
  }
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return The timestamp.
   */
  @Override
  public Timestamp getTimestamp() {
    return timestamp_ == null ? Timestamp.getDefaultInstance() : timestamp_;
  }
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   */
  private void setTimestamp(Timestamp value) {
    value.getClass();
    timestamp_ = value;

  }
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   */
  private void mergeTimestamp(Timestamp value) {
    value.getClass();
    if (timestamp_ != null &&
        timestamp_ != Timestamp.getDefaultInstance()) {
      timestamp_ =
        Timestamp.newBuilder(timestamp_).mergeFrom(value).buildPartial();
    } else {
      timestamp_ = value;
    }

  }
  /**
   * <pre>
   * Time the donation was received
   * </pre>
   *
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   */
  private void clearTimestamp() {  timestamp_ = null;

  }

  public static IdShopItemStatusDonationReceived parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationReceived parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationReceived parseFrom(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatusDonationReceived parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationReceived parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationReceived parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdShopItemStatusDonationReceived prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        IdShopItemStatusDonationReceived, Builder> implements
      IdShopItemStatusDonationReceivedOrBuilder {
    // Construct using IdShopItemStatusDonationReceived.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * SCID of the player sending a donation
     * </pre>
     *
     * <code>string from_scid = 1;</code>
     * @return The fromScid.
     */
    @Override
    public String getFromScid() {
      return instance.getFromScid();
    }
    /**
     * <pre>
     * SCID of the player sending a donation
     * </pre>
     *
     * <code>string from_scid = 1;</code>
     * @return The bytes for fromScid.
     */
    @Override
    public ByteString
        getFromScidBytes() {
      return instance.getFromScidBytes();
    }
    /**
     * <pre>
     * SCID of the player sending a donation
     * </pre>
     *
     * <code>string from_scid = 1;</code>
     * @param value The fromScid to set.
     * @return This builder for chaining.
     */
    public Builder setFromScid(
        String value) {
      copyOnWrite();
      instance.setFromScid(value);
      return this;
    }
    /**
     * <pre>
     * SCID of the player sending a donation
     * </pre>
     *
     * <code>string from_scid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearFromScid() {
      copyOnWrite();
      instance.clearFromScid();
      return this;
    }
    /**
     * <pre>
     * SCID of the player sending a donation
     * </pre>
     *
     * <code>string from_scid = 1;</code>
     * @param value The bytes for fromScid to set.
     * @return This builder for chaining.
     */
    public Builder setFromScidBytes(
        ByteString value) {
      copyOnWrite();
      instance.setFromScidBytes(value);
      return this;
    }

    /**
     * <pre>
     * Name of the player sending a donation
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return The name.
     */
    @Override
    public String getName() {
      return instance.getName();
    }
    /**
     * <pre>
     * Name of the player sending a donation
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return The bytes for name.
     */
    @Override
    public ByteString
        getNameBytes() {
      return instance.getNameBytes();
    }
    /**
     * <pre>
     * Name of the player sending a donation
     * </pre>
     *
     * <code>string name = 2;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    /**
     * <pre>
     * Name of the player sending a donation
     * </pre>
     *
     * <code>string name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      copyOnWrite();
      instance.clearName();
      return this;
    }
    /**
     * <pre>
     * Name of the player sending a donation
     * </pre>
     *
     * <code>string name = 2;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        ByteString value) {
      copyOnWrite();
      instance.setNameBytes(value);
      return this;
    }

    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     * @return Whether the image field is set.
     */
    @Override
    public boolean hasImage() {
      return instance.hasImage();
    }
    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     * @return The image.
     */
    @Override
    public IdImage getImage() {
      return instance.getImage();
    }
    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     */
    public Builder setImage(IdImage value) {
      copyOnWrite();
      instance.setImage(value);
      return this;
      }
    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     */
    public Builder setImage(
        IdImage.Builder builderForValue) {
      copyOnWrite();
      instance.setImage(builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     */
    public Builder mergeImage(IdImage value) {
      copyOnWrite();
      instance.mergeImage(value);
      return this;
    }
    /**
     * <pre>
     * Image of the player sending a donation
     * </pre>
     *
     * <code>IdImage image = 3;</code>
     */
    public Builder clearImage() {  copyOnWrite();
      instance.clearImage();
      return this;
    }

    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     * @return Whether the timestamp field is set.
     */
    @Override
    public boolean hasTimestamp() {
      return instance.hasTimestamp();
    }
    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     * @return The timestamp.
     */
    @Override
    public Timestamp getTimestamp() {
      return instance.getTimestamp();
    }
    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     */
    public Builder setTimestamp(Timestamp value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
      }
    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     */
    public Builder setTimestamp(
        Timestamp.Builder builderForValue) {
      copyOnWrite();
      instance.setTimestamp(builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     */
    public Builder mergeTimestamp(Timestamp value) {
      copyOnWrite();
      instance.mergeTimestamp(value);
      return this;
    }
    /**
     * <pre>
     * Time the donation was received
     * </pre>
     *
     * <code>.google.protobuf.Timestamp timestamp = 4;</code>
     */
    public Builder clearTimestamp() {  copyOnWrite();
      instance.clearTimestamp();
      return this;
    }

  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new IdShopItemStatusDonationReceived();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "fromScid_",
            "name_",
            "image_",
            "timestamp_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u0208\u0003\t\u0004\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<IdShopItemStatusDonationReceived> parser = PARSER;
        if (parser == null) {
          synchronized (IdShopItemStatusDonationReceived.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdShopItemStatusDonationReceived>(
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


  private static final IdShopItemStatusDonationReceived DEFAULT_INSTANCE;
  static {
    IdShopItemStatusDonationReceived defaultInstance = new IdShopItemStatusDonationReceived();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdShopItemStatusDonationReceived.class, defaultInstance);
  }

  public static IdShopItemStatusDonationReceived getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdShopItemStatusDonationReceived> PARSER;

  public static com.google.protobuf.Parser<IdShopItemStatusDonationReceived> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
