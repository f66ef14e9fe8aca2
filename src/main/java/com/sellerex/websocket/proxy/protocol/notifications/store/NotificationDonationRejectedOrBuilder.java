/*
 * Declares read access to an id, which callers can get either as a String or as a ByteString.
 */
package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationDonationRejectedOrBuilder extends
    MessageLiteOrBuilder {

  String getId();

  ByteString
      getIdBytes();
}
