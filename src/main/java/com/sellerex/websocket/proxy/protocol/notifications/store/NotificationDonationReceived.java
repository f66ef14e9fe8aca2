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

@SuppressWarnings("all")
public final class NotificationDonationReceived extends
        GeneratedMessageLite<NotificationDonationReceived, NotificationDonationReceived.Builder> implements
        NotificationDonationReceivedOrBuilder {

    public static final int SHOP_ITEM_FIELD_NUMBER = 1;
    public static final int TOKEN_FIELD_NUMBER = 2;
    private static final NotificationDonationReceived DEFAULT_INSTANCE;
    private static volatile Parser<NotificationDonationReceived> PARSER;

    static {
        DEFAULT_INSTANCE = new NotificationDonationReceived();
        GeneratedMessageLite.registerDefaultInstance(NotificationDonationReceived.class, DEFAULT_INSTANCE);
    }

    private IdShopItem shopItem_;
    private String token_ = "";

    private NotificationDonationReceived() {
    }

    public static NotificationDonationReceived parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationReceived parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationReceived parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationReceived parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationReceived parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationReceived parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationReceived parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationReceived parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationReceived parseDelimitedFrom(InputStream input) throws IOException {
        return NotificationDonationReceived.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationReceived parseDelimitedFrom(InputStream input,
                                                                  ExtensionRegistryLite extensionRegistry) throws IOException {
        return NotificationDonationReceived.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationReceived parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationReceived parseFrom(CodedInputStream input,
                                                         ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationReceived.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationDonationReceived.Builder newBuilder(NotificationDonationReceived prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationDonationReceived getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationDonationReceived> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationDonationReceived();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"shopItem_", "token_"};
                String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002Ȉ";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NotificationDonationReceived> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationDonationReceived.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    @Override
    public boolean hasShopItem() {
        return shopItem_ != null;
    }

    public IdShopItem getShopItem() {
        return shopItem_ == null
                ? IdShopItem.getDefaultInstance()
                : shopItem_;
    }

    private void setShopItem(IdShopItem value) {
        value.getClass();

        shopItem_ = value;
    }

    private void mergeShopItem(IdShopItem value) {
        value.getClass();
        if (shopItem_ != null && shopItem_ != IdShopItem.getDefaultInstance()) {
            shopItem_ =
                    IdShopItem
                            .newBuilder(shopItem_)
                            .mergeFrom(value)
                            .buildPartial();
        } else {
            shopItem_ = value;
        }
    }

    private void clearShopItem() {
        shopItem_ = null;
    }

    public String getToken() {
        return this.token_;
    }

    /**
     * <code>string token = 2;</code>
     *
     * @return The bytes for token.
     */
    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    private void setToken(String value) {
        value.getClass();

        this.token_ = value;
    }

    /**
     * <code>string token = 2;</code>
     */
    private void clearToken() {

        this.token_ = getDefaultInstance().getToken();
    }

    /**
     * <code>string token = 2;</code>
     *
     * @param value The bytes for token to set.
     */
    private void setTokenBytes(ByteString value) {
        checkByteStringIsUtf8(value);

        this.token_ = value.toStringUtf8();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationDonationReceived, Builder> implements
            NotificationDonationReceivedOrBuilder {

        // Construct using
        // com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public boolean hasShopItem() {
            return instance.hasShopItem();
        }

        @Override
        public IdShopItem getShopItem() {
            return instance.getShopItem();
        }

        public NotificationDonationReceived.Builder setShopItem(IdShopItem value) {
            copyOnWrite();
            instance.setShopItem(value);
            return this;
        }

        public NotificationDonationReceived.Builder setShopItem(IdShopItem.Builder builderForValue) {
            copyOnWrite();
            instance.setShopItem(builderForValue.build());
            return this;
        }

        public NotificationDonationReceived.Builder mergeShopItem(IdShopItem value) {
            copyOnWrite();
            instance.mergeShopItem(value);
            return this;
        }

        /**
         * <code>.IdShopItem shop_item = 1;</code>
         */
        public NotificationDonationReceived.Builder clearShopItem() {
            copyOnWrite();
            instance.clearShopItem();
            return this;
        }

        /**
         * <code>string token = 2;</code>
         *
         * @return The token.
         */
        @Override
        public String getToken() {
            return instance.getToken();
        }

        /**
         * <code>string token = 2;</code>
         *
         * @return The bytes for token.
         */
        @Override
        public ByteString getTokenBytes() {
            return instance.getTokenBytes();
        }

        public NotificationDonationReceived.Builder setToken(String value) {
            copyOnWrite();
            instance.setToken(value);
            return this;
        }

        /**
         * <code>string token = 2;</code>
         *
         * @return This builder for chaining.
         */
        public NotificationDonationReceived.Builder clearToken() {
            copyOnWrite();
            instance.clearToken();
            return this;
        }

        /**
         * <code>string token = 2;</code>
         *
         * @param value The token to set.
         * @return This builder for chaining.
         */
        public NotificationDonationReceived.Builder setTokenBytes(ByteString value) {
            copyOnWrite();
            instance.setTokenBytes(value);
            return this;
        }

    }

}
