/*
 * Read-only accessors for a notification: three Timestamp fields, then a series of payload
 * messages, and a case getter. Each message field has a has-method because protobuf tracks
 * presence for message fields, and its getter returns the type's default instance rather than null
 * when the field is unset. Callers should test presence before reading.
 */
package com.sellerex.websocket.proxy.protocol.notifications;

public interface NotificationMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * Timestamp stores seconds and nanos since the Unix epoch, so an unset field reads as the epoch
   * itself. hasExpiration is the only way to tell an unset value from one set to the epoch.
   */
  boolean hasExpiration();
  com.google.protobuf.Timestamp getExpiration();

  boolean hasNotBefore();
  com.google.protobuf.Timestamp getNotBefore();

  boolean hasIssuedAt();
  com.google.protobuf.Timestamp getIssuedAt();

  /**
   * Payload accessors from here to the end draw on the promotion, system, friends, store and
   * invitetoplay packages.
   */
  boolean hasAddIngameFriends();
  com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends getAddIngameFriends();

  boolean hasCustom();
  com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom getCustom();

  boolean hasPing();
  com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing getPing();

  boolean hasFriendRequestsPending();
  com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending getFriendRequestsPending();

  boolean hasFriendRequestCreated();
  com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated getFriendRequestCreated();

  boolean hasFriendRequestRejected();
  com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected getFriendRequestRejected();

  boolean hasFriendRequestCancelled();
  com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled getFriendRequestCancelled();

  boolean hasFriendRequestAccepted();
  com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted getFriendRequestAccepted();

  boolean hasFriendRemoved();
  com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved getFriendRemoved();

  boolean hasPromotion();
  com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion getPromotion();

  boolean hasPurchasesReceived();
  com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived getPurchasesReceived();

  boolean hasDonationReceived();
  com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived getDonationReceived();

  boolean hasDonationAccepted();
  com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted getDonationAccepted();

  boolean hasDonationRejected();
  com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected getDonationRejected();

  boolean hasInviteToPlayReceived();
  com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived getInviteToPlayReceived();

  boolean hasInviteToPlayRejected();
  com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected getInviteToPlayRejected();

  /**
   * Protobuf generates a Case enum and this getter for a oneof, so at most one field in the kind
   * group is set at a time. Setting one clears the others, and the not-set value is returned when
   * none is present.
   */
  public com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.KindCase getKindCase();
}
