package com.sellerex.websocket.proxy.protocol.notifications.friends;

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

public final class NotificationFriendRequestCreated extends GeneratedMessageLite<NotificationFriendRequestCreated, NotificationFriendRequestCreated.Builder> implements NotificationFriendRequestCreatedOrBuilder {
    public static final int REQUESTER_ACCOUNT_FIELD_NUMBER = 1;
    public static final int REQUESTER_IMAGE_FIELD_NUMBER = 3;
    public static final int REQUESTER_NAME_FIELD_NUMBER = 2;
    private static final NotificationFriendRequestCreated DEFAULT_INSTANCE;
    private static volatile Parser<NotificationFriendRequestCreated> PARSER;
    private IdSocialAccount requesterAccount_;
    private IdImage requesterImage_;
    private String requesterName_ = "";

    private NotificationFriendRequestCreated() {
    }

    public boolean hasRequesterAccount() {
        return this.requesterAccount_ != null;
    }

    public IdSocialAccount getRequesterAccount() {
        IdSocialAccount idSocialAccount = this.requesterAccount_;
        return idSocialAccount == null ? IdSocialAccount.getDefaultInstance() : idSocialAccount;
    }

    private void setRequesterAccount(IdSocialAccount idSocialAccount) {
        idSocialAccount.getClass();
        this.requesterAccount_ = idSocialAccount;
    }

    private void mergeRequesterAccount(IdSocialAccount idSocialAccount) {
        idSocialAccount.getClass();
        IdSocialAccount currentAccount = this.requesterAccount_;
        if (currentAccount == null || currentAccount == IdSocialAccount.getDefaultInstance()) {
            this.requesterAccount_ = idSocialAccount;
        } else {
            this.requesterAccount_ = IdSocialAccount.newBuilder(this.requesterAccount_).mergeFrom(idSocialAccount).buildPartial();
        }
    }

    private void clearRequesterAccount() {
        this.requesterAccount_ = null;
    }

    public String getRequesterName() {
        return this.requesterName_;
    }

    public ByteString getRequesterNameBytes() {
        return ByteString.copyFromUtf8(this.requesterName_);
    }

    private void setRequesterName(String str) {
        str.getClass();
        this.requesterName_ = str;
    }

    private void clearRequesterName() {
        this.requesterName_ = getDefaultInstance().getRequesterName();
    }

    private void setRequesterNameBytes(ByteString byteString) {
        checkByteStringIsUtf8(byteString);
        this.requesterName_ = byteString.toStringUtf8();
    }

    public boolean hasRequesterImage() {
        return this.requesterImage_ != null;
    }

    public IdImage getRequesterImage() {
        IdImage idImage = this.requesterImage_;
        return idImage == null ? IdImage.getDefaultInstance() : idImage;
    }

    private void setRequesterImage(IdImage idImage) {
        idImage.getClass();
        this.requesterImage_ = idImage;
    }

    private void mergeRequesterImage(IdImage idImage) {
        idImage.getClass();
        IdImage currentImage = this.requesterImage_;
        if (currentImage == null || currentImage == IdImage.getDefaultInstance()) {
            this.requesterImage_ = idImage;
        } else {
            this.requesterImage_ = IdImage.newBuilder(this.requesterImage_).mergeFrom(idImage).buildPartial();
        }
    }

    private void clearRequesterImage() {
        this.requesterImage_ = null;
    }

    public static NotificationFriendRequestCreated parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static NotificationFriendRequestCreated parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
    }

    public static NotificationFriendRequestCreated parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static NotificationFriendRequestCreated parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static NotificationFriendRequestCreated parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static NotificationFriendRequestCreated parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
    }

    public static NotificationFriendRequestCreated parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationFriendRequestCreated parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationFriendRequestCreated parseDelimitedFrom(InputStream inputStream) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static NotificationFriendRequestCreated parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static NotificationFriendRequestCreated parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static NotificationFriendRequestCreated parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationFriendRequestCreated notificationFriendRequestCreated) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(notificationFriendRequestCreated);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationFriendRequestCreated, Builder> implements NotificationFriendRequestCreatedOrBuilder {
        private Builder() {
            super(NotificationFriendRequestCreated.DEFAULT_INSTANCE);
        }

        public boolean hasRequesterAccount() {
            return ((NotificationFriendRequestCreated) this.instance).hasRequesterAccount();
        }

        public IdSocialAccount getRequesterAccount() {
            return ((NotificationFriendRequestCreated) this.instance).getRequesterAccount();
        }

        public Builder setRequesterAccount(IdSocialAccount value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterAccount(value);
            return this;
        }

        public Builder setRequesterAccount(IdSocialAccount.Builder builderForValue) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterAccount(builderForValue.build());
            return this;
        }

        public Builder mergeRequesterAccount(IdSocialAccount value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).mergeRequesterAccount(value);
            return this;
        }

        public Builder clearRequesterAccount() {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).clearRequesterAccount();
            return this;
        }

        public String getRequesterName() {
            return ((NotificationFriendRequestCreated) this.instance).getRequesterName();
        }

        public ByteString getRequesterNameBytes() {
            return ((NotificationFriendRequestCreated) this.instance).getRequesterNameBytes();
        }

        public Builder setRequesterName(String value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterName(value);
            return this;
        }

        public Builder clearRequesterName() {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).clearRequesterName();
            return this;
        }

        public Builder setRequesterNameBytes(ByteString value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterNameBytes(value);
            return this;
        }

        public boolean hasRequesterImage() {
            return ((NotificationFriendRequestCreated) this.instance).hasRequesterImage();
        }

        public IdImage getRequesterImage() {
            return ((NotificationFriendRequestCreated) this.instance).getRequesterImage();
        }

        public Builder setRequesterImage(IdImage value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterImage(value);
            return this;
        }

        public Builder setRequesterImage(IdImage.Builder builderForValue) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).setRequesterImage(builderForValue.build());
            return this;
        }

        public Builder mergeRequesterImage(IdImage value) {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).mergeRequesterImage(value);
            return this;
        }

        public Builder clearRequesterImage() {
            copyOnWrite();
            ((NotificationFriendRequestCreated) this.instance).clearRequesterImage();
            return this;
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationFriendRequestCreated();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208\u0003\t", new Object[]{"requesterAccount_", "requesterName_", "requesterImage_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationFriendRequestCreated> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestCreated.class) {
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
        NotificationFriendRequestCreated notificationFriendRequestCreated = new NotificationFriendRequestCreated();
        DEFAULT_INSTANCE = notificationFriendRequestCreated;
        GeneratedMessageLite.registerDefaultInstance(NotificationFriendRequestCreated.class, notificationFriendRequestCreated);
    }

    public static NotificationFriendRequestCreated getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationFriendRequestCreated> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
