/*
 * Declares the read access that NotificationPurchasesReceived and its Builder share: an optional
 * product, its quantity, an indexed list of shop items and a token.
 */
package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NotificationPurchasesReceivedOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * Lets callers tell an unset product apart, since getProduct then returns the default instance
   * instead of null.
   */
  boolean hasProduct();
  IdShopProduct getProduct();

  int getProductQuantity();

  List<IdShopItem> 
      getShopItemsList();
  IdShopItem getShopItems(int index);
  int getShopItemsCount();

  String getToken();
  ByteString
      getTokenBytes();
}
