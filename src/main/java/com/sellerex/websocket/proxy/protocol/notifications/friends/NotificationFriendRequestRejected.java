package com.sellerex.websocket.proxy.protocol.notifications.friends;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationFriendRequestRejected extends GeneratedMessageLite<NotificationFriendRequestRejected, NotificationFriendRequestRejected.Builder> implements NotificationFriendRequestRejectedOrBuilder {
    private static final NotificationFriendRequestRejected DEFAULT_INSTANCE;
    private static volatile Parser<NotificationFriendRequestRejected> PARSER;
    public static final int REQUESTEE_ACCOUNT_FIELD_NUMBER = 1;
    private IdSocialAccount requesteeAccount_;

    private NotificationFriendRequestRejected() {
    }

    public boolean hasRequesteeAccount() {
        return this.requesteeAccount_ != null;
    }

    public IdSocialAccount getRequesteeAccount() {
        IdSocialAccount idSocialAccount = this.requesteeAccount_;
        return idSocialAccount == null ? IdSocialAccount.getDefaultInstance() : idSocialAccount;
    }

    private void setRequesteeAccount(IdSocialAccount idSocialAccount) {
        idSocialAccount.getClass();
        this.requesteeAccount_ = idSocialAccount;
    }

    private void mergeRequesteeAccount(IdSocialAccount idSocialAccount) {
        idSocialAccount.getClass();
        IdSocialAccount currentAccount = this.requesteeAccount_;
        if (currentAccount == null || currentAccount == IdSocialAccount.getDefaultInstance()) {
            this.requesteeAccount_ = idSocialAccount;
        } else {
            this.requesteeAccount_ = IdSocialAccount.newBuilder(this.requesteeAccount_).mergeFrom(idSocialAccount).buildPartial();
        }
    }

    private void clearRequesteeAccount() {
        this.requesteeAccount_ = null;
    }

    public static NotificationFriendRequestRejected parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static NotificationFriendRequestRejected parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static NotificationFriendRequestRejected parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static NotificationFriendRequestRejected parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static NotificationFriendRequestRejected parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static NotificationFriendRequestRejected parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static NotificationFriendRequestRejected parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationFriendRequestRejected parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationFriendRequestRejected parseDelimitedFrom(InputStream inputStream) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationFriendRequestRejected parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationFriendRequestRejected parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static NotificationFriendRequestRejected parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationFriendRequestRejected notificationFriendRequestRejected) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(notificationFriendRequestRejected);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationFriendRequestRejected, Builder> implements NotificationFriendRequestRejectedOrBuilder {
        private Builder() {
            super(NotificationFriendRequestRejected.DEFAULT_INSTANCE);
        }

        public boolean hasRequesteeAccount() {
            return ((NotificationFriendRequestRejected) this.instance).hasRequesteeAccount();
        }

        public IdSocialAccount getRequesteeAccount() {
            return ((NotificationFriendRequestRejected) this.instance).getRequesteeAccount();
        }

        public Builder setRequesteeAccount(IdSocialAccount value) {
            copyOnWrite();
            ((NotificationFriendRequestRejected) this.instance).setRequesteeAccount(value);
            return this;
        }

        public Builder setRequesteeAccount(IdSocialAccount.Builder builderForValue) {
            copyOnWrite();
            ((NotificationFriendRequestRejected) this.instance).setRequesteeAccount(builderForValue.build());
            return this;
        }

        public Builder mergeRequesteeAccount(IdSocialAccount value) {
            copyOnWrite();
            ((NotificationFriendRequestRejected) this.instance).mergeRequesteeAccount(value);
            return this;
        }

        public Builder clearRequesteeAccount() {
            copyOnWrite();
            ((NotificationFriendRequestRejected) this.instance).clearRequesteeAccount();
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationFriendRequestRejected();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", new Object[]{"requesteeAccount_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationFriendRequestRejected> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestRejected.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        NotificationFriendRequestRejected notificationFriendRequestRejected = new NotificationFriendRequestRejected();
        DEFAULT_INSTANCE = notificationFriendRequestRejected;
        GeneratedMessageLite.registerDefaultInstance(NotificationFriendRequestRejected.class, notificationFriendRequestRejected);
    }

    public static NotificationFriendRequestRejected getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationFriendRequestRejected> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
