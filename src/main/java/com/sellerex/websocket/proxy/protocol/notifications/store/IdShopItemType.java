package com.sellerex.websocket.proxy.protocol.notifications.store;

import com.google.protobuf.Internal;

public enum IdShopItemType
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>UNKNOWN = 0;</code>
   */
  UNKNOWN(0),
  /**
   * <code>SEASON_PASS = 1;</code>
   */
  SEASON_PASS(1),
  /**
   * Stands for wire numbers this enum does not list; it has no number of its own, so getNumber
   * throws for it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>UNKNOWN = 0;</code>
   */
  public static final int UNKNOWN_VALUE = 0;
  /**
   * <code>SEASON_PASS = 1;</code>
   */
  public static final int SEASON_PASS_VALUE = 1;


  @Override
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @Deprecated
  public static IdShopItemType valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static IdShopItemType forNumber(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return SEASON_PASS;
      // Unlisted numbers give null, not UNRECOGNIZED, so callers must handle null; for example,
      // forNumber(2) returns null.
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<IdShopItemType>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Number lookup for the protobuf runtime; it delegates to forNumber, so it also returns null for
   * unlisted numbers.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      IdShopItemType> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<IdShopItemType>() {
          @Override
          public IdShopItemType findValueByNumber(int number) {
            return IdShopItemType.forNumber(number);
          }
        };

  public static com.google.protobuf.Internal.EnumVerifier 
      internalGetVerifier() {
    return IdShopItemTypeVerifier.INSTANCE;
  }

  private static final class IdShopItemTypeVerifier implements 
           com.google.protobuf.Internal.EnumVerifier { 
              static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new IdShopItemTypeVerifier();
             @Override
             public boolean isInRange(int number) {
               // A number counts as in range only if forNumber knows it, so only 0 and 1 pass.
               return IdShopItemType.forNumber(number) != null;
             }
           };

  private final int value;

  private IdShopItemType(int value) {
    this.value = value;
  }

}
