package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Protobuf type {@code ChatMember}
 */
public final class ChatMember extends
        GeneratedMessageLite<ChatMember, ChatMember.Builder> implements
        ChatMemberOrBuilder {
    private ChatMember() {
        feedId_ = "";
        memberId_ = "";
        name_ = "";
    }

    public static final int FEEDID_FIELD_NUMBER = 1;
    private String feedId_;

    /**
     * <code>string feedId = 1;</code>
     *
     * @return The feedId.
     */
    @java.lang.Override
    public String getFeedId() {
        return feedId_;
    }

    /**
     * <code>string feedId = 1;</code>
     *
     * @return The bytes for feedId.
     */
    @java.lang.Override
    public ByteString
    getFeedIdBytes() {
        return ByteString.copyFromUtf8(feedId_);
    }

    /**
     * <code>string feedId = 1;</code>
     *
     * @param value The feedId to set.
     */
    private void setFeedId(
            String value) {
        Objects.requireNonNull(value);

        feedId_ = value;
    }

    /**
     * <code>string feedId = 1;</code>
     */
    private void clearFeedId() {
        
        feedId_ = getDefaultInstance().getFeedId();
    }

    /**
     * <code>string feedId = 1;</code>
     *
     * @param value The bytes for feedId to set.
     */
    private void setFeedIdBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        feedId_ = value.toStringUtf8();
        
    }

    public static final int MEMBERID_FIELD_NUMBER = 2;
    private String memberId_;

    /**
     * <code>string memberId = 2;</code>
     *
     * @return The memberId.
     */
    @java.lang.Override
    public String getMemberId() {
        return memberId_;
    }

    /**
     * <code>string memberId = 2;</code>
     *
     * @return The bytes for memberId.
     */
    @java.lang.Override
    public ByteString
    getMemberIdBytes() {
        return ByteString.copyFromUtf8(memberId_);
    }

    /**
     * <code>string memberId = 2;</code>
     *
     * @param value The memberId to set.
     */
    private void setMemberId(
            String value) {
        Objects.requireNonNull(value);

        memberId_ = value;
    }

    /**
     * <code>string memberId = 2;</code>
     */
    private void clearMemberId() {
        
        memberId_ = getDefaultInstance().getMemberId();
    }

    /**
     * <code>string memberId = 2;</code>
     *
     * @param value The bytes for memberId to set.
     */
    private void setMemberIdBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        memberId_ = value.toStringUtf8();
        
    }

    public static final int ACCOUNT_FIELD_NUMBER = 3;
    private IdSocialAccount account_;

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    @java.lang.Override
    public boolean hasAccount() {
        return account_ != null;
    }

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    @java.lang.Override
    public IdSocialAccount getAccount() {
        return account_ == null ? IdSocialAccount.getDefaultInstance() : account_;
    }

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    private void setAccount(IdSocialAccount value) {
        Objects.requireNonNull(value);
        account_ = value;
        
    }

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    private void mergeAccount(IdSocialAccount value) {
        Objects.requireNonNull(value);
        if (account_ != null &&
                account_ != IdSocialAccount.getDefaultInstance()) {
            account_ =
                    IdSocialAccount.newBuilder(account_).mergeFrom(value).buildPartial();
        } else {
            account_ = value;
        }
        
    }

    /**
     * <code>IdSocialAccount account = 3;</code>
     */
    private void clearAccount() {  account_ = null;
        
    }

    public static final int NAME_FIELD_NUMBER = 4;
    private String name_;

    /**
     * <code>string name = 4;</code>
     *
     * @return The name.
     */
    @java.lang.Override
    public String getName() {
        return name_;
    }

    /**
     * <code>string name = 4;</code>
     *
     * @return The bytes for name.
     */
    @java.lang.Override
    public ByteString
    getNameBytes() {
        return ByteString.copyFromUtf8(name_);
    }

    /**
     * <code>string name = 4;</code>
     *
     * @param value The name to set.
     */
    private void setName(
            String value) {
        Objects.requireNonNull(value);

        name_ = value;
    }

    /**
     * <code>string name = 4;</code>
     */
    private void clearName() {
        
        name_ = getDefaultInstance().getName();
    }

    /**
     * <code>string name = 4;</code>
     *
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        name_ = value.toStringUtf8();
        
    }

    public static final int IMAGE_FIELD_NUMBER = 5;
    private IdImage image_;

    /**
     * <code>IdImage image = 5;</code>
     */
    @java.lang.Override
    public boolean hasImage() {
        return image_ != null;
    }

    /**
     * <code>IdImage image = 5;</code>
     */
    @java.lang.Override
    public IdImage getImage() {
        return image_ == null ? IdImage.getDefaultInstance() : image_;
    }

    /**
     * <code>IdImage image = 5;</code>
     */
    private void setImage(IdImage value) {
        Objects.requireNonNull(value);
        image_ = value;
        
    }

    /**
     * <code>IdImage image = 5;</code>
     */
    private void mergeImage(IdImage value) {
        Objects.requireNonNull(value);
        if (image_ != null &&
                image_ != IdImage.getDefaultInstance()) {
            image_ =
                    IdImage.newBuilder(image_).mergeFrom(value).buildPartial();
        } else {
            image_ = value;
        }
        
    }

    /**
     * <code>IdImage image = 5;</code>
     */
    private void clearImage() {  image_ = null;
        
    }

    public static ChatMember parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMember parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChatMember parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMember parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChatMember parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMember parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ChatMember parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ChatMember parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChatMember parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ChatMember parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChatMember parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ChatMember parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ChatMember prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code ChatMember}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ChatMember, Builder> implements
            ChatMemberOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.chat.ChatMember.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string feedId = 1;</code>
         *
         * @return The feedId.
         */
        @java.lang.Override
        public String getFeedId() {
            return instance.getFeedId();
        }

        /**
         * <code>string feedId = 1;</code>
         *
         * @return The bytes for feedId.
         */
        @java.lang.Override
        public ByteString
        getFeedIdBytes() {
            return instance.getFeedIdBytes();
        }

        /**
         * <code>string feedId = 1;</code>
         *
         * @param value The feedId to set.
         * @return This builder for chaining.
         */
        public Builder setFeedId(
                String value) {
            copyOnWrite();
            instance.setFeedId(value);
            return this;
        }
        /**
         * <code>string feedId = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFeedId() {
            copyOnWrite();
            instance.clearFeedId();
            return this;
        }
        /**
         * <code>string feedId = 1;</code>
         *
         * @param value The bytes for feedId to set.
         * @return This builder for chaining.
         */
        public Builder setFeedIdBytes(
                ByteString value) {
            copyOnWrite();
            instance.setFeedIdBytes(value);
            return this;
        }

        /**
         * <code>string memberId = 2;</code>
         *
         * @return The memberId.
         */
        @java.lang.Override
        public String getMemberId() {
            return instance.getMemberId();
        }

        /**
         * <code>string memberId = 2;</code>
         *
         * @return The bytes for memberId.
         */
        @java.lang.Override
        public ByteString
        getMemberIdBytes() {
            return instance.getMemberIdBytes();
        }

        /**
         * <code>string memberId = 2;</code>
         *
         * @param value The memberId to set.
         * @return This builder for chaining.
         */
        public Builder setMemberId(
                String value) {
            copyOnWrite();
            instance.setMemberId(value);
            return this;
        }
        /**
         * <code>string memberId = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMemberId() {
            copyOnWrite();
            instance.clearMemberId();
            return this;
        }
        /**
         * <code>string memberId = 2;</code>
         *
         * @param value The bytes for memberId to set.
         * @return This builder for chaining.
         */
        public Builder setMemberIdBytes(
                ByteString value) {
            copyOnWrite();
            instance.setMemberIdBytes(value);
            return this;
        }

        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        @java.lang.Override
        public boolean hasAccount() {
            return instance.hasAccount();
        }
        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        @java.lang.Override
        public IdSocialAccount getAccount() {
            return instance.getAccount();
        }
        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        public Builder setAccount(IdSocialAccount value) {
            copyOnWrite();
            instance.setAccount(value);
            return this;
        }
        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        public Builder setAccount(
                IdSocialAccount.Builder builderForValue) {
            copyOnWrite();
            instance.setAccount(builderForValue.build());
            return this;
        }
        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        public Builder mergeAccount(IdSocialAccount value) {
            copyOnWrite();
            instance.mergeAccount(value);
            return this;
        }
        /**
         * <code>IdSocialAccount account = 3;</code>
         */
        public Builder clearAccount() {  copyOnWrite();
            instance.clearAccount();
            return this;
        }

        /**
         * <code>string name = 4;</code>
         *
         * @return The name.
         */
        @java.lang.Override
        public String getName() {
            return instance.getName();
        }

        /**
         * <code>string name = 4;</code>
         *
         * @return The bytes for name.
         */
        @java.lang.Override
        public ByteString
        getNameBytes() {
            return instance.getNameBytes();
        }

        /**
         * <code>string name = 4;</code>
         *
         * @param value The name to set.
         * @return This builder for chaining.
         */
        public Builder setName(
                String value) {
            copyOnWrite();
            instance.setName(value);
            return this;
        }
        /**
         * <code>string name = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearName() {
            copyOnWrite();
            instance.clearName();
            return this;
        }
        /**
         * <code>string name = 4;</code>
         *
         * @param value The bytes for name to set.
         * @return This builder for chaining.
         */
        public Builder setNameBytes(
                ByteString value) {
            copyOnWrite();
            instance.setNameBytes(value);
            return this;
        }

        /**
         * <code>IdImage image = 5;</code>
         */
        @java.lang.Override
        public boolean hasImage() {
            return instance.hasImage();
        }
        /**
         * <code>IdImage image = 5;</code>
         */
        @java.lang.Override
        public IdImage getImage() {
            return instance.getImage();
        }
        /**
         * <code>IdImage image = 5;</code>
         */
        public Builder setImage(IdImage value) {
            copyOnWrite();
            instance.setImage(value);
            return this;
        }
        /**
         * <code>IdImage image = 5;</code>
         */
        public Builder setImage(
                IdImage.Builder builderForValue) {
            copyOnWrite();
            instance.setImage(builderForValue.build());
            return this;
        }
        /**
         * <code>IdImage image = 5;</code>
         */
        public Builder mergeImage(IdImage value) {
            copyOnWrite();
            instance.mergeImage(value);
            return this;
        }
        /**
         * <code>IdImage image = 5;</code>
         */
        public Builder clearImage() {  copyOnWrite();
            instance.clearImage();
            return this;
        }
    }
    @java.lang.Override

    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ChatMember();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "feedId_",
                        "memberId_",
                        "account_",
                        "name_",
                        "image_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002" +
                                "\u0208\u0003\t\u0004\u0208\u0005\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ChatMember> parser = PARSER;
                if (parser == null) {
                    synchronized (ChatMember.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<ChatMember>(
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


    private static final ChatMember DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ChatMember();
        GeneratedMessageLite.registerDefaultInstance(
                ChatMember.class, DEFAULT_INSTANCE);
    }

    public static ChatMember getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ChatMember> PARSER;

    public static Parser<ChatMember> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
