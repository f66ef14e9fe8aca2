/*
 * Read-only view shared by IdSocialAccount and its Builder: it reports which single identity is
 * set, and a getter for an unset one returns that type's default instance.
 */
package com.sellerex.websocket.proxy.protocol.common;

public interface IdSocialAccountOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  boolean hasAccount();
  com.sellerex.websocket.proxy.protocol.common.Account getAccount();

  boolean hasAppAccount();
  com.sellerex.websocket.proxy.protocol.common.ApplicationAccount getAppAccount();

  public com.sellerex.websocket.proxy.protocol.common.IdSocialAccount.IdCase getIdCase();
}
