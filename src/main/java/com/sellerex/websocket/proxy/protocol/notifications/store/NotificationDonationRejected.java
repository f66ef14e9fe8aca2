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
public final class NotificationDonationRejected extends
        GeneratedMessageLite<NotificationDonationRejected, NotificationDonationRejected.Builder> implements
        NotificationDonationRejectedOrBuilder {

    public static final int ID_FIELD_NUMBER = 1;
    private static final NotificationDonationRejected DEFAULT_INSTANCE;
    private static volatile Parser<NotificationDonationRejected> PARSER;

    static {
        DEFAULT_INSTANCE = new NotificationDonationRejected();
        GeneratedMessageLite.registerDefaultInstance(NotificationDonationRejected.class, DEFAULT_INSTANCE);
    }

    private String id_ = "";

    private NotificationDonationRejected() {
    }

    public static NotificationDonationRejected parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationRejected parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationRejected parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationRejected parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationRejected parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationDonationRejected parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationDonationRejected parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationRejected parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationRejected parseDelimitedFrom(InputStream input) throws IOException {
        return NotificationDonationRejected.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationRejected parseDelimitedFrom(InputStream input,
                                                                  ExtensionRegistryLite extensionRegistry) throws IOException {
        return NotificationDonationRejected.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationRejected parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationDonationRejected parseFrom(CodedInputStream input,
                                                         ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationDonationRejected.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static NotificationDonationRejected.Builder newBuilder(NotificationDonationRejected prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static NotificationDonationRejected getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationDonationRejected> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationDonationRejected();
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
                com.google.protobuf.Parser<NotificationDonationRejected> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationDonationRejected.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationDonationRejected,
            Builder> implements NotificationDonationRejectedOrBuilder {

        // Construct using
        // com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected.newBuilder()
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

        public NotificationDonationRejected.Builder setId(String value) {
            copyOnWrite();
            instance.setId(value);
            return this;
        }

        /**
         * <code>string id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public NotificationDonationRejected.Builder clearId() {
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
        public NotificationDonationRejected.Builder setIdBytes(ByteString value) {
            copyOnWrite();
            instance.setIdBytes(value);
            return this;
        }

    }

}
