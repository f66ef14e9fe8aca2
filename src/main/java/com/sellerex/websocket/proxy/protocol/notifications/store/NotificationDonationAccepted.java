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
public final class NotificationDonationAccepted extends
        GeneratedMessageLite<NotificationDonationAccepted, NotificationDonationAccepted.Builder> implements
        NotificationDonationAcceptedOrBuilder {

    public static final int ID_FIELD_NUMBER = 1;
    private static final NotificationDonationAccepted DEFAULT_INSTANCE;
    private static volatile Parser<NotificationDonationAccepted> PARSER;

    static {
        DEFAULT_INSTANCE = new NotificationDonationAccepted();
        GeneratedMessageLite.registerDefaultInstance(NotificationDonationAccepted.class, DEFAULT_INSTANCE);
    }

    private String id_ = "";

    private NotificationDonationAccepted() {
    }

    public static NotificationDonationAccepted parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationAccepted parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationAccepted parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationAccepted parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationAccepted parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationAccepted parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationAccepted parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationAccepted parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationAccepted parseDelimitedFrom(InputStream input) throws IOException {
        return NotificationDonationAccepted.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationAccepted parseDelimitedFrom(InputStream input,
                                                                  ExtensionRegistryLite extensionRegistry) throws IOException {
        return NotificationDonationAccepted.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationAccepted parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationAccepted parseFrom(CodedInputStream input,
                                                         ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationAccepted.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationDonationAccepted.Builder newBuilder(NotificationDonationAccepted prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationDonationAccepted getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationDonationAccepted> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationDonationAccepted();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"id_"};
                String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NotificationDonationAccepted> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationDonationAccepted.class) {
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

    public String getId() {
        return this.id_;
    }

    /**
     * <code>string id = 1;</code>
     *
     * @return The bytes for id.
     */
    public ByteString getIdBytes() {
        return ByteString.copyFromUtf8(this.id_);
    }

    private void setId(String value) {
        value.getClass();

        this.id_ = value;
    }

    /**
     * <code>string id = 1;</code>
     */
    private void clearId() {

        this.id_ = getDefaultInstance().getId();
    }

    /**
     * <code>string id = 1;</code>
     *
     * @param value The bytes for id to set.
     */
    private void setIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);

        this.id_ = value.toStringUtf8();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationDonationAccepted,
            Builder> implements NotificationDonationAcceptedOrBuilder {

        // Construct using
        // com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public String getId() {
            return instance.getId();
        }

        /**
         * <code>string id = 1;</code>
         *
         * @return The bytes for id.
         */
        public ByteString getIdBytes() {
            return instance.getIdBytes();
        }

        public NotificationDonationAccepted.Builder setId(String value) {
            copyOnWrite();
            instance.setId(value);
            return this;
        }

        /**
         * <code>string id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public NotificationDonationAccepted.Builder clearId() {
            copyOnWrite();
            instance.clearId();
            return this;
        }

        /**
         * <code>string id = 1;</code>
         *
         * @param value The id to set.
         * @return This builder for chaining.
         */
        public NotificationDonationAccepted.Builder setIdBytes(ByteString value) {
            copyOnWrite();
            instance.setIdBytes(value);
            return this;
        }

    }

}
