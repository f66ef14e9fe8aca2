// Stand-in for the SDK's backend, which can't be had here: the websocket at wss://…/ws?token=…. It reads the
// ClientToken, keeps the sockets per account and sends, as binary ServerMessage frames, the notifications and
// presences that the other calls cause. A game that is not logged in (no account token) is told on connecting of
// the friend requests waiting for the account its game account belongs to. okhttp's websocket answers the
// client's pings by itself.
package com.sellerex.stubserver;

import com.google.protobuf.Timestamp;
import com.sellerex.stubserver.State.Account;
import com.sellerex.websocket.proxy.protocol.ClientToken;
import com.sellerex.websocket.proxy.protocol.ServerMessage;
import com.sellerex.websocket.proxy.protocol.common.ApplicationAccount;
import com.sellerex.websocket.proxy.protocol.common.IdImage;
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.FriendRequestSender;
import com.sellerex.websocket.proxy.protocol.notifications.promotion.NotificationFriendRequestsPending;
import com.sellerex.websocket.proxy.protocol.presence.AppStatus;
import com.sellerex.websocket.proxy.protocol.presence.Presence;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;
import com.sellerex.websocket.proxy.protocol.presence.Status;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import org.json.JSONObject;

final class Push {
    private final State state;
    private final Jws jws;
    private final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    /** Notifications for accounts without a socket, sent when one opens. */
    private final Map<String, List<ServerMessage.Builder>> waiting = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    Push(State state, Jws jws) {
        this.state = state;
        this.jws = jws;
    }

    MockResponse upgrade(RecordedRequest request) {
        ClientToken token;
        try {
            token = ClientToken.parseFrom(Base64.getUrlDecoder().decode(request.getRequestUrl().queryParameter("token")));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
        Account account, player;
        synchronized (state) {
            account = token.getAccountToken().isEmpty() ? null : state.byToken(jws, token.getAccountToken());
            JSONObject game = account == null ? Jws.read(token.getAppToken()) : null;
            player = game == null || !game.has("pid") ? null : state.resolve(null, game.optString("pid"), game.optString("pt"), false);
        }
        if (token.getAppToken().isEmpty() || (!token.getAccountToken().isEmpty() && account == null)) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (account == null) {
                    if (player != null) remind(ws, player);
                    return;
                }
                synchronized (waiting) { // a notification sent meanwhile is either queued before this or sent to the socket
                    sockets.computeIfAbsent(account.key, k -> ConcurrentHashMap.newKeySet()).add(ws);
                    List<ServerMessage.Builder> queued = waiting.remove(account.key);
                    if (queued != null) queued.forEach(m -> send(account, m));
                }
                presenceChanged(account);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                gone(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                gone(ws);
            }

            private void gone(WebSocket ws) {
                if (account != null && sockets.getOrDefault(account.key, Set.of()).remove(ws)) presenceChanged(account);
            }
        });
    }

    boolean online(Account a) {
        return !a.forcedOffline && !sockets.getOrDefault(a.key, Set.of()).isEmpty();
    }

    void notify(Account to, NotificationMessage.Builder notification) {
        ServerMessage.Builder message = message(notification);
        synchronized (waiting) {
            if (!send(to, message)) waiting.computeIfAbsent(to.key, k -> new ArrayList<>()).add(message);
        }
    }

    /** The friend requests waiting for a: their count and up to three senders. */
    private void remind(WebSocket ws, Account a) {
        NotificationFriendRequestsPending.Builder pending = NotificationFriendRequestsPending.newBuilder();
        synchronized (state) {
            pending.setToken(state.id(16)).setCount(a.received.size());
            for (String k : a.received.keySet()) {
                Account from = state.accounts.get(k);
                if (from.scid == null || pending.getFromCount() == 3) continue;
                FriendRequestSender.Builder sender = FriendRequestSender.newBuilder().setFromScid(from.scid).setImage(image(from));
                if (from.name != null) sender.setName(from.name);
                pending.addFrom(sender);
            }
        }
        if (pending.getFromCount() > 0) ws.send(bytes(message(NotificationMessage.newBuilder().setFriendRequestsPending(pending))));
    }

    private static ServerMessage.Builder message(NotificationMessage.Builder notification) {
        long now = System.currentTimeMillis();
        notification.setIssuedAt(timestamp(now)).setExpiration(timestamp(now + 86_400_000L));
        return ServerMessage.newBuilder().setNotification(notification);
    }

    /** Tells the friends of a that it came, went or changed its offline flag. */
    void presenceChanged(Account a) {
        List<Account> friends = new ArrayList<>();
        PresenceMessage message;
        synchronized (state) {
            message = PresenceMessage.newBuilder().addPresences(presence(a)).build();
            a.friends.keySet().forEach(k -> friends.add(state.accounts.get(k)));
        }
        for (Account f : friends) {
            if (f != null) send(f, ServerMessage.newBuilder().setPresence(message));
        }
    }

    Presence presence(Account a) {
        Presence.Builder p = Presence.newBuilder().setAccount(account(a));
        if (a.lastApp != null) {
            p.addStatus(AppStatus.newBuilder().setSequenceNumber(sequence.incrementAndGet()).setApplication(a.lastApp)
                    .setStatus(online(a) ? Status.STATUS_ONLINE : Status.STATUS_OFFLINE)
                    .setStatusTimestamp(System.currentTimeMillis()));
        }
        return p.build();
    }

    private boolean send(Account to, ServerMessage.Builder message) {
        Set<WebSocket> open = sockets.getOrDefault(to.key, Set.of());
        ByteString bytes = bytes(message);
        open.forEach(ws -> ws.send(bytes));
        return !open.isEmpty();
    }

    private ByteString bytes(ServerMessage.Builder message) {
        return ByteString.of(message.setVersion(1).setSequenceNumber(sequence.incrementAndGet()).build().toByteArray());
    }

    static IdSocialAccount account(Account a) {
        IdSocialAccount.Builder b = IdSocialAccount.newBuilder();
        if (a.scid != null) {
            b.setAccount(com.sellerex.websocket.proxy.protocol.common.Account.newBuilder().setAccount(a.scid).build());
        } else {
            b.setAppAccount(ApplicationAccount.newBuilder().setAccount(a.appAccount).setApp(a.app).build());
        }
        return b.build();
    }

    static IdImage image(Account a) {
        return IdImage.newBuilder().setAvatarImage(a.avatar == null ? "" : a.avatar).setImageUrl(a.imageUrl == null ? "" : a.imageUrl).build();
    }

    static Timestamp timestamp(long millis) {
        return Timestamp.newBuilder().setSeconds(millis / 1000).setNanos((int) (millis % 1000) * 1_000_000).build();
    }
}
