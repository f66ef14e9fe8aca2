package com.sellerex.websocket.proxy.protocol.presence;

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

public final class AppStatus extends
        GeneratedMessageLite<AppStatus, AppStatus.Builder> implements
        AppStatusOrBuilder {
    private AppStatus() {
        application_ = "";
        statuses_ = emptyProtobufList();
    }

    public static final int SEQUENCE_NUMBER_FIELD_NUMBER = 1;
    private long sequenceNumber_;
    /**
     * @return The sequenceNumber.
     */
    @Override
    public long getSequenceNumber() {
        return sequenceNumber_;
    }
    /**
     * @param value The sequenceNumber to set.
     */
    private void setSequenceNumber(long value) {

        sequenceNumber_ = value;
    }
    private void clearSequenceNumber() {

        sequenceNumber_ = 0L;
    }

    public static final int APPLICATION_FIELD_NUMBER = 2;
    private String application_;
    /**
     * <code>string application = 2;</code>
     * @return The application.
     */
    @Override
    public String getApplication() {
        return application_;
    }
    /**
     * <code>string application = 2;</code>
     * @return The bytes for application.
     */
    @Override
    public ByteString
    getApplicationBytes() {
        return ByteString.copyFromUtf8(application_);
    }
    /**
     * <code>string application = 2;</code>
     * @param value The application to set.
     */
    private void setApplication(
            String value) {
        value.getClass();

        application_ = value;
    }
    /**
     * <code>string application = 2;</code>
     */
    private void clearApplication() {

        application_ = getDefaultInstance().getApplication();
    }
    /**
     * <code>string application = 2;</code>
     * @param value The bytes for application to set.
     */
    private void setApplicationBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        application_ = value.toStringUtf8();

    }

    public static final int STATUS_FIELD_NUMBER = 3;
    private int status_;
    /**
     * @return The enum numeric value on the wire for status.
     */
    @Override
    public int getStatusValue() {
        return status_;
    }
    /**
     * @return The status.
     */
    @Override
    public Status getStatus() {
        Status result = Status.forNumber(status_);
        return result == null ? Status.UNRECOGNIZED : result;
    }
    /**
     * @param value The enum numeric value on the wire for status to set.
     */
    private void setStatusValue(int value) {
        status_ = value;
    }
    /**
     * @param value The status to set.
     */
    private void setStatus(Status value) {
        status_ = value.getNumber();

    }
    private void clearStatus() {

        status_ = 0;
    }

    public static final int STATUS_TIMESTAMP_FIELD_NUMBER = 4;
    private long statusTimestamp_;
    /**
     * @return The statusTimestamp.
     */
    @Override
    public long getStatusTimestamp() {
        return statusTimestamp_;
    }
    /**
     * @param value The statusTimestamp to set.
     */
    private void setStatusTimestamp(long value) {

        statusTimestamp_ = value;
    }
    private void clearStatusTimestamp() {

        statusTimestamp_ = 0L;
    }

    public static final int STATUSES_FIELD_NUMBER = 5;
    private Internal.ProtobufList<StatusEntry> statuses_;
    @Override
    public List<StatusEntry> getStatusesList() {
        return statuses_;
    }
    public List<? extends StatusEntryOrBuilder>
    getStatusesOrBuilderList() {
        return statuses_;
    }
    @Override
    public int getStatusesCount() {
        return statuses_.size();
    }
    @Override
    public StatusEntry getStatuses(int index) {
        return statuses_.get(index);
    }
    public StatusEntryOrBuilder getStatusesOrBuilder(
            int index) {
        return statuses_.get(index);
    }
    private void ensureStatusesIsMutable() {
        Internal.ProtobufList<StatusEntry> tmp = statuses_;
        if (!tmp.isModifiable()) {
            statuses_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setStatuses(
            int index, StatusEntry value) {
        value.getClass();
        ensureStatusesIsMutable();
        statuses_.set(index, value);
    }
    private void addStatuses(StatusEntry value) {
        value.getClass();
        ensureStatusesIsMutable();
        statuses_.add(value);
    }
    private void addStatuses(
            int index, StatusEntry value) {
        value.getClass();
        ensureStatusesIsMutable();
        statuses_.add(index, value);
    }
    private void addAllStatuses(
            Iterable<? extends StatusEntry> values) {
        ensureStatusesIsMutable();
        AbstractMessageLite.addAll(
                values, statuses_);
    }
    private void clearStatuses() {
        statuses_ = emptyProtobufList();
    }
    private void removeStatuses(int index) {
        ensureStatusesIsMutable();
        statuses_.remove(index);
    }

    public static AppStatus parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AppStatus parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStatus parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AppStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStatus parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AppStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AppStatus parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AppStatus parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AppStatus parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AppStatus parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AppStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AppStatus prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    AppStatus, Builder> implements
            AppStatusOrBuilder {
        // Construct using AppStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @return The sequenceNumber.
         */
        @Override
        public long getSequenceNumber() {
            return instance.getSequenceNumber();
        }
        /**
         * @param value The sequenceNumber to set.
         * @return This builder for chaining.
         */
        public Builder setSequenceNumber(long value) {
            copyOnWrite();
            instance.setSequenceNumber(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearSequenceNumber() {
            copyOnWrite();
            instance.clearSequenceNumber();
            return this;
        }

        /**
         * <code>string application = 2;</code>
         * @return The application.
         */
        @Override
        public String getApplication() {
            return instance.getApplication();
        }
        /**
         * <code>string application = 2;</code>
         * @return The bytes for application.
         */
        @Override
        public ByteString
        getApplicationBytes() {
            return instance.getApplicationBytes();
        }
        /**
         * <code>string application = 2;</code>
         * @param value The application to set.
         * @return This builder for chaining.
         */
        public Builder setApplication(
                String value) {
            copyOnWrite();
            instance.setApplication(value);
            return this;
        }
        /**
         * <code>string application = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearApplication() {
            copyOnWrite();
            instance.clearApplication();
            return this;
        }
        /**
         * <code>string application = 2;</code>
         * @param value The bytes for application to set.
         * @return This builder for chaining.
         */
        public Builder setApplicationBytes(
                ByteString value) {
            copyOnWrite();
            instance.setApplicationBytes(value);
            return this;
        }

        /**
         * @return The enum numeric value on the wire for status.
         */
        @Override
        public int getStatusValue() {
            return instance.getStatusValue();
        }
        /**
         * @param value The enum numeric value on the wire for status to set.
         * @return This builder for chaining.
         */
        public Builder setStatusValue(int value) {
            copyOnWrite();
            instance.setStatusValue(value);
            return this;
        }
        /**
         * @return The status.
         */
        @Override
        public Status getStatus() {
            return instance.getStatus();
        }
        /**
         * @param value The status to set.
         * @return This builder for chaining.
         */
        public Builder setStatus(Status value) {
            copyOnWrite();
            instance.setStatus(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearStatus() {
            copyOnWrite();
            instance.clearStatus();
            return this;
        }

        /**
         * @return The statusTimestamp.
         */
        @Override
        public long getStatusTimestamp() {
            return instance.getStatusTimestamp();
        }
        /**
         * @param value The statusTimestamp to set.
         * @return This builder for chaining.
         */
        public Builder setStatusTimestamp(long value) {
            copyOnWrite();
            instance.setStatusTimestamp(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearStatusTimestamp() {
            copyOnWrite();
            instance.clearStatusTimestamp();
            return this;
        }

        @Override
        public List<StatusEntry> getStatusesList() {
            return Collections.unmodifiableList(
                    instance.getStatusesList());
        }
        @Override
        public int getStatusesCount() {
            return instance.getStatusesCount();
        }
        @Override
        public StatusEntry getStatuses(int index) {
            return instance.getStatuses(index);
        }
        public Builder setStatuses(
                int index, StatusEntry value) {
            copyOnWrite();
            instance.setStatuses(index, value);
            return this;
        }
        public Builder setStatuses(
                int index, StatusEntry.Builder builderForValue) {
            copyOnWrite();
            instance.setStatuses(index,
                    builderForValue.build());
            return this;
        }
        public Builder addStatuses(StatusEntry value) {
            copyOnWrite();
            instance.addStatuses(value);
            return this;
        }
        public Builder addStatuses(
                int index, StatusEntry value) {
            copyOnWrite();
            instance.addStatuses(index, value);
            return this;
        }
        public Builder addStatuses(
                StatusEntry.Builder builderForValue) {
            copyOnWrite();
            instance.addStatuses(builderForValue.build());
            return this;
        }
        public Builder addStatuses(
                int index, StatusEntry.Builder builderForValue) {
            copyOnWrite();
            instance.addStatuses(index,
                    builderForValue.build());
            return this;
        }
        public Builder addAllStatuses(
                Iterable<? extends StatusEntry> values) {
            copyOnWrite();
            instance.addAllStatuses(values);
            return this;
        }
        public Builder clearStatuses() {
            copyOnWrite();
            instance.clearStatuses();
            return this;
        }
        public Builder removeStatuses(int index) {
            copyOnWrite();
            instance.removeStatuses(index);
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
                return new AppStatus();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "sequenceNumber_",
                        "application_",
                        "status_",
                        "statusTimestamp_",
                        "statuses_",
                        StatusEntry.class,
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u0002\u0002\u0208\u0003" +
                                "\f\u0004\u0002\u0005\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<AppStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (AppStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AppStatus>(DEFAULT_INSTANCE);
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


    private static final AppStatus DEFAULT_INSTANCE;
    static {
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = new AppStatus();
        GeneratedMessageLite.registerDefaultInstance(
                AppStatus.class, DEFAULT_INSTANCE);
    }

    public static AppStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<AppStatus> PARSER;

    public static Parser<AppStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
