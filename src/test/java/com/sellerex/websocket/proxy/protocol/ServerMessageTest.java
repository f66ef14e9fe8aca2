/*
 * Checks that ServerMessage, a protobuf-generated message, keeps a presence update and a custom
 * notification through a round trip to bytes. Each message is built, turned into bytes with
 * toByteArray and read back with parseFrom. Each field read back is then compared with the value
 * that was set on the builder.
 */
package com.sellerex.websocket.proxy.protocol;

import static org.junit.Assert.assertEquals;

import com.sellerex.websocket.proxy.protocol.common.Account;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationCustom;
import com.sellerex.websocket.proxy.protocol.presence.AppStatus;
import com.sellerex.websocket.proxy.protocol.presence.Presence;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;
import com.sellerex.websocket.proxy.protocol.presence.Status;
import org.junit.Test;

public class ServerMessageTest {

    @Test
    public void presenceAndCustomNotificationSurviveTheWire() throws Exception {
        // The nested builders are passed without calling build(): generated protobuf setters and
        // adders also accept a Builder and build it when the outer message is built.
        ServerMessage sent = ServerMessage.newBuilder()
                .setVersion(1)
                .setPresence(PresenceMessage.newBuilder().addPresences(Presence.newBuilder()
                        .setAccount(IdSocialAccount.newBuilder().setAccount(Account.newBuilder().setAccount("scid-1")))
                        .addStatus(AppStatus.newBuilder().setApplication("game").setStatus(Status.STATUS_IN_OPEN_WORLD))))
                .build();
        ServerMessage notification = ServerMessage.newBuilder()
                .setNotification(NotificationMessage.newBuilder().setCustom(NotificationCustom.newBuilder()
                        .setMessageKey("message").setButtonKey("button").setLink("https://test.example/")))
                .build();

        // getPresences(0) and getStatus(0) read the first entry of repeated fields, and each holds
        // exactly one entry here.
        Presence presence = ServerMessage.parseFrom(sent.toByteArray()).getPresence().getPresences(0);
        assertEquals("scid-1", presence.getAccount().getAccount().getAccount());
        assertEquals(Status.STATUS_IN_OPEN_WORLD, presence.getStatus(0).getStatus());
        assertEquals("game", presence.getStatus(0).getApplication());

        NotificationMessage received = ServerMessage.parseFrom(notification.toByteArray()).getNotification();
        // getKindCase names the one field of the oneof that came back set, so CUSTOM shows that
        // the custom notification, and no other kind, survived parsing.
        assertEquals(NotificationMessage.KindCase.CUSTOM, received.getKindCase());
        assertEquals("message", received.getCustom().getMessageKey());
        assertEquals("button", received.getCustom().getButtonKey());
        assertEquals("https://test.example/", received.getCustom().getLink());
    }
}
