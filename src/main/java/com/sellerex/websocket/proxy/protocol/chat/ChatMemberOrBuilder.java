package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

/**
 * Read access shared by ChatMember and its Builder. String getters never return null, and unset
 * strings read as empty. getAccount and getImage return a default instance when unset, so use
 * hasAccount or hasImage to tell absence from an empty value.
 */
public interface ChatMemberOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string feedId = 1;</code>
     *
     * @return The feedId.
     */
    String getFeedId();
    /**
     * <code>string feedId = 1;</code>
     *
     * @return The bytes for feedId.
     */
    ByteString
    getFeedIdBytes();

    /**
     * <code>string memberId = 2;</code>
     *
     * @return The memberId.
     */
    String getMemberId();
    /**
     * <code>string memberId = 2;</code>
     *
     * @return The bytes for memberId.
     */
    ByteString
    getMemberIdBytes();

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    boolean hasAccount();
    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    IdSocialAccount getAccount();

    /**
     * <code>string name = 4;</code>
     *
     * @return The name.
     */
    String getName();
    /**
     * <code>string name = 4;</code>
     *
     * @return The bytes for name.
     */
    ByteString
    getNameBytes();

    /**
     * <code>IdImage image = 5;</code>
     */
    boolean hasImage();
    /**
     * <code>IdImage image = 5;</code>
     */
    IdImage getImage();
}
