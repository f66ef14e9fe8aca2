package com.sellerex.websocket.proxy.protocol.notifications.store;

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

public final class NotificationPurchasesReceived extends
    GeneratedMessageLite<
        NotificationPurchasesReceived, NotificationPurchasesReceived.Builder> implements
    NotificationPurchasesReceivedOrBuilder {
  private NotificationPurchasesReceived() {
    shopItems_ = emptyProtobufList();
    token_ = "";
  }
  public static final int PRODUCT_FIELD_NUMBER = 1;
  private IdShopProduct product_;
  @Override
  public boolean hasProduct() {
    return product_ != null;
  }
  @Override
  public IdShopProduct getProduct() {
    return product_ == null ? IdShopProduct.getDefaultInstance() : product_;
  }
  private void setProduct(IdShopProduct value) {
    value.getClass();
    product_ = value;
    
    }
  private void mergeProduct(IdShopProduct value) {
    value.getClass();
  if (product_ != null &&
        product_ != IdShopProduct.getDefaultInstance()) {
      product_ =
        IdShopProduct.newBuilder(product_).mergeFrom(value).buildPartial();
    } else {
      product_ = value;
    }
    
  }
  private void clearProduct() {  product_ = null;
    
  }

  public static final int PRODUCT_QUANTITY_FIELD_NUMBER = 2;
  private int productQuantity_;
  @Override
  public int getProductQuantity() {
    return productQuantity_;
  }
  private void setProductQuantity(int value) {
    
    productQuantity_ = value;
  }
  private void clearProductQuantity() {
    
    productQuantity_ = 0;
  }

  public static final int SHOP_ITEMS_FIELD_NUMBER = 3;
  private Internal.ProtobufList<IdShopItem> shopItems_;
  @Override
  public List<IdShopItem> getShopItemsList() {
    return shopItems_;
  }
  public List<? extends IdShopItemOrBuilder> 
      getShopItemsOrBuilderList() {
    return shopItems_;
  }
  @Override
  public int getShopItemsCount() {
    return shopItems_.size();
  }
  @Override
  public IdShopItem getShopItems(int index) {
    return shopItems_.get(index);
  }
  public IdShopItemOrBuilder getShopItemsOrBuilder(
      int index) {
    return shopItems_.get(index);
  }
  private void ensureShopItemsIsMutable() {
    Internal.ProtobufList<IdShopItem> tmp = shopItems_;
    if (!tmp.isModifiable()) {
      shopItems_ =
          GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setShopItems(
      int index, IdShopItem value) {
    value.getClass();
  ensureShopItemsIsMutable();
    shopItems_.set(index, value);
  }
  private void addShopItems(IdShopItem value) {
    value.getClass();
  ensureShopItemsIsMutable();
    shopItems_.add(value);
  }
  private void addShopItems(
      int index, IdShopItem value) {
    value.getClass();
  ensureShopItemsIsMutable();
    shopItems_.add(index, value);
  }
  private void addAllShopItems(
      Iterable<? extends IdShopItem> values) {
    ensureShopItemsIsMutable();
    AbstractMessageLite.addAll(
        values, shopItems_);
  }
  private void clearShopItems() {
    shopItems_ = emptyProtobufList();
  }
  private void removeShopItems(int index) {
    ensureShopItemsIsMutable();
    shopItems_.remove(index);
  }

  public static final int TOKEN_FIELD_NUMBER = 4;
  private String token_;
  @Override
  public String getToken() {
    return token_;
  }
  @Override
  public ByteString
      getTokenBytes() {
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

  public static NotificationPurchasesReceived parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NotificationPurchasesReceived parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPurchasesReceived parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NotificationPurchasesReceived parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPurchasesReceived parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static NotificationPurchasesReceived parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPurchasesReceived parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static NotificationPurchasesReceived parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationPurchasesReceived parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationPurchasesReceived parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationPurchasesReceived parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static NotificationPurchasesReceived parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationPurchasesReceived prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NotificationPurchasesReceived, Builder> implements
      NotificationPurchasesReceivedOrBuilder {
    // Construct using NotificationPurchasesReceived.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @Override
    public boolean hasProduct() {
      return instance.hasProduct();
    }
    @Override
    public IdShopProduct getProduct() {
      return instance.getProduct();
    }
    public Builder setProduct(IdShopProduct value) {
      copyOnWrite();
      instance.setProduct(value);
      return this;
    }
    public Builder setProduct(
        IdShopProduct.Builder builderForValue) {
      copyOnWrite();
      instance.setProduct(builderForValue.build());
      return this;
    }
    public Builder mergeProduct(IdShopProduct value) {
      copyOnWrite();
      instance.mergeProduct(value);
      return this;
    }
    public Builder clearProduct() {  copyOnWrite();
      instance.clearProduct();
      return this;
    }

    @Override
    public int getProductQuantity() {
      return instance.getProductQuantity();
    }
    public Builder setProductQuantity(int value) {
      copyOnWrite();
      instance.setProductQuantity(value);
      return this;
    }
    public Builder clearProductQuantity() {
      copyOnWrite();
      instance.clearProductQuantity();
      return this;
    }

    @Override
    public List<IdShopItem> getShopItemsList() {
      return Collections.unmodifiableList(
          instance.getShopItemsList());
    }
    @Override
    public int getShopItemsCount() {
      return instance.getShopItemsCount();
    }
    @Override
    public IdShopItem getShopItems(int index) {
      return instance.getShopItems(index);
    }
    public Builder setShopItems(
        int index, IdShopItem value) {
      copyOnWrite();
      instance.setShopItems(index, value);
      return this;
    }
    public Builder setShopItems(
        int index, IdShopItem.Builder builderForValue) {
      copyOnWrite();
      instance.setShopItems(index, builderForValue.build());
      return this;
    }
    public Builder addShopItems(IdShopItem value) {
      copyOnWrite();
      instance.addShopItems(value);
      return this;
    }
    public Builder addShopItems(
        int index, IdShopItem value) {
      copyOnWrite();
      instance.addShopItems(index, value);
      return this;
    }
    public Builder addShopItems(
        IdShopItem.Builder builderForValue) {
      copyOnWrite();
      instance.addShopItems(builderForValue.build());
      return this;
    }
    public Builder addShopItems(
        int index, IdShopItem.Builder builderForValue) {
      copyOnWrite();
      instance.addShopItems(index, builderForValue.build());
      return this;
    }
    public Builder addAllShopItems(
        Iterable<? extends IdShopItem> values) {
      copyOnWrite();
      instance.addAllShopItems(values);
      return this;
    }
    public Builder clearShopItems() {
      copyOnWrite();
      instance.clearShopItems();
      return this;
    }
    public Builder removeShopItems(int index) {
      copyOnWrite();
      instance.removeShopItems(index);
      return this;
    }

    @Override
    public String getToken() {
      return instance.getToken();
    }
    @Override
    public ByteString
        getTokenBytes() {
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

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NotificationPurchasesReceived();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "product_",
            "productQuantity_",
            "shopItems_",
            IdShopItem.class,
            "token_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\t\u0002\u0004\u0003" +
              "\u001b\u0004\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NotificationPurchasesReceived> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationPurchasesReceived.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationPurchasesReceived>(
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


  private static final NotificationPurchasesReceived DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new NotificationPurchasesReceived();
    GeneratedMessageLite.registerDefaultInstance(
      NotificationPurchasesReceived.class, DEFAULT_INSTANCE);
  }

  public static NotificationPurchasesReceived getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<NotificationPurchasesReceived> PARSER;

  public static Parser<NotificationPurchasesReceived> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
