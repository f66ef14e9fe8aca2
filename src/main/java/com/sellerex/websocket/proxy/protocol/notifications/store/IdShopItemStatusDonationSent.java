package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class IdShopItemStatusDonationSent extends
    GeneratedMessageLite<IdShopItemStatusDonationSent,
        IdShopItemStatusDonationSent.Builder> implements
    IdShopItemStatusDonationSentOrBuilder {
  private IdShopItemStatusDonationSent() {
    toScid_ = "";
  }
  public static final int TO_SCID_FIELD_NUMBER = 1;
  private String toScid_;
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @return The toScid.
   */
  @Override
  public String getToScid() {
    return toScid_;
  }
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @return The bytes for toScid.
   */
  @Override
  public ByteString
      getToScidBytes() {
    return ByteString.copyFromUtf8(toScid_);
  }
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @param value The toScid to set.
   */
  private void setToScid(
      String value) {
    value.getClass();

    toScid_ = value;
  }
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   */
  private void clearToScid() {

    toScid_ = getDefaultInstance().getToScid();
  }
  /**
   * <pre>
   * SCID of the donated player
   * </pre>
   *
   * <code>string to_scid = 1;</code>
   * @param value The bytes for toScid to set.
   */
  private void setToScidBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    toScid_ = value.toStringUtf8();

  }

  public static IdShopItemStatusDonationSent parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationSent parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatusDonationSent parseFrom(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatusDonationSent parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationSent parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatusDonationSent parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdShopItemStatusDonationSent prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        IdShopItemStatusDonationSent, Builder> implements
      IdShopItemStatusDonationSentOrBuilder {
    // Construct using IdShopItemStatusDonationSent.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * SCID of the donated player
     * </pre>
     *
     * <code>string to_scid = 1;</code>
     * @return The toScid.
     */
    @Override
    public String getToScid() {
      return instance.getToScid();
    }
    /**
     * <pre>
     * SCID of the donated player
     * </pre>
     *
     * <code>string to_scid = 1;</code>
     * @return The bytes for toScid.
     */
    @Override
    public ByteString
        getToScidBytes() {
      return instance.getToScidBytes();
    }
    /**
     * <pre>
     * SCID of the donated player
     * </pre>
     *
     * <code>string to_scid = 1;</code>
     * @param value The toScid to set.
     * @return This builder for chaining.
     */
    public Builder setToScid(
        String value) {
      copyOnWrite();
      instance.setToScid(value);
      return this;
    }
    /**
     * <pre>
     * SCID of the donated player
     * </pre>
     *
     * <code>string to_scid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearToScid() {
      copyOnWrite();
      instance.clearToScid();
      return this;
    }
    /**
     * <pre>
     * SCID of the donated player
     * </pre>
     *
     * <code>string to_scid = 1;</code>
     * @param value The bytes for toScid to set.
     * @return This builder for chaining.
     */
    public Builder setToScidBytes(
        ByteString value) {
      copyOnWrite();
      instance.setToScidBytes(value);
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
        return new IdShopItemStatusDonationSent();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "toScid_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<IdShopItemStatusDonationSent> parser = PARSER;
        if (parser == null) {
          synchronized (IdShopItemStatusDonationSent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdShopItemStatusDonationSent>(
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


  private static final IdShopItemStatusDonationSent DEFAULT_INSTANCE;
  static {
    IdShopItemStatusDonationSent defaultInstance = new IdShopItemStatusDonationSent();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdShopItemStatusDonationSent.class, defaultInstance);
  }

  public static IdShopItemStatusDonationSent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdShopItemStatusDonationSent> PARSER;

  public static com.google.protobuf.Parser<IdShopItemStatusDonationSent> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
