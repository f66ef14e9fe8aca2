package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationPromotion extends
        GeneratedMessageLite<
                NotificationPromotion, NotificationPromotion.Builder> implements
        NotificationPromotionOrBuilder {
    private NotificationPromotion() {
        dEPRECATEDLink_ = "";
        token_ = "";
        dEPRECATEDLocalizationsUrl_ = "";
        dEPRECATEDIconUrl_ = "";
        dEPRECATEDBgImageUrl_ = "";
        dataJsonUrl_ = "";
    }

    public static final int DEPRECATED_LINK_FIELD_NUMBER = 1;
    private String dEPRECATEDLink_;

    @Override
    public String getDEPRECATEDLink() {
        return dEPRECATEDLink_;
    }

    @Override
    public ByteString getDEPRECATEDLinkBytes() {
        return ByteString.copyFromUtf8(dEPRECATEDLink_);
    }

    private void setDEPRECATEDLink(
            String value) {
        value.getClass();

        dEPRECATEDLink_ = value;
    }

    private void clearDEPRECATEDLink() {

        dEPRECATEDLink_ = getDefaultInstance().getDEPRECATEDLink();
    }

    private void setDEPRECATEDLinkBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        dEPRECATEDLink_ = value.toStringUtf8();
    }

    public static final int TOKEN_FIELD_NUMBER = 2;
    private String token_;

    @Override
    public String getToken() {
        return token_;
    }

    @Override
    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(token_);
    }

    private void setToken(
            String value) {
        value.getClass();

        token_ = value;
    }

    private void clearToken() {

        token_ = getDefaultInstance().getToken();
    }

    private void setTokenBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        token_ = value.toStringUtf8();
    }

    public static final int DEPRECATED_LOCALIZATIONS_URL_FIELD_NUMBER = 3;
    private String dEPRECATEDLocalizationsUrl_;

    @Override
    public String getDEPRECATEDLocalizationsUrl() {
        return dEPRECATEDLocalizationsUrl_;
    }

    @Override
    public ByteString getDEPRECATEDLocalizationsUrlBytes() {
        return ByteString.copyFromUtf8(dEPRECATEDLocalizationsUrl_);
    }

    private void setDEPRECATEDLocalizationsUrl(
            String value) {
        value.getClass();

        dEPRECATEDLocalizationsUrl_ = value;
    }

    private void clearDEPRECATEDLocalizationsUrl() {

        dEPRECATEDLocalizationsUrl_ = getDefaultInstance().getDEPRECATEDLocalizationsUrl();
    }

    private void setDEPRECATEDLocalizationsUrlBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        dEPRECATEDLocalizationsUrl_ = value.toStringUtf8();
    }

    public static final int DEPRECATED_ICON_URL_FIELD_NUMBER = 4;
    private String dEPRECATEDIconUrl_;

    @Override
    public String getDEPRECATEDIconUrl() {
        return dEPRECATEDIconUrl_;
    }

    @Override
    public ByteString getDEPRECATEDIconUrlBytes() {
        return ByteString.copyFromUtf8(dEPRECATEDIconUrl_);
    }

    private void setDEPRECATEDIconUrl(
            String value) {
        value.getClass();

        dEPRECATEDIconUrl_ = value;
    }

    private void clearDEPRECATEDIconUrl() {

        dEPRECATEDIconUrl_ = getDefaultInstance().getDEPRECATEDIconUrl();
    }

    private void setDEPRECATEDIconUrlBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        dEPRECATEDIconUrl_ = value.toStringUtf8();
    }

    public static final int DEPRECATED_BG_IMAGE_URL_FIELD_NUMBER = 5;
    private String dEPRECATEDBgImageUrl_;

    @Override
    public String getDEPRECATEDBgImageUrl() {
        return dEPRECATEDBgImageUrl_;
    }

    @Override
    public ByteString getDEPRECATEDBgImageUrlBytes() {
        return ByteString.copyFromUtf8(dEPRECATEDBgImageUrl_);
    }

    private void setDEPRECATEDBgImageUrl(
            String value) {
        value.getClass();

        dEPRECATEDBgImageUrl_ = value;
    }

    private void clearDEPRECATEDBgImageUrl() {

        dEPRECATEDBgImageUrl_ = getDefaultInstance().getDEPRECATEDBgImageUrl();
    }

    private void setDEPRECATEDBgImageUrlBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        dEPRECATEDBgImageUrl_ = value.toStringUtf8();
    }

    public static final int DATA_JSON_URL_FIELD_NUMBER = 6;
    private String dataJsonUrl_;

    @Override
    public String getDataJsonUrl() {
        return dataJsonUrl_;
    }

    @Override
    public ByteString getDataJsonUrlBytes() {
        return ByteString.copyFromUtf8(dataJsonUrl_);
    }

    private void setDataJsonUrl(
            String value) {
        value.getClass();

        dataJsonUrl_ = value;
    }

    private void clearDataJsonUrl() {

        dataJsonUrl_ = getDefaultInstance().getDataJsonUrl();
    }

    private void setDataJsonUrlBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);

        dataJsonUrl_ = value.toStringUtf8();
    }

    public static NotificationPromotion parseFrom(
            ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPromotion parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationPromotion prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationPromotion();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "dEPRECATEDLink_",
                        "token_",
                        "dEPRECATEDLocalizationsUrl_",
                        "dEPRECATEDIconUrl_",
                        "dEPRECATEDBgImageUrl_",
                        "dataJsonUrl_",
                };
                String info =
                        "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002"
                                + "\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NotificationPromotion> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationPromotion.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationPromotion>(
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


    private static final NotificationPromotion DEFAULT_INSTANCE;

    static {
        NotificationPromotion defaultInstance = new NotificationPromotion();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationPromotion.class, defaultInstance);
    }

    public static NotificationPromotion getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NotificationPromotion> PARSER;

    public static com.google.protobuf.Parser<NotificationPromotion> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Protobuf type {@code NotificationPromotion}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NotificationPromotion, Builder> implements
            NotificationPromotionOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationPromotion.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public String getDEPRECATEDLink() {
            return instance.getDEPRECATEDLink();
        }

        @Override
        public ByteString getDEPRECATEDLinkBytes() {
            return instance.getDEPRECATEDLinkBytes();
        }

        public Builder setDEPRECATEDLink(
                String value) {
            copyOnWrite();
            instance.setDEPRECATEDLink(value);
            return this;
        }

        public Builder clearDEPRECATEDLink() {
            copyOnWrite();
            instance.clearDEPRECATEDLink();
            return this;
        }

        public Builder setDEPRECATEDLinkBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDEPRECATEDLinkBytes(value);
            return this;
        }

        @Override
        public String getToken() {
            return instance.getToken();
        }

        @Override
        public ByteString getTokenBytes() {
            return instance.getTokenBytes();
        }

        public Builder setToken(
                String value) {
            copyOnWrite();
            instance.setToken(value);
            return this;
        }

        public Builder clearToken() {
            copyOnWrite();
            instance.clearToken();
            return this;
        }

        public Builder setTokenBytes(
                ByteString value) {
            copyOnWrite();
            instance.setTokenBytes(value);
            return this;
        }

        @Override
        public String getDEPRECATEDLocalizationsUrl() {
            return instance.getDEPRECATEDLocalizationsUrl();
        }

        @Override
        public ByteString getDEPRECATEDLocalizationsUrlBytes() {
            return instance.getDEPRECATEDLocalizationsUrlBytes();
        }

        public Builder setDEPRECATEDLocalizationsUrl(
                String value) {
            copyOnWrite();
            instance.setDEPRECATEDLocalizationsUrl(value);
            return this;
        }

        public Builder clearDEPRECATEDLocalizationsUrl() {
            copyOnWrite();
            instance.clearDEPRECATEDLocalizationsUrl();
            return this;
        }

        public Builder setDEPRECATEDLocalizationsUrlBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDEPRECATEDLocalizationsUrlBytes(value);
            return this;
        }

        @Override
        public String getDEPRECATEDIconUrl() {
            return instance.getDEPRECATEDIconUrl();
        }

        @Override
        public ByteString getDEPRECATEDIconUrlBytes() {
            return instance.getDEPRECATEDIconUrlBytes();
        }

        public Builder setDEPRECATEDIconUrl(
                String value) {
            copyOnWrite();
            instance.setDEPRECATEDIconUrl(value);
            return this;
        }

        public Builder clearDEPRECATEDIconUrl() {
            copyOnWrite();
            instance.clearDEPRECATEDIconUrl();
            return this;
        }

        public Builder setDEPRECATEDIconUrlBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDEPRECATEDIconUrlBytes(value);
            return this;
        }

        @Override
        public String getDEPRECATEDBgImageUrl() {
            return instance.getDEPRECATEDBgImageUrl();
        }

        @Override
        public ByteString getDEPRECATEDBgImageUrlBytes() {
            return instance.getDEPRECATEDBgImageUrlBytes();
        }

        public Builder setDEPRECATEDBgImageUrl(
                String value) {
            copyOnWrite();
            instance.setDEPRECATEDBgImageUrl(value);
            return this;
        }

        public Builder clearDEPRECATEDBgImageUrl() {
            copyOnWrite();
            instance.clearDEPRECATEDBgImageUrl();
            return this;
        }

        public Builder setDEPRECATEDBgImageUrlBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDEPRECATEDBgImageUrlBytes(value);
            return this;
        }

        @Override
        public String getDataJsonUrl() {
            return instance.getDataJsonUrl();
        }

        @Override
        public ByteString getDataJsonUrlBytes() {
            return instance.getDataJsonUrlBytes();
        }

        public Builder setDataJsonUrl(
                String value) {
            copyOnWrite();
            instance.setDataJsonUrl(value);
            return this;
        }

        public Builder clearDataJsonUrl() {
            copyOnWrite();
            instance.clearDataJsonUrl();
            return this;
        }

        public Builder setDataJsonUrlBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDataJsonUrlBytes(value);
            return this;
        }

    }

}
