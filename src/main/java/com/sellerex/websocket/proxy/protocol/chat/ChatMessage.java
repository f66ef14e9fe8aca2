package com.sellerex.websocket.proxy.protocol.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Protobuf type {@code ChatMessage}
 */
public final class ChatMessage extends
        GeneratedMessageLite<ChatMessage, ChatMessage.Builder> implements
        ChatMessageOrBuilder {
    private ChatMessage() {
    }
    public enum KindCase {
        MEMBER_ADDED(1),
        NEW_MESSAGE(2),
        KIND_NOT_SET(0);
        private final int value;
        private KindCase(int value) {
            this.value = value;
        }
        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number, or null if none.
         *
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static KindCase valueOf(int value) {
            return forNumber(value);
        }

        public static KindCase forNumber(int value) {
            switch (value) {
                case 1: return MEMBER_ADDED;
                case 2: return NEW_MESSAGE;
                case 0: return KIND_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };

    private int kindCase_ = 0;
    private Object kind_;
    public KindCase
    getKindCase() {
        return KindCase.forNumber(
                kindCase_);
    }

    private void clearKind() {
        kindCase_ = 0;
        kind_ = null;
    }

    public static final int MEMBER_ADDED_FIELD_NUMBER = 1;
    /**
     * <code>ChatMember member_added = 1;</code>
     */
    @java.lang.Override
    public boolean hasMemberAdded() {
        return kindCase_ == 1;
    }
    /**
     * <code>ChatMember member_added = 1;</code>
     */
    @java.lang.Override
    public ChatMember getMemberAdded() {
        if (kindCase_ == 1) {
            return (ChatMember) kind_;
        }
        return ChatMember.getDefaultInstance();
    }
    /**
     * <code>ChatMember member_added = 1;</code>
     */
    private void setMemberAdded(ChatMember value) {
        Objects.requireNonNull(value);
        kind_ = value;
        kindCase_ = 1;
    }
    /**
     * <code>ChatMember member_added = 1;</code>
     */
    private void mergeMemberAdded(ChatMember value) {
        Objects.requireNonNull(value);
        if (kindCase_ == 1 &&
                kind_ != ChatMember.getDefaultInstance()) {
            kind_ = ChatMember.newBuilder((ChatMember) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 1;
    }
    /**
     * <code>ChatMember member_added = 1;</code>
     */
    private void clearMemberAdded() {
        if (kindCase_ == 1) {
            kindCase_ = 0;
            kind_ = null;
        }
    }

    public static final int NEW_MESSAGE_FIELD_NUMBER = 2;
    /**
     * <code>ChatNewMessage new_message = 2;</code>
     */
    @java.lang.Override
    public boolean hasNewMessage() {
        return kindCase_ == 2;
    }
    /**
     * <code>ChatNewMessage new_message = 2;</code>
     */
    @java.lang.Override
    public ChatNewMessage getNewMessage() {
        if (kindCase_ == 2) {
            return (ChatNewMessage) kind_;
        }
        return ChatNewMessage.getDefaultInstance();
    }
    /**
     * <code>ChatNewMessage new_message = 2;</code>
     */
    private void setNewMessage(ChatNewMessage value) {
        Objects.requireNonNull(value);
        kind_ = value;
        kindCase_ = 2;
    }
    /**
     * <code>ChatNewMessage new_message = 2;</code>
     */
    private void mergeNewMessage(ChatNewMessage value) {
        Objects.requireNonNull(value);
        if (kindCase_ == 2 &&
                kind_ != ChatNewMessage.getDefaultInstance()) {
            kind_ = ChatNewMessage.newBuilder((ChatNewMessage) kind_)
                    .mergeFrom(value).buildPartial();
        } else {
            kind_ = value;
        }
        kindCase_ = 2;
    }
    /**
     * <code>ChatNewMessage new_message = 2;</code>
     */
    private void clearNewMessage() {
        if (kindCase_ == 2) {
            kindCase_ = 0;
            kind_ = null;
        }
    }


    public static ChatMessage parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMessage parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChatMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ChatMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ChatMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ChatMessage parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static ChatMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChatMessage parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ChatMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ChatMessage parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ChatMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ChatMessage prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code ChatMessage}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ChatMessage, Builder> implements
            ChatMessageOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.chat.ChatMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public KindCase
        getKindCase() {
            return instance.getKindCase();
        }

        public Builder clearKind() {
            copyOnWrite();
            instance.clearKind();
            return this;
        }


        /**
         * <code>ChatMember member_added = 1;</code>
         */
        @java.lang.Override
        public boolean hasMemberAdded() {
            return instance.hasMemberAdded();
        }
        /**
         * <code>ChatMember member_added = 1;</code>
         */
        @java.lang.Override
        public ChatMember getMemberAdded() {
            return instance.getMemberAdded();
        }
        /**
         * <code>ChatMember member_added = 1;</code>
         */
        public Builder setMemberAdded(ChatMember value) {
            copyOnWrite();
            instance.setMemberAdded(value);
            return this;
        }
        /**
         * <code>ChatMember member_added = 1;</code>
         */
        public Builder setMemberAdded(
                ChatMember.Builder builderForValue) {
            copyOnWrite();
            instance.setMemberAdded(builderForValue.build());
            return this;
        }
        /**
         * <code>ChatMember member_added = 1;</code>
         */
        public Builder mergeMemberAdded(ChatMember value) {
            copyOnWrite();
            instance.mergeMemberAdded(value);
            return this;
        }
        /**
         * <code>ChatMember member_added = 1;</code>
         */
        public Builder clearMemberAdded() {
            copyOnWrite();
            instance.clearMemberAdded();
            return this;
        }

        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        @java.lang.Override
        public boolean hasNewMessage() {
            return instance.hasNewMessage();
        }
        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        @java.lang.Override
        public ChatNewMessage getNewMessage() {
            return instance.getNewMessage();
        }
        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        public Builder setNewMessage(ChatNewMessage value) {
            copyOnWrite();
            instance.setNewMessage(value);
            return this;
        }
        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        public Builder setNewMessage(
                ChatNewMessage.Builder builderForValue) {
            copyOnWrite();
            instance.setNewMessage(builderForValue.build());
            return this;
        }
        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        public Builder mergeNewMessage(ChatNewMessage value) {
            copyOnWrite();
            instance.mergeNewMessage(value);
            return this;
        }
        /**
         * <code>ChatNewMessage new_message = 2;</code>
         */
        public Builder clearNewMessage() {
            copyOnWrite();
            instance.clearNewMessage();
            return this;
        }
    }
    @java.lang.Override

    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ChatMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "kind_",
                        "kindCase_",
                        ChatMember.class,
                        ChatNewMessage.class,
                };
                String info =
                        "\u0000\u0002\u0001\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001<\u0000" +
                                "\u0002<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ChatMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ChatMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<ChatMessage>(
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


    private static final ChatMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ChatMessage();
        GeneratedMessageLite.registerDefaultInstance(
                ChatMessage.class, DEFAULT_INSTANCE);
    }

    public static ChatMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ChatMessage> PARSER;

    public static Parser<ChatMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
