package com.sellerex.websocket.proxy.protocol.notifications.store;

/**
 * Read view shared by IdShopItem and its Builder, so code can read either one the same way.
 * getType returns UNRECOGNIZED for a number with no matching constant, while getTypeValue keeps
 * the raw number. getStatus never returns null: when unset it gives the default instance, so only
 * hasStatus tells unset from empty.
 */
public interface IdShopItemOrBuilder extends
    // @@protoc_insertion_point(interface_extends:IdShopItem)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>string id = 1;</code>
   * @return The id.
   */
  String getId();
  /**
   * <code>string id = 1;</code>
   * @return The bytes for id.
   */
  com.google.protobuf.ByteString
      getIdBytes();

  /**
   * <code>string product_id = 2;</code>
   * @return The productId.
   */
  String getProductId();
  /**
   * <code>string product_id = 2;</code>
   * @return The bytes for productId.
   */
  com.google.protobuf.ByteString
      getProductIdBytes();

  /**
   * <code>.IdShopItemType type = 3;</code>
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * <code>.IdShopItemType type = 3;</code>
   * @return The type.
   */
  IdShopItemType getType();

  /**
   * <code>repeated string applications = 4;</code>
   * @return A list containing the applications.
   */
  java.util.List<String>
      getApplicationsList();
  /**
   * <code>repeated string applications = 4;</code>
   * @return The count of applications.
   */
  int getApplicationsCount();
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the element to return.
   * @return The applications at the given index.
   */
  String getApplications(int index);
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the value to return.
   * @return The bytes of the applications at the given index.
   */
  com.google.protobuf.ByteString
      getApplicationsBytes(int index);

  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  boolean hasStatus();
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  IdShopItemStatus getStatus();
}
