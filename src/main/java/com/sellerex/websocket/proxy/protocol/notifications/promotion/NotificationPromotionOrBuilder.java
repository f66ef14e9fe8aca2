/*
 * Read-only accessors shared by NotificationPromotion and its Builder, so callers can read the six
 * string fields from either a built message or a builder still being filled.
 */
package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationPromotionOrBuilder extends
        MessageLiteOrBuilder {

    String getDEPRECATEDLink();

    /**
     * Each Bytes getter returns its string field encoded as UTF-8.
     */
    ByteString getDEPRECATEDLinkBytes();

    String getToken();

    ByteString getTokenBytes();

    String getDEPRECATEDLocalizationsUrl();

    ByteString getDEPRECATEDLocalizationsUrlBytes();

    String getDEPRECATEDIconUrl();

    ByteString getDEPRECATEDIconUrlBytes();

    String getDEPRECATEDBgImageUrl();

    ByteString getDEPRECATEDBgImageUrlBytes();

    String getDataJsonUrl();

    ByteString getDataJsonUrlBytes();

}
