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

/**
 * Protobuf type {@code IdShopItemStatus}
 */
public final class IdShopItemStatus extends
    GeneratedMessageLite<IdShopItemStatus, IdShopItemStatus.Builder> implements
    // @@protoc_insertion_point(message_implements:IdShopItemStatus)
    IdShopItemStatusOrBuilder {
  private IdShopItemStatus() {
  }
  private int statusCase_ = 0;
  private Object status_;
  public enum StatusCase {
    AVAILABLE(1),
    DONATION_ACCEPTED(2),
    DONATION_SENT(3),
    DONATION_RECEIVED(4),
    CLAIM_IN_PROGRESS(5),
    STATUS_NOT_SET(0);
    private final int value;
    private StatusCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static StatusCase valueOf(int value) {
      return forNumber(value);
    }

    public static StatusCase forNumber(int value) {
      switch (value) {
        case 1: return AVAILABLE;
        case 2: return DONATION_ACCEPTED;
        case 3: return DONATION_SENT;
        case 4: return DONATION_RECEIVED;
        case 5: return CLAIM_IN_PROGRESS;
        case 0: return STATUS_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  @Override
  public StatusCase getStatusCase() {
    return StatusCase.forNumber(statusCase_);
  }

  private void clearStatus() {
    statusCase_ = 0;
    status_ = null;
  }

  public static final int AVAILABLE_FIELD_NUMBER = 1;
  /**
   * <code>.IdShopItemStatusAvailable available = 1;</code>
   * @return Whether the available field is set.
   */
  @Override
  public boolean hasAvailable() {
    return statusCase_ == 1;
  }
  /**
   * <code>.IdShopItemStatusAvailable available = 1;</code>
   * @return The available.
   */
  @Override
  public IdShopItemStatusAvailable getAvailable() {
    if (statusCase_ == 1) {
       return (IdShopItemStatusAvailable) status_;
    }
    return IdShopItemStatusAvailable.getDefaultInstance();
  }
  /**
   * <code>.IdShopItemStatusAvailable available = 1;</code>
   */
  private void setAvailable(IdShopItemStatusAvailable value) {
    value.getClass();
  status_ = value;
    statusCase_ = 1;
  }
  /**
   * <code>.IdShopItemStatusAvailable available = 1;</code>
   */
  private void mergeAvailable(IdShopItemStatusAvailable value) {
    value.getClass();
  if (statusCase_ == 1
        && status_ != IdShopItemStatusAvailable.getDefaultInstance()) {
      status_ = IdShopItemStatusAvailable.newBuilder((IdShopItemStatusAvailable) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 1;
  }
  /**
   * <code>.IdShopItemStatusAvailable available = 1;</code>
   */
  private void clearAvailable() {
    if (statusCase_ == 1) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int DONATION_ACCEPTED_FIELD_NUMBER = 2;
  /**
   * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
   * @return Whether the donationAccepted field is set.
   */
  @Override
  public boolean hasDonationAccepted() {
    return statusCase_ == 2;
  }
  /**
   * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
   * @return The donationAccepted.
   */
  @Override
  public IdShopItemStatusDonationAccepted getDonationAccepted() {
    if (statusCase_ == 2) {
       return (IdShopItemStatusDonationAccepted) status_;
    }
    return IdShopItemStatusDonationAccepted.getDefaultInstance();
  }
  /**
   * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
   */
  private void setDonationAccepted(IdShopItemStatusDonationAccepted value) {
    value.getClass();
  status_ = value;
    statusCase_ = 2;
  }
  /**
   * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
   */
  private void mergeDonationAccepted(IdShopItemStatusDonationAccepted value) {
    value.getClass();
  if (statusCase_ == 2
        && status_ != IdShopItemStatusDonationAccepted.getDefaultInstance()) {
      status_ = IdShopItemStatusDonationAccepted.newBuilder((IdShopItemStatusDonationAccepted) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 2;
  }
  /**
   * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
   */
  private void clearDonationAccepted() {
    if (statusCase_ == 2) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int DONATION_SENT_FIELD_NUMBER = 3;
  /**
   * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
   * @return Whether the donationSent field is set.
   */
  @Override
  public boolean hasDonationSent() {
    return statusCase_ == 3;
  }
  /**
   * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
   * @return The donationSent.
   */
  @Override
  public IdShopItemStatusDonationSent getDonationSent() {
    if (statusCase_ == 3) {
       return (IdShopItemStatusDonationSent) status_;
    }
    return IdShopItemStatusDonationSent.getDefaultInstance();
  }
  /**
   * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
   */
  private void setDonationSent(IdShopItemStatusDonationSent value) {
    value.getClass();
  status_ = value;
    statusCase_ = 3;
  }
  /**
   * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
   */
  private void mergeDonationSent(IdShopItemStatusDonationSent value) {
    value.getClass();
  if (statusCase_ == 3
        && status_ != IdShopItemStatusDonationSent.getDefaultInstance()) {
      status_ = IdShopItemStatusDonationSent.newBuilder((IdShopItemStatusDonationSent) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 3;
  }
  /**
   * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
   */
  private void clearDonationSent() {
    if (statusCase_ == 3) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int DONATION_RECEIVED_FIELD_NUMBER = 4;
  /**
   * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
   * @return Whether the donationReceived field is set.
   */
  @Override
  public boolean hasDonationReceived() {
    return statusCase_ == 4;
  }
  /**
   * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
   * @return The donationReceived.
   */
  @Override
  public IdShopItemStatusDonationReceived getDonationReceived() {
    if (statusCase_ == 4) {
       return (IdShopItemStatusDonationReceived) status_;
    }
    return IdShopItemStatusDonationReceived.getDefaultInstance();
  }
  /**
   * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
   */
  private void setDonationReceived(IdShopItemStatusDonationReceived value) {
    value.getClass();
  status_ = value;
    statusCase_ = 4;
  }
  /**
   * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
   */
  private void mergeDonationReceived(IdShopItemStatusDonationReceived value) {
    value.getClass();
  if (statusCase_ == 4
        && status_ != IdShopItemStatusDonationReceived.getDefaultInstance()) {
      status_ = IdShopItemStatusDonationReceived.newBuilder((IdShopItemStatusDonationReceived) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 4;
  }
  /**
   * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
   */
  private void clearDonationReceived() {
    if (statusCase_ == 4) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int CLAIM_IN_PROGRESS_FIELD_NUMBER = 5;
  /**
   * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
   * @return Whether the claimInProgress field is set.
   */
  @Override
  public boolean hasClaimInProgress() {
    return statusCase_ == 5;
  }
  /**
   * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
   * @return The claimInProgress.
   */
  @Override
  public IdShopItemStatusClaimInProgress getClaimInProgress() {
    if (statusCase_ == 5) {
       return (IdShopItemStatusClaimInProgress) status_;
    }
    return IdShopItemStatusClaimInProgress.getDefaultInstance();
  }
  /**
   * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
   */
  private void setClaimInProgress(IdShopItemStatusClaimInProgress value) {
    value.getClass();
  status_ = value;
    statusCase_ = 5;
  }
  /**
   * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
   */
  private void mergeClaimInProgress(IdShopItemStatusClaimInProgress value) {
    value.getClass();
  if (statusCase_ == 5
        && status_ != IdShopItemStatusClaimInProgress.getDefaultInstance()) {
      status_ = IdShopItemStatusClaimInProgress.newBuilder((IdShopItemStatusClaimInProgress) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 5;
  }
  /**
   * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
   */
  private void clearClaimInProgress() {
    if (statusCase_ == 5) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static IdShopItemStatus parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatus parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdShopItemStatus prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code IdShopItemStatus}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        IdShopItemStatus, Builder> implements
      // @@protoc_insertion_point(builder_implements:IdShopItemStatus)
      IdShopItemStatusOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @Override
    public StatusCase getStatusCase() {
      return instance.getStatusCase();
    }

    public Builder clearStatus() {
      copyOnWrite();
      instance.clearStatus();
      return this;
    }


    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     * @return Whether the available field is set.
     */
    @Override
    public boolean hasAvailable() {
      return instance.hasAvailable();
    }
    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     * @return The available.
     */
    @Override
    public IdShopItemStatusAvailable getAvailable() {
      return instance.getAvailable();
    }
    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     */
    public Builder setAvailable(IdShopItemStatusAvailable value) {
      copyOnWrite();
      instance.setAvailable(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     */
    public Builder setAvailable(
        IdShopItemStatusAvailable.Builder builderForValue) {
      copyOnWrite();
      instance.setAvailable(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     */
    public Builder mergeAvailable(IdShopItemStatusAvailable value) {
      copyOnWrite();
      instance.mergeAvailable(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusAvailable available = 1;</code>
     */
    public Builder clearAvailable() {
      copyOnWrite();
      instance.clearAvailable();
      return this;
    }

    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     * @return Whether the donationAccepted field is set.
     */
    @Override
    public boolean hasDonationAccepted() {
      return instance.hasDonationAccepted();
    }
    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     * @return The donationAccepted.
     */
    @Override
    public IdShopItemStatusDonationAccepted getDonationAccepted() {
      return instance.getDonationAccepted();
    }
    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     */
    public Builder setDonationAccepted(IdShopItemStatusDonationAccepted value) {
      copyOnWrite();
      instance.setDonationAccepted(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     */
    public Builder setDonationAccepted(
        IdShopItemStatusDonationAccepted.Builder builderForValue) {
      copyOnWrite();
      instance.setDonationAccepted(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     */
    public Builder mergeDonationAccepted(IdShopItemStatusDonationAccepted value) {
      copyOnWrite();
      instance.mergeDonationAccepted(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationAccepted donation_accepted = 2;</code>
     */
    public Builder clearDonationAccepted() {
      copyOnWrite();
      instance.clearDonationAccepted();
      return this;
    }

    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     * @return Whether the donationSent field is set.
     */
    @Override
    public boolean hasDonationSent() {
      return instance.hasDonationSent();
    }
    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     * @return The donationSent.
     */
    @Override
    public IdShopItemStatusDonationSent getDonationSent() {
      return instance.getDonationSent();
    }
    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     */
    public Builder setDonationSent(IdShopItemStatusDonationSent value) {
      copyOnWrite();
      instance.setDonationSent(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     */
    public Builder setDonationSent(
        IdShopItemStatusDonationSent.Builder builderForValue) {
      copyOnWrite();
      instance.setDonationSent(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     */
    public Builder mergeDonationSent(IdShopItemStatusDonationSent value) {
      copyOnWrite();
      instance.mergeDonationSent(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationSent donation_sent = 3;</code>
     */
    public Builder clearDonationSent() {
      copyOnWrite();
      instance.clearDonationSent();
      return this;
    }

    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     * @return Whether the donationReceived field is set.
     */
    @Override
    public boolean hasDonationReceived() {
      return instance.hasDonationReceived();
    }
    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     * @return The donationReceived.
     */
    @Override
    public IdShopItemStatusDonationReceived getDonationReceived() {
      return instance.getDonationReceived();
    }
    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     */
    public Builder setDonationReceived(IdShopItemStatusDonationReceived value) {
      copyOnWrite();
      instance.setDonationReceived(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     */
    public Builder setDonationReceived(
        IdShopItemStatusDonationReceived.Builder builderForValue) {
      copyOnWrite();
      instance.setDonationReceived(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     */
    public Builder mergeDonationReceived(IdShopItemStatusDonationReceived value) {
      copyOnWrite();
      instance.mergeDonationReceived(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusDonationReceived donation_received = 4;</code>
     */
    public Builder clearDonationReceived() {
      copyOnWrite();
      instance.clearDonationReceived();
      return this;
    }

    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     * @return Whether the claimInProgress field is set.
     */
    @Override
    public boolean hasClaimInProgress() {
      return instance.hasClaimInProgress();
    }
    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     * @return The claimInProgress.
     */
    @Override
    public IdShopItemStatusClaimInProgress getClaimInProgress() {
      return instance.getClaimInProgress();
    }
    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     */
    public Builder setClaimInProgress(IdShopItemStatusClaimInProgress value) {
      copyOnWrite();
      instance.setClaimInProgress(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     */
    public Builder setClaimInProgress(
        IdShopItemStatusClaimInProgress.Builder builderForValue) {
      copyOnWrite();
      instance.setClaimInProgress(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     */
    public Builder mergeClaimInProgress(IdShopItemStatusClaimInProgress value) {
      copyOnWrite();
      instance.mergeClaimInProgress(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatusClaimInProgress claim_in_progress = 5;</code>
     */
    public Builder clearClaimInProgress() {
      copyOnWrite();
      instance.clearClaimInProgress();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:IdShopItemStatus)
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new IdShopItemStatus();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "status_",
            "statusCase_",
            IdShopItemStatusAvailable.class,
            IdShopItemStatusDonationAccepted.class,
            IdShopItemStatusDonationSent.class,
            IdShopItemStatusDonationReceived.class,
            IdShopItemStatusClaimInProgress.class,
          };
          String info =
              "\u0000\u0005\u0001\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001<\u0000\u0002<" +
              "\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<IdShopItemStatus> parser = PARSER;
        if (parser == null) {
          synchronized (IdShopItemStatus.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdShopItemStatus>(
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


  // @@protoc_insertion_point(class_scope:IdShopItemStatus)
  private static final IdShopItemStatus DEFAULT_INSTANCE;
  static {
    IdShopItemStatus defaultInstance = new IdShopItemStatus();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdShopItemStatus.class, defaultInstance);
  }

  public static IdShopItemStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdShopItemStatus> PARSER;

  public static com.google.protobuf.Parser<IdShopItemStatus> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
