package com.sellerex.websocket.proxy.protocol.notifications;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationAddIngameFriends;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived;
import com.sellerex.websocket.proxy.protocol.notifications.system.NotificationPing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationMessage extends
        GeneratedMessageLite<NotificationMessage, NotificationMessage.Builder> implements
        NotificationMessageOrBuilder {
    private int kindCase_ = 0;
    private Object kind_;
    private Timestamp issuedAt_;
    private Timestamp expiration_;
    private Timestamp notBefore_;

    private NotificationMessage() {
    }

    public enum KindCase {
        ADD_INGAME_FRIENDS(10),
        FRIEND_REQUESTS_PENDING(11),
        PROMOTION(12),
        FRIEND_REQUEST_CREATED(13),
        FRIEND_REQUEST_ACCEPTED(14),
        FRIEND_REQUEST_REJECTED(15),
        FRIEND_REQUEST_CANCELLED(16),
        FRIEND_REMOVED(17),
        INVITE_TO_PLAY_RECEIVED(18),
        INVITE_TO_PLAY_REJECTED(19),
        PURCHASES_RECEIVED(20),
        DONATION_ACCEPTED(21),
        DONATION_REJECTED(22),
        DONATION_RECEIVED(23),
        CUSTOM(24),
        PING(100),
        KIND_NOT_SET(0);
        private final int value;

        KindCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static KindCase valueOf(int value) {
            return forNumber(value);
        }

        public static KindCase forNumber(int value) {
            switch (value) {
                case 10:
                    return ADD_INGAME_FRIENDS;
                case 11:
                    return FRIEND_REQUESTS_PENDING;
                case 12:
                    return PROMOTION;
                case 13:
                    return FRIEND_REQUEST_CREATED;
                case 14:
                    return FRIEND_REQUEST_ACCEPTED;
                case 15:
                    return FRIEND_REQUEST_REJECTED;
                case 16:
                    return FRIEND_REQUEST_CANCELLED;
                case 17:
                    return FRIEND_REMOVED;
                case 18:
                    return INVITE_TO_PLAY_RECEIVED;
                case 19:
                    return INVITE_TO_PLAY_REJECTED;
                case 20:
                    return PURCHASES_RECEIVED;
                case 21:
                    return DONATION_ACCEPTED;
                case 22:
                    return DONATION_REJECTED;
                case 23:
                    return DONATION_RECEIVED;
                case 24:
                    return CUSTOM;
                case 100:
                    return PING;
                case 0:
                    return KIND_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    @Override
    public KindCase getKindCase() {
        return KindCase.forNumber(kindCase_);
    }

    private void clearKind() {
        kindCase_ = 0;
        kind_ = null;
    }

    public static final int ISSUED_AT_FIELD_NUMBER = 1;

    @Override
    public boolean hasIssuedAt() {
        return issuedAt_ != null;
    }

    @Override
    public Timestamp getIssuedAt() {
        return issuedAt_ == null ? Timestamp.getDefaultInstance() : issuedAt_;
    }

    private void setIssuedAt(Timestamp value) {
        value.getClass();
        issuedAt_ = value;
    }

    private void mergeIssuedAt(Timestamp value) {
        value.getClass();
        if (issuedAt_ != null &&
                issuedAt_ != Timestamp.getDefaultInstance()) {
            issuedAt_
                    = Timestamp.newBuilder(issuedAt_).mergeFrom(value).buildPartial();
        } else {
            issuedAt_ = value;
        }
    }

    private void clearIssuedAt() {
        issuedAt_ = null;
    }

    public static final int EXPIRATION_FIELD_NUMBER = 2;

    @Override
    public boolean hasExpiration() {
        return expiration_ != null;
    }

    @Override
    public Timestamp getExpiration() {
        return expiration_ == null ? Timestamp.getDefaultInstance() : expiration_;
    }

    private void setExpiration(Timestamp value) {
        value.getClass();
        expiration_ = value;
    }

    private void mergeExpiration(Timestamp value) {
        value.getClass();
        if (expiration_ != null &&
                expiration_ != Timestamp.getDefaultInstance()) {
            expiration_
                    = Timestamp.newBuilder(expiration_).mergeFrom(value).buildPartial();
        } else {
            expiration_ = value;
        }
    }

    private void clearExpiration() {
        expiration_ = null;
    }

    public static final int NOT_BEFORE_FIELD_NUMBER = 3;

    @Override
    public boolean hasNotBefore() {
        return notBefore_ != null;
    }

    @Override
    public Timestamp getNotBefore() {
        return notBefore_ == null ? Timestamp.getDefaultInstance() : notBefore_;
    }

    private void setNotBefore(Timestamp value) {
        value.getClass();
        notBefore_ = value;
    }

    private void mergeNotBefore(Timestamp value) {
        value.getClass();
        if (notBefore_ != null &&
                notBefore_ != Timestamp.getDefaultInstance()) {
            notBefore_
                    = Timestamp.newBuilder(notBefore_).mergeFrom(value).buildPartial();
        } else {
            notBefore_ = value;
        }
    }

    private void clearNotBefore() {
        notBefore_ = null;
    }

    public static final int ADD_INGAME_FRIENDS_FIELD_NUMBER = 10;

    @Override
    public boolean hasAddIngameFriends() {
        return kindCase_ == 10;
    }

    @Override
    public NotificationAddIngameFriends getAddIngameFriends() {
        if (kindCase_ == 10) {
            return (NotificationAddIngameFriends) kind_;
        }
        return NotificationAddIngameFriends.getDefaultInstance();
    }

    private void setAddIngameFriends(NotificationAddIngameFriends value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 10;
    }

    private void mergeAddIngameFriends(NotificationAddIngameFriends value) {
        value.getClass();
        if (kindCase_ == 10 &&
                kind_ != NotificationAddIngameFriends.getDefaultInstance()) {
            kind_ = NotificationAddIngameFriends.newBuilder((NotificationAddIngameFriends) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 10;
    }

    private void clearAddIngameFriends() {
        if (kindCase_ == 10) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REQUESTS_PENDING_FIELD_NUMBER = 11;

    @Override
    public boolean hasFriendRequestsPending() {
        return kindCase_ == 11;
    }

    @Override
    public NotificationFriendRequestsPending getFriendRequestsPending() {
        if (kindCase_ == 11) {
            return (NotificationFriendRequestsPending) kind_;
        }
        return NotificationFriendRequestsPending.getDefaultInstance();
    }

    private void setFriendRequestsPending(NotificationFriendRequestsPending value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 11;
    }

    private void mergeFriendRequestsPending(NotificationFriendRequestsPending value) {
        value.getClass();
        if (kindCase_ == 11 &&
                kind_ != NotificationFriendRequestsPending.getDefaultInstance()) {
            kind_ = NotificationFriendRequestsPending.newBuilder((NotificationFriendRequestsPending) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 11;
    }

    private void clearFriendRequestsPending() {
        if (kindCase_ == 11) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int PROMOTION_FIELD_NUMBER = 12;

    @Override
    public boolean hasPromotion() {
        return kindCase_ == 12;
    }

    @Override
    public NotificationPromotion getPromotion() {
        if (kindCase_ == 12) {
            return (NotificationPromotion) kind_;
        }
        return NotificationPromotion.getDefaultInstance();
    }

    private void setPromotion(NotificationPromotion value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 12;
    }

    private void mergePromotion(NotificationPromotion value) {
        value.getClass();
        if (kindCase_ == 12 &&
                kind_ != NotificationPromotion.getDefaultInstance()) {
            kind_ = NotificationPromotion.newBuilder((NotificationPromotion) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 12;
    }

    private void clearPromotion() {
        if (kindCase_ == 12) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REQUEST_CREATED_FIELD_NUMBER = 13;

    @Override
    public boolean hasFriendRequestCreated() {
        return kindCase_ == 13;
    }

    @Override
    public NotificationFriendRequestCreated getFriendRequestCreated() {
        if (kindCase_ == 13) {
            return (NotificationFriendRequestCreated) kind_;
        }
        return NotificationFriendRequestCreated.getDefaultInstance();
    }

    private void setFriendRequestCreated(NotificationFriendRequestCreated value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 13;
    }

    private void mergeFriendRequestCreated(NotificationFriendRequestCreated value) {
        value.getClass();
        if (kindCase_ == 13 &&
                kind_ != NotificationFriendRequestCreated.getDefaultInstance()) {
            kind_ = NotificationFriendRequestCreated.newBuilder((NotificationFriendRequestCreated) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 13;
    }

    private void clearFriendRequestCreated() {
        if (kindCase_ == 13) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REQUEST_ACCEPTED_FIELD_NUMBER = 14;

    @Override
    public boolean hasFriendRequestAccepted() {
        return kindCase_ == 14;
    }

    @Override
    public NotificationFriendRequestAccepted getFriendRequestAccepted() {
        if (kindCase_ == 14) {
            return (NotificationFriendRequestAccepted) kind_;
        }
        return NotificationFriendRequestAccepted.getDefaultInstance();
    }

    private void setFriendRequestAccepted(NotificationFriendRequestAccepted value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 14;
    }

    private void mergeFriendRequestAccepted(NotificationFriendRequestAccepted value) {
        value.getClass();
        if (kindCase_ == 14 &&
                kind_ != NotificationFriendRequestAccepted.getDefaultInstance()) {
            kind_ = NotificationFriendRequestAccepted.newBuilder((NotificationFriendRequestAccepted) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 14;
    }

    private void clearFriendRequestAccepted() {
        if (kindCase_ == 14) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REQUEST_REJECTED_FIELD_NUMBER = 15;

    @Override
    public boolean hasFriendRequestRejected() {
        return kindCase_ == 15;
    }

    @Override
    public NotificationFriendRequestRejected getFriendRequestRejected() {
        if (kindCase_ == 15) {
            return (NotificationFriendRequestRejected) kind_;
        }
        return NotificationFriendRequestRejected.getDefaultInstance();
    }

    private void setFriendRequestRejected(NotificationFriendRequestRejected value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 15;
    }

    private void mergeFriendRequestRejected(NotificationFriendRequestRejected value) {
        value.getClass();
        if (kindCase_ == 15 &&
                kind_ != NotificationFriendRequestRejected.getDefaultInstance()) {
            kind_ = NotificationFriendRequestRejected.newBuilder((NotificationFriendRequestRejected) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 15;
    }

    private void clearFriendRequestRejected() {
        if (kindCase_ == 15) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REQUEST_CANCELLED_FIELD_NUMBER = 16;

    @Override
    public boolean hasFriendRequestCancelled() {
        return kindCase_ == 16;
    }

    @Override
    public NotificationFriendRequestCancelled getFriendRequestCancelled() {
        if (kindCase_ == 16) {
            return (NotificationFriendRequestCancelled) kind_;
        }
        return NotificationFriendRequestCancelled.getDefaultInstance();
    }

    private void setFriendRequestCancelled(NotificationFriendRequestCancelled value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 16;
    }

    private void mergeFriendRequestCancelled(NotificationFriendRequestCancelled value) {
        value.getClass();
        if (kindCase_ == 16 &&
                kind_ != NotificationFriendRequestCancelled.getDefaultInstance()) {
            kind_ = NotificationFriendRequestCancelled.newBuilder((NotificationFriendRequestCancelled) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 16;
    }

    private void clearFriendRequestCancelled() {
        if (kindCase_ == 16) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int FRIEND_REMOVED_FIELD_NUMBER = 17;

    @Override
    public boolean hasFriendRemoved() {
        return kindCase_ == 17;
    }

    @Override
    public NotificationFriendRemoved getFriendRemoved() {
        if (kindCase_ == 17) {
            return (NotificationFriendRemoved) kind_;
        }
        return NotificationFriendRemoved.getDefaultInstance();
    }

    private void setFriendRemoved(NotificationFriendRemoved value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 17;
    }

    private void mergeFriendRemoved(NotificationFriendRemoved value) {
        value.getClass();
        if (kindCase_ == 17 &&
                kind_ != NotificationFriendRemoved.getDefaultInstance()) {
            kind_ = NotificationFriendRemoved.newBuilder((NotificationFriendRemoved) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 17;
    }

    private void clearFriendRemoved() {
        if (kindCase_ == 17) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int INVITE_TO_PLAY_RECEIVED_FIELD_NUMBER = 18;

    @Override
    public boolean hasInviteToPlayReceived() {
        return kindCase_ == 18;
    }

    @Override
    public NotificationInviteToPlayReceived getInviteToPlayReceived() {
        if (kindCase_ == 18) {
            return (NotificationInviteToPlayReceived) kind_;
        }
        return NotificationInviteToPlayReceived.getDefaultInstance();
    }

    private void setInviteToPlayReceived(NotificationInviteToPlayReceived value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 18;
    }

    private void mergeInviteToPlayReceived(NotificationInviteToPlayReceived value) {
        value.getClass();
        if (kindCase_ == 18 &&
                kind_ != NotificationInviteToPlayReceived.getDefaultInstance()) {
            kind_ = NotificationInviteToPlayReceived.newBuilder((NotificationInviteToPlayReceived) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 18;
    }

    private void clearInviteToPlayReceived() {
        if (kindCase_ == 18) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int INVITE_TO_PLAY_REJECTED_FIELD_NUMBER = 19;

    @Override
    public boolean hasInviteToPlayRejected() {
        return kindCase_ == 19;
    }

    @Override
    public NotificationInviteToPlayRejected getInviteToPlayRejected() {
        if (kindCase_ == 19) {
            return (NotificationInviteToPlayRejected) kind_;
        }
        return NotificationInviteToPlayRejected.getDefaultInstance();
    }

    private void setInviteToPlayRejected(NotificationInviteToPlayRejected value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 19;
    }

    private void mergeInviteToPlayRejected(NotificationInviteToPlayRejected value) {
        value.getClass();
        if (kindCase_ == 19 &&
                kind_ != NotificationInviteToPlayRejected.getDefaultInstance()) {
            kind_ = NotificationInviteToPlayRejected.newBuilder((NotificationInviteToPlayRejected) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 19;
    }

    private void clearInviteToPlayRejected() {
        if (kindCase_ == 19) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int PURCHASES_RECEIVED_FIELD_NUMBER = 20;

    @Override
    public boolean hasPurchasesReceived() {
        return kindCase_ == 20;
    }

    @Override
    public NotificationPurchasesReceived getPurchasesReceived() {
        if (kindCase_ == 20) {
            return (NotificationPurchasesReceived) kind_;
        }
        return NotificationPurchasesReceived.getDefaultInstance();
    }

    private void setPurchasesReceived(NotificationPurchasesReceived value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 20;
    }

    private void mergePurchasesReceived(NotificationPurchasesReceived value) {
        value.getClass();
        if (kindCase_ == 20 &&
                kind_ != NotificationPurchasesReceived.getDefaultInstance()) {
            kind_ = NotificationPurchasesReceived.newBuilder((NotificationPurchasesReceived) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 20;
    }

    private void clearPurchasesReceived() {
        if (kindCase_ == 20) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int DONATION_ACCEPTED_FIELD_NUMBER = 21;

    @Override
    public boolean hasDonationAccepted() {
        return kindCase_ == 21;
    }

    @Override
    public NotificationDonationAccepted getDonationAccepted() {
        if (kindCase_ == 21) {
            return (NotificationDonationAccepted) kind_;
        }
        return NotificationDonationAccepted.getDefaultInstance();
    }

    private void setDonationAccepted(NotificationDonationAccepted value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 21;
    }

    private void mergeDonationAccepted(NotificationDonationAccepted value) {
        value.getClass();
        if (kindCase_ == 21 &&
                kind_ != NotificationDonationAccepted.getDefaultInstance()) {
            kind_ = NotificationDonationAccepted.newBuilder((NotificationDonationAccepted) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 21;
    }

    private void clearDonationAccepted() {
        if (kindCase_ == 21) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int DONATION_REJECTED_FIELD_NUMBER = 22;

    @Override
    public boolean hasDonationRejected() {
        return kindCase_ == 22;
    }

    @Override
    public NotificationDonationRejected getDonationRejected() {
        if (kindCase_ == 22) {
            return (NotificationDonationRejected) kind_;
        }
        return NotificationDonationRejected.getDefaultInstance();
    }

    private void setDonationRejected(NotificationDonationRejected value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 22;
    }

    private void mergeDonationRejected(NotificationDonationRejected value) {
        value.getClass();
        if (kindCase_ == 22 &&
                kind_ != NotificationDonationRejected.getDefaultInstance()) {
            kind_ = NotificationDonationRejected.newBuilder((NotificationDonationRejected) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 22;
    }

    private void clearDonationRejected() {
        if (kindCase_ == 22) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int DONATION_RECEIVED_FIELD_NUMBER = 23;

    @Override
    public boolean hasDonationReceived() {
        return kindCase_ == 23;
    }

    @Override
    public NotificationDonationReceived getDonationReceived() {
        if (kindCase_ == 23) {
            return (NotificationDonationReceived) kind_;
        }
        return NotificationDonationReceived.getDefaultInstance();
    }

    private void setDonationReceived(NotificationDonationReceived value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 23;
    }

    private void mergeDonationReceived(NotificationDonationReceived value) {
        value.getClass();
        if (kindCase_ == 23 &&
                kind_ != NotificationDonationReceived.getDefaultInstance()) {
            kind_ = NotificationDonationReceived.newBuilder((NotificationDonationReceived) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 23;
    }

    private void clearDonationReceived() {
        if (kindCase_ == 23) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int CUSTOM_FIELD_NUMBER = 24;

    @Override
    public boolean hasCustom() {
        return kindCase_ == 24;
    }

    @Override
    public NotificationCustom getCustom() {
        if (kindCase_ == 24) {
            return (NotificationCustom) kind_;
        }
        return NotificationCustom.getDefaultInstance();
    }

    private void setCustom(NotificationCustom value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 24;
    }

    private void mergeCustom(NotificationCustom value) {
        value.getClass();
        if (kindCase_ == 24 &&
                kind_ != NotificationCustom.getDefaultInstance()) {
            kind_ = NotificationCustom.newBuilder((NotificationCustom) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 24;
    }

    private void clearCustom() {
        if (kindCase_ == 24) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int PING_FIELD_NUMBER = 100;

    @Override
    public boolean hasPing() {
        return kindCase_ == 100;
    }

    @Override
    public NotificationPing getPing() {
        if (kindCase_ == 100) {
            return (NotificationPing) kind_;
        }
        return NotificationPing.getDefaultInstance();
    }

    private void setPing(NotificationPing value) {
        value.getClass();
        kind_ = value;
        kindCase_ = 100;
    }

    private void mergePing(NotificationPing value) {
        value.getClass();
        if (kindCase_ == 100 &&
                kind_ != NotificationPing.getDefaultInstance()) {
            kind_ = NotificationPing.newBuilder((NotificationPing) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 100;
    }

    private void clearPing() {
        if (kindCase_ == 100) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static NotificationMessage parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(InputStream input) throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseFrom(CodedInputStream input) throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NotificationMessage, Builder> implements
            NotificationMessageOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public KindCase getKindCase() {
            return instance.getKindCase();
        }

        public Builder clearKind() {
            copyOnWrite();
            instance.clearKind();
            return this;
        }


        @Override
        public boolean hasIssuedAt() {
            return instance.hasIssuedAt();
        }

        @Override
        public Timestamp getIssuedAt() {
            return instance.getIssuedAt();
        }

        public Builder setIssuedAt(Timestamp value) {
            copyOnWrite();
            instance.setIssuedAt(value);
            return this;
        }

        public Builder setIssuedAt(
                Timestamp.Builder builderForValue) {
            copyOnWrite();
            instance.setIssuedAt(builderForValue.build());
            return this;
        }

        public Builder mergeIssuedAt(Timestamp value) {
            copyOnWrite();
            instance.mergeIssuedAt(value);
            return this;
        }

        public Builder clearIssuedAt() {
            copyOnWrite();
            instance.clearIssuedAt();
            return this;
        }

        @Override
        public boolean hasExpiration() {
            return instance.hasExpiration();
        }

        @Override
        public Timestamp getExpiration() {
            return instance.getExpiration();
        }

        public Builder setExpiration(Timestamp value) {
            copyOnWrite();
            instance.setExpiration(value);
            return this;
        }

        public Builder setExpiration(
                Timestamp.Builder builderForValue) {
            copyOnWrite();
            instance.setExpiration(builderForValue.build());
            return this;
        }

        public Builder mergeExpiration(Timestamp value) {
            copyOnWrite();
            instance.mergeExpiration(value);
            return this;
        }

        public Builder clearExpiration() {
            copyOnWrite();
            instance.clearExpiration();
            return this;
        }

        @Override
        public boolean hasNotBefore() {
            return instance.hasNotBefore();
        }

        @Override
        public Timestamp getNotBefore() {
            return instance.getNotBefore();
        }

        public Builder setNotBefore(Timestamp value) {
            copyOnWrite();
            instance.setNotBefore(value);
            return this;
        }

        public Builder setNotBefore(
                Timestamp.Builder builderForValue) {
            copyOnWrite();
            instance.setNotBefore(builderForValue.build());
            return this;
        }

        public Builder mergeNotBefore(Timestamp value) {
            copyOnWrite();
            instance.mergeNotBefore(value);
            return this;
        }

        public Builder clearNotBefore() {
            copyOnWrite();
            instance.clearNotBefore();
            return this;
        }

        @Override
        public boolean hasAddIngameFriends() {
            return instance.hasAddIngameFriends();
        }

        @Override
        public NotificationAddIngameFriends getAddIngameFriends() {
            return instance.getAddIngameFriends();
        }

        public Builder setAddIngameFriends(NotificationAddIngameFriends value) {
            copyOnWrite();
            instance.setAddIngameFriends(value);
            return this;
        }

        public Builder setAddIngameFriends(
                NotificationAddIngameFriends.Builder builderForValue) {
            copyOnWrite();
            instance.setAddIngameFriends(builderForValue.build());
            return this;
        }

        public Builder mergeAddIngameFriends(NotificationAddIngameFriends value) {
            copyOnWrite();
            instance.mergeAddIngameFriends(value);
            return this;
        }

        public Builder clearAddIngameFriends() {
            copyOnWrite();
            instance.clearAddIngameFriends();
            return this;
        }

        @Override
        public boolean hasFriendRequestsPending() {
            return instance.hasFriendRequestsPending();
        }

        @Override
        public NotificationFriendRequestsPending getFriendRequestsPending() {
            return instance.getFriendRequestsPending();
        }

        public Builder setFriendRequestsPending(NotificationFriendRequestsPending value) {
            copyOnWrite();
            instance.setFriendRequestsPending(value);
            return this;
        }

        public Builder setFriendRequestsPending(
                NotificationFriendRequestsPending.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRequestsPending(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRequestsPending(NotificationFriendRequestsPending value) {
            copyOnWrite();
            instance.mergeFriendRequestsPending(value);
            return this;
        }

        public Builder clearFriendRequestsPending() {
            copyOnWrite();
            instance.clearFriendRequestsPending();
            return this;
        }

        @Override
        public boolean hasPromotion() {
            return instance.hasPromotion();
        }

        @Override
        public NotificationPromotion getPromotion() {
            return instance.getPromotion();
        }

        public Builder setPromotion(NotificationPromotion value) {
            copyOnWrite();
            instance.setPromotion(value);
            return this;
        }

        public Builder setPromotion(
                NotificationPromotion.Builder builderForValue) {
            copyOnWrite();
            instance.setPromotion(builderForValue.build());
            return this;
        }

        public Builder mergePromotion(NotificationPromotion value) {
            copyOnWrite();
            instance.mergePromotion(value);
            return this;
        }

        public Builder clearPromotion() {
            copyOnWrite();
            instance.clearPromotion();
            return this;
        }

        @Override
        public boolean hasFriendRequestCreated() {
            return instance.hasFriendRequestCreated();
        }

        @Override
        public NotificationFriendRequestCreated getFriendRequestCreated() {
            return instance.getFriendRequestCreated();
        }

        public Builder setFriendRequestCreated(NotificationFriendRequestCreated value) {
            copyOnWrite();
            instance.setFriendRequestCreated(value);
            return this;
        }

        public Builder setFriendRequestCreated(
                NotificationFriendRequestCreated.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRequestCreated(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRequestCreated(NotificationFriendRequestCreated value) {
            copyOnWrite();
            instance.mergeFriendRequestCreated(value);
            return this;
        }

        public Builder clearFriendRequestCreated() {
            copyOnWrite();
            instance.clearFriendRequestCreated();
            return this;
        }

        @Override
        public boolean hasFriendRequestAccepted() {
            return instance.hasFriendRequestAccepted();
        }

        @Override
        public NotificationFriendRequestAccepted getFriendRequestAccepted() {
            return instance.getFriendRequestAccepted();
        }

        public Builder setFriendRequestAccepted(NotificationFriendRequestAccepted value) {
            copyOnWrite();
            instance.setFriendRequestAccepted(value);
            return this;
        }

        public Builder setFriendRequestAccepted(
                NotificationFriendRequestAccepted.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRequestAccepted(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRequestAccepted(NotificationFriendRequestAccepted value) {
            copyOnWrite();
            instance.mergeFriendRequestAccepted(value);
            return this;
        }

        public Builder clearFriendRequestAccepted() {
            copyOnWrite();
            instance.clearFriendRequestAccepted();
            return this;
        }

        @Override
        public boolean hasFriendRequestRejected() {
            return instance.hasFriendRequestRejected();
        }

        @Override
        public NotificationFriendRequestRejected getFriendRequestRejected() {
            return instance.getFriendRequestRejected();
        }

        public Builder setFriendRequestRejected(NotificationFriendRequestRejected value) {
            copyOnWrite();
            instance.setFriendRequestRejected(value);
            return this;
        }

        public Builder setFriendRequestRejected(
                NotificationFriendRequestRejected.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRequestRejected(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRequestRejected(NotificationFriendRequestRejected value) {
            copyOnWrite();
            instance.mergeFriendRequestRejected(value);
            return this;
        }

        public Builder clearFriendRequestRejected() {
            copyOnWrite();
            instance.clearFriendRequestRejected();
            return this;
        }

        @Override
        public boolean hasFriendRequestCancelled() {
            return instance.hasFriendRequestCancelled();
        }

        @Override
        public NotificationFriendRequestCancelled getFriendRequestCancelled() {
            return instance.getFriendRequestCancelled();
        }

        public Builder setFriendRequestCancelled(NotificationFriendRequestCancelled value) {
            copyOnWrite();
            instance.setFriendRequestCancelled(value);
            return this;
        }

        public Builder setFriendRequestCancelled(
                NotificationFriendRequestCancelled.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRequestCancelled(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRequestCancelled(NotificationFriendRequestCancelled value) {
            copyOnWrite();
            instance.mergeFriendRequestCancelled(value);
            return this;
        }

        public Builder clearFriendRequestCancelled() {
            copyOnWrite();
            instance.clearFriendRequestCancelled();
            return this;
        }

        @Override
        public boolean hasFriendRemoved() {
            return instance.hasFriendRemoved();
        }

        @Override
        public NotificationFriendRemoved getFriendRemoved() {
            return instance.getFriendRemoved();
        }

        public Builder setFriendRemoved(NotificationFriendRemoved value) {
            copyOnWrite();
            instance.setFriendRemoved(value);
            return this;
        }

        public Builder setFriendRemoved(
                NotificationFriendRemoved.Builder builderForValue) {
            copyOnWrite();
            instance.setFriendRemoved(builderForValue.build());
            return this;
        }

        public Builder mergeFriendRemoved(NotificationFriendRemoved value) {
            copyOnWrite();
            instance.mergeFriendRemoved(value);
            return this;
        }

        public Builder clearFriendRemoved() {
            copyOnWrite();
            instance.clearFriendRemoved();
            return this;
        }

        @Override
        public boolean hasInviteToPlayReceived() {
            return instance.hasInviteToPlayReceived();
        }

        @Override
        public NotificationInviteToPlayReceived getInviteToPlayReceived() {
            return instance.getInviteToPlayReceived();
        }

        public Builder setInviteToPlayReceived(NotificationInviteToPlayReceived value) {
            copyOnWrite();
            instance.setInviteToPlayReceived(value);
            return this;
        }

        public Builder setInviteToPlayReceived(
                NotificationInviteToPlayReceived.Builder builderForValue) {
            copyOnWrite();
            instance.setInviteToPlayReceived(builderForValue.build());
            return this;
        }

        public Builder mergeInviteToPlayReceived(NotificationInviteToPlayReceived value) {
            copyOnWrite();
            instance.mergeInviteToPlayReceived(value);
            return this;
        }

        public Builder clearInviteToPlayReceived() {
            copyOnWrite();
            instance.clearInviteToPlayReceived();
            return this;
        }

        @Override
        public boolean hasInviteToPlayRejected() {
            return instance.hasInviteToPlayRejected();
        }

        @Override
        public NotificationInviteToPlayRejected getInviteToPlayRejected() {
            return instance.getInviteToPlayRejected();
        }

        public Builder setInviteToPlayRejected(NotificationInviteToPlayRejected value) {
            copyOnWrite();
            instance.setInviteToPlayRejected(value);
            return this;
        }

        public Builder setInviteToPlayRejected(
                NotificationInviteToPlayRejected.Builder builderForValue) {
            copyOnWrite();
            instance.setInviteToPlayRejected(builderForValue.build());
            return this;
        }

        public Builder mergeInviteToPlayRejected(NotificationInviteToPlayRejected value) {
            copyOnWrite();
            instance.mergeInviteToPlayRejected(value);
            return this;
        }

        public Builder clearInviteToPlayRejected() {
            copyOnWrite();
            instance.clearInviteToPlayRejected();
            return this;
        }

        @Override
        public boolean hasPurchasesReceived() {
            return instance.hasPurchasesReceived();
        }

        @Override
        public NotificationPurchasesReceived getPurchasesReceived() {
            return instance.getPurchasesReceived();
        }

        public Builder setPurchasesReceived(NotificationPurchasesReceived value) {
            copyOnWrite();
            instance.setPurchasesReceived(value);
            return this;
        }

        public Builder setPurchasesReceived(
                NotificationPurchasesReceived.Builder builderForValue) {
            copyOnWrite();
            instance.setPurchasesReceived(builderForValue.build());
            return this;
        }

        public Builder mergePurchasesReceived(NotificationPurchasesReceived value) {
            copyOnWrite();
            instance.mergePurchasesReceived(value);
            return this;
        }

        public Builder clearPurchasesReceived() {
            copyOnWrite();
            instance.clearPurchasesReceived();
            return this;
        }

        @Override
        public boolean hasDonationAccepted() {
            return instance.hasDonationAccepted();
        }

        @Override
        public NotificationDonationAccepted getDonationAccepted() {
            return instance.getDonationAccepted();
        }

        public Builder setDonationAccepted(NotificationDonationAccepted value) {
            copyOnWrite();
            instance.setDonationAccepted(value);
            return this;
        }

        public Builder setDonationAccepted(
                NotificationDonationAccepted.Builder builderForValue) {
            copyOnWrite();
            instance.setDonationAccepted(builderForValue.build());
            return this;
        }

        public Builder mergeDonationAccepted(NotificationDonationAccepted value) {
            copyOnWrite();
            instance.mergeDonationAccepted(value);
            return this;
        }

        public Builder clearDonationAccepted() {
            copyOnWrite();
            instance.clearDonationAccepted();
            return this;
        }

        @Override
        public boolean hasDonationRejected() {
            return instance.hasDonationRejected();
        }

        @Override
        public NotificationDonationRejected getDonationRejected() {
            return instance.getDonationRejected();
        }

        public Builder setDonationRejected(NotificationDonationRejected value) {
            copyOnWrite();
            instance.setDonationRejected(value);
            return this;
        }

        public Builder setDonationRejected(
                NotificationDonationRejected.Builder builderForValue) {
            copyOnWrite();
            instance.setDonationRejected(builderForValue.build());
            return this;
        }

        public Builder mergeDonationRejected(NotificationDonationRejected value) {
            copyOnWrite();
            instance.mergeDonationRejected(value);
            return this;
        }

        public Builder clearDonationRejected() {
            copyOnWrite();
            instance.clearDonationRejected();
            return this;
        }

        @Override
        public boolean hasDonationReceived() {
            return instance.hasDonationReceived();
        }

        @Override
        public NotificationDonationReceived getDonationReceived() {
            return instance.getDonationReceived();
        }

        public Builder setDonationReceived(NotificationDonationReceived value) {
            copyOnWrite();
            instance.setDonationReceived(value);
            return this;
        }

        public Builder setDonationReceived(
                NotificationDonationReceived.Builder builderForValue) {
            copyOnWrite();
            instance.setDonationReceived(builderForValue.build());
            return this;
        }

        public Builder mergeDonationReceived(NotificationDonationReceived value) {
            copyOnWrite();
            instance.mergeDonationReceived(value);
            return this;
        }

        public Builder clearDonationReceived() {
            copyOnWrite();
            instance.clearDonationReceived();
            return this;
        }

        @Override
        public boolean hasCustom() {
            return instance.hasCustom();
        }

        @Override
        public NotificationCustom getCustom() {
            return instance.getCustom();
        }

        public Builder setCustom(NotificationCustom value) {
            copyOnWrite();
            instance.setCustom(value);
            return this;
        }

        public Builder setCustom(
                NotificationCustom.Builder builderForValue) {
            copyOnWrite();
            instance.setCustom(builderForValue.build());
            return this;
        }

        public Builder mergeCustom(NotificationCustom value) {
            copyOnWrite();
            instance.mergeCustom(value);
            return this;
        }

        public Builder clearCustom() {
            copyOnWrite();
            instance.clearCustom();
            return this;
        }

        @Override
        public boolean hasPing() {
            return instance.hasPing();
        }

        @Override
        public NotificationPing getPing() {
            return instance.getPing();
        }

        public Builder setPing(NotificationPing value) {
            copyOnWrite();
            instance.setPing(value);
            return this;
        }

        public Builder setPing(
                NotificationPing.Builder builderForValue) {
            copyOnWrite();
            instance.setPing(builderForValue.build());
            return this;
        }

        public Builder mergePing(NotificationPing value) {
            copyOnWrite();
            instance.mergePing(value);
            return this;
        }

        public Builder clearPing() {
            copyOnWrite();
            instance.clearPing();
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "kind_",
                        "kindCase_",
                        "issuedAt_",
                        "expiration_",
                        "notBefore_",
                        NotificationAddIngameFriends.class,
                        NotificationFriendRequestsPending.class,
                        NotificationPromotion.class,
                        NotificationFriendRequestCreated.class,
                        NotificationFriendRequestAccepted.class,
                        NotificationFriendRequestRejected.class,
                        NotificationFriendRequestCancelled.class,
                        NotificationFriendRemoved.class,
                        NotificationInviteToPlayReceived.class,
                        NotificationInviteToPlayRejected.class,
                        NotificationPurchasesReceived.class,
                        NotificationDonationAccepted.class,
                        NotificationDonationRejected.class,
                        NotificationDonationReceived.class,
                        NotificationCustom.class,
                        NotificationPing.class,
                };
                String info =
                        "\u0000\u0013\u0001\u0000\u0001d\u0013\u0000\u0000\u0000\u0001\t\u0002\t\u0003" +
                                "\t\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<\u0000\u0010<\u0000\u0011<\u0000\u0012" +
                                "<\u0000\u0013<\u0000\u0014<\u0000\u0015<\u0000\u0016<\u0000\u0017<\u0000\u0018<\u0000d<" +
                                "\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationMessage>(DEFAULT_INSTANCE);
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


    private static final NotificationMessage DEFAULT_INSTANCE;

    static {
        NotificationMessage defaultInstance = new NotificationMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationMessage.class, defaultInstance);
    }

    public static NotificationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationMessage> PARSER;

    public static Parser<NotificationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
