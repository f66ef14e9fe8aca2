package com.sellerex.websocket.proxy.protocol.notifications.promotion;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class NotificationFriendRequestsPending extends
        GeneratedMessageLite<
                NotificationFriendRequestsPending, NotificationFriendRequestsPending.Builder> implements
        NotificationFriendRequestsPendingOrBuilder {
    private NotificationFriendRequestsPending() {
        token_ = "";
        from_ = emptyProtobufList();
    }

    public static final int TOKEN_FIELD_NUMBER = 1;
    private String token_;
    /**
     * <code>string token = 1;</code>
     * @return The token.
     */
    @Override
    public String getToken() {
        return token_;
    }
    /**
     * <code>string token = 1;</code>
     * @return The bytes for token.
     */
    @Override
    public ByteString
    getTokenBytes() {
        return ByteString.copyFromUtf8(token_);
    }
    /**
     * <code>string token = 1;</code>
     * @param value The token to set.
     */
    private void setToken(
            String value) {
        value.getClass();
        token_ = value;
    }
    /**
     * <code>string token = 1;</code>
     */
    private void clearToken() {
        token_ = getDefaultInstance().getToken();
    }
    /**
     * <code>string token = 1;</code>
     * @param value The bytes for token to set.
     */
    private void setTokenBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        token_ = value.toStringUtf8();
    }

    public static final int COUNT_FIELD_NUMBER = 2;
    private int count_;
    /**
     * <code>int32 count = 2;</code>
     * @return The count.
     */
    @Override
    public int getCount() {
        return count_;
    }
    /**
     * <code>int32 count = 2;</code>
     * @param value The count to set.
     */
    private void setCount(int value) {

        count_ = value;
    }
    /**
     * <code>int32 count = 2;</code>
     */
    private void clearCount() {

        count_ = 0;
    }

    public static final int ONLY_NEW_REQUESTS_FIELD_NUMBER = 3;
    private boolean onlyNewRequests_;
    /**
     * <code>bool only_new_requests = 3;</code>
     * @return The onlyNewRequests.
     */
    @Override
    public boolean getOnlyNewRequests() {
        return onlyNewRequests_;
    }
    /**
     * <code>bool only_new_requests = 3;</code>
     * @param value The onlyNewRequests to set.
     */
    private void setOnlyNewRequests(boolean value) {

        onlyNewRequests_ = value;
    }
    /**
     * <code>bool only_new_requests = 3;</code>
     */
    private void clearOnlyNewRequests() {

        onlyNewRequests_ = false;
    }

    public static final int FROM_FIELD_NUMBER = 4;
    private Internal.ProtobufList<FriendRequestSender> from_;
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    @Override
    public List<FriendRequestSender> getFromList() {
        return from_;
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    public List<? extends FriendRequestSenderOrBuilder>
    getFromOrBuilderList() {
        return from_;
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    @Override
    public int getFromCount() {
        return from_.size();
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    @Override
    public FriendRequestSender getFrom(int index) {
        return from_.get(index);
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    public FriendRequestSenderOrBuilder getFromOrBuilder(
            int index) {
        return from_.get(index);
    }
    private void ensureFromIsMutable() {
        Internal.ProtobufList<FriendRequestSender> tmp = from_;
        if (!tmp.isModifiable()) {
            from_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void setFrom(
            int index, FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        from_.set(index, value);
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void addFrom(FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        from_.add(value);
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void addFrom(
            int index, FriendRequestSender value) {
        value.getClass();
        ensureFromIsMutable();
        from_.add(index, value);
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void addAllFrom(
            Iterable<? extends FriendRequestSender> values) {
        ensureFromIsMutable();
        AbstractMessageLite.addAll(
                values, from_);
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void clearFrom() {
        from_ = emptyProtobufList();
    }
    /**
     * <code>repeated FriendRequestSender from = 4;</code>
     */
    private void removeFrom(
            int index) {
        ensureFromIsMutable();
        from_.remove(index);
    }

    public static NotificationFriendRequestsPending parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationFriendRequestsPending parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationFriendRequestsPending parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationFriendRequestsPending parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationFriendRequestsPending parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NotificationFriendRequestsPending parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationFriendRequestsPending parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationFriendRequestsPending parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationFriendRequestsPending parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationFriendRequestsPending parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationFriendRequestsPending parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationFriendRequestsPending parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotificationFriendRequestsPending prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code NotificationFriendRequestsPending}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NotificationFriendRequestsPending, Builder> implements
            NotificationFriendRequestsPendingOrBuilder {
        // Construct using NotificationFriendRequestsPending.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string token = 1;</code>
         * @return The token.
         */
        @Override
        public String getToken() {
            return instance.getToken();
        }
        /**
         * <code>string token = 1;</code>
         * @return The bytes for token.
         */
        @Override
        public ByteString
        getTokenBytes() {
            return instance.getTokenBytes();
        }
        /**
         * <code>string token = 1;</code>
         * @param value The token to set.
         * @return This builder for chaining.
         */
        public Builder setToken(
                String value) {
            copyOnWrite();
            instance.setToken(value);
            return this;
        }
        /**
         * <code>string token = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearToken() {
            copyOnWrite();
            instance.clearToken();
            return this;
        }
        /**
         * <code>string token = 1;</code>
         * @param value The bytes for token to set.
         * @return This builder for chaining.
         */
        public Builder setTokenBytes(
                ByteString value) {
            copyOnWrite();
            instance.setTokenBytes(value);
            return this;
        }

        /**
         * <code>int32 count = 2;</code>
         * @return The count.
         */
        @Override
        public int getCount() {
            return instance.getCount();
        }
        /**
         * <code>int32 count = 2;</code>
         * @param value The count to set.
         * @return This builder for chaining.
         */
        public Builder setCount(int value) {
            copyOnWrite();
            instance.setCount(value);
            return this;
        }
        /**
         * <code>int32 count = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearCount() {
            copyOnWrite();
            instance.clearCount();
            return this;
        }

        /**
         * <code>bool only_new_requests = 3;</code>
         * @return The onlyNewRequests.
         */
        @Override
        public boolean getOnlyNewRequests() {
            return instance.getOnlyNewRequests();
        }
        /**
         * <code>bool only_new_requests = 3;</code>
         * @param value The onlyNewRequests to set.
         * @return This builder for chaining.
         */
        public Builder setOnlyNewRequests(boolean value) {
            copyOnWrite();
            instance.setOnlyNewRequests(value);
            return this;
        }
        /**
         * <code>bool only_new_requests = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearOnlyNewRequests() {
            copyOnWrite();
            instance.clearOnlyNewRequests();
            return this;
        }

        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        @Override
        public List<FriendRequestSender> getFromList() {
            return Collections.unmodifiableList(
                    instance.getFromList());
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        @Override
        public int getFromCount() {
            return instance.getFromCount();
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        @Override
        public FriendRequestSender getFrom(int index) {
            return instance.getFrom(index);
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder setFrom(
                int index, FriendRequestSender value) {
            copyOnWrite();
            instance.setFrom(index, value);
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder setFrom(
                int index, FriendRequestSender.Builder builderForValue) {
            copyOnWrite();
            instance.setFrom(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder addFrom(FriendRequestSender value) {
            copyOnWrite();
            instance.addFrom(value);
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder addFrom(
                int index, FriendRequestSender value) {
            copyOnWrite();
            instance.addFrom(index, value);
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder addFrom(
                FriendRequestSender.Builder builderForValue) {
            copyOnWrite();
            instance.addFrom(builderForValue.build());
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder addFrom(
                int index, FriendRequestSender.Builder builderForValue) {
            copyOnWrite();
            instance.addFrom(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder addAllFrom(
                Iterable<? extends FriendRequestSender> values) {
            copyOnWrite();
            instance.addAllFrom(values);
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder clearFrom() {
            copyOnWrite();
            instance.clearFrom();
            return this;
        }
        /**
         * <code>repeated FriendRequestSender from = 4;</code>
         */
        public Builder removeFrom(
                int index) {
            copyOnWrite();
            instance.removeFrom(index);
            return this;
        }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationFriendRequestsPending();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "token_",
                        "count_",
                        "onlyNewRequests_",
                        "from_",
                        FriendRequestSender.class,
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\u0208\u0002"
                                + "\u0004\u0003\u0007\u0004\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NotificationFriendRequestsPending> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestsPending.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationFriendRequestsPending>(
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


    private static final NotificationFriendRequestsPending DEFAULT_INSTANCE;
    static {
        NotificationFriendRequestsPending defaultInstance = new NotificationFriendRequestsPending();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                NotificationFriendRequestsPending.class, defaultInstance);
    }

    public static NotificationFriendRequestsPending getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NotificationFriendRequestsPending> PARSER;

    public static com.google.protobuf.Parser<NotificationFriendRequestsPending> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
