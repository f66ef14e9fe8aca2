package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view of a shop item status with five alternatives, each with its own has and get pair.
 */
public interface IdShopItemStatusOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * @return Whether the available field is set.
   */
  boolean hasAvailable();
  /**
   * @return The available.
   */
  IdShopItemStatusAvailable getAvailable();

  /**
   * @return Whether the claimInProgress field is set.
   */
  boolean hasClaimInProgress();
  /**
   * @return The claimInProgress.
   */
  IdShopItemStatusClaimInProgress getClaimInProgress();

  /**
   * @return Whether the donationAccepted field is set.
   */
  boolean hasDonationAccepted();
  /**
   * @return The donationAccepted.
   */
  IdShopItemStatusDonationAccepted getDonationAccepted();

  /**
   * @return Whether the donationReceived field is set.
   */
  boolean hasDonationReceived();
  /**
   * @return The donationReceived.
   */
  IdShopItemStatusDonationReceived getDonationReceived();

  /**
   * @return Whether the donationSent field is set.
   */
  boolean hasDonationSent();
  /**
   * @return The donationSent.
   */
  IdShopItemStatusDonationSent getDonationSent();

  /**
   * Tells which alternative the status holds, so callers can branch on it instead of testing each
   * has method.
   */
  public IdShopItemStatus.StatusCase getStatusCase();
}
