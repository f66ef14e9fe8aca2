package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. An unset shopItem reads as the default IdShopItem, not
 * null, so use hasShopItem to tell unset apart.
 */
@SuppressWarnings("all")
public interface NotificationDonationReceivedOrBuilder extends MessageLiteOrBuilder {

    /**
     * <code>.IdShopItem shop_item = 1;</code>
     *
     * @return Whether the shopItem field is set.
     */
    boolean hasShopItem();

    /**
     * <code>.IdShopItem shop_item = 1;</code>
     *
     * @return The shopItem.
     */
    IdShopItem getShopItem();

    /**
     * <code>string token = 2;</code>
     *
     * @return The token.
     */
    String getToken();

    /**
     * <code>string token = 2;</code>
     *
     * @return The bytes for token.
     */
    ByteString getTokenBytes();

}
