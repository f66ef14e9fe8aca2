// Stand-in for the SDK's backend, which can't be had here: the HTTP API under /api. The SDK's clients POST
// form-encoded calls (and GET presence state.get); each is answered from State with {"ok":true,"data":{...}}, a
// refused call with HTTP 200 {"ok":false,"error":"<code>"}, and a bearer this server can't accept with 401.
package com.sellerex.stubserver;

import static com.sellerex.stubserver.Jws.obj;
import static com.sellerex.stubserver.Jws.with;

import com.sellerex.stubserver.State.Account;
import com.sellerex.stubserver.State.Item;
import com.sellerex.websocket.proxy.protocol.notifications.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.notifications.friends.Friend;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRemoved;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCancelled;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestCreated;
import com.sellerex.websocket.proxy.protocol.notifications.friends.NotificationFriendRequestRejected;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayReceived;
import com.sellerex.websocket.proxy.protocol.notifications.invitetoplay.NotificationInviteToPlayRejected;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusAvailable;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusDonationReceived;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatusDonationSent;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemType;
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationAccepted;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationReceived;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationDonationRejected;
import com.sellerex.websocket.proxy.protocol.notifications.store.NotificationPurchasesReceived;
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
    private static final String CDN = "https://cdn.test.example/assets/Android/mdpi/"; // the product images of a purchase
    private static final Pattern USER_AGENT = Pattern.compile("\\(([^;]*); ([^;]*);");
    private static final List<String> SCOPES = List.of("account/identifier.change", "account/identifier.link",
            "account/accountProtection.modify", "account/accountProtection.disable", "account/recoveryIdentifier.link");
    private final State st;
    private final Jws jws;
    private final Push push;
    private final List<String> games;

    /** A refused call: its error code, or null for 401. */
    private static final class Refused extends RuntimeException {
        final String code;

        Refused(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    private interface Action {
        JSONObject apply(Account me, Account target) throws Exception;
    }

    /** Who calls: the account of a scid token, or the game account of a host game's token. */
    private final class Caller {
        final Account account;
        final String pid, app;

        Caller(String bearer, String app) {
            JSONObject body = Jws.read(bearer);
            this.app = app;
            this.account = body != null && body.has("scid") ? st.byToken(jws, bearer) : null;
            if (body != null && body.has("scid") && account == null) throw new Refused(null);
            this.pid = account != null || bearer == null ? null : gameAccount(bearer);
        }

        Account account() {
            if (account == null) throw new Refused(null);
            return account;
        }

        /** The scid account, else the game account's (a guest if it is bound to none). */
        Account me() {
            Account me = account != null ? account : pid != null && app != null ? st.resolve(null, pid, app, true) : null;
            if (me == null) throw new Refused(null);
            if (app != null) me.lastApp = app;
            return me;
        }
    }

    Api(State st, Jws jws, Push push, List<String> games) {
        this.st = st;
        this.jws = jws;
        this.push = push;
        this.games = games;
    }

    MockResponse handle(RecordedRequest request) throws Exception {
        String call = request.getRequestUrl().encodedPath().substring("/api/".length());
        Map<String, String> form = new TreeMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String auth = request.getHeader("Authorization");
        Matcher userAgent = USER_AGENT.matcher(String.valueOf(request.getHeader("User-Agent")));
        synchronized (st) {
            try {
                Caller c = new Caller(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null, userAgent.find() ? userAgent.group(2) : null);
                if (call.equals("presence/v1/state.get")) {
                    PresenceMessage.Builder m = PresenceMessage.newBuilder();
                    for (String k : c.me().friends.keySet()) m.addPresences(push.presence(st.accounts.get(k)));
                    return new MockResponse().setBody(new Buffer().write(m.build().toByteArray()));
                }
                return json(obj("ok", true, "data", call(call, form, c)));
            } catch (Refused r) {
                return r.code == null ? new MockResponse().setResponseCode(401) : json(obj("ok", false, "error", r.code));
            }
        }
    }

    private JSONObject call(String call, Map<String, String> f, Caller c) throws Exception {
        Account me;
        switch (call) {
            case "ingame/account/login":
            case "ingame/account/create":
                if (!f.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("invalid_email_address");
                me = st.byEmail(f.get("email"), true);
                if (call.endsWith("create")) me.marketing = "true".equals(f.get("accept_marketing"));
                st.newPin(f.get("email"));
                return new JSONObject();
            case "ingame/account/login.validate":
                return validation(pinAccount(f, false), c.app);
            case "ingame/account/login.confirm":
                return connection(pinAccount(f, true), c.app, c.pid, false);
            case "ingame/account/create.confirm":
                return connection(pinAccount(f, true), c.app, c.pid, true);
            case "ingame/account/tokenLogin.validate":
                return validation(tokenAccount(f), f.get("application"));
            case "ingame/account/tokenLogin.confirm":
                return connection(tokenAccount(f), f.get("application"), c.pid, false);
            case "ingame/account/info.get":
                JSONArray connected = new JSONArray();
                c.account().bound.keySet().forEach(app -> connected.put(obj("system", game(app))));
                return obj("availableSystems", systems(), "connectedSystems", connected);
            case "ingame/account/settings.set":
                c.account().marketing = "true".equals(f.get("accept_marketing"));
            case "ingame/account/settings.get":
                JSONArray scopes = new JSONArray();
                c.account().consents.forEach((id, yes) -> scopes.put(scope(id, yes)));
                return obj("email_marketing_permission", c.account().marketing, "marketing_scope_consents", scopes);
            case "ingame/account/settings.setConsent":
                me = c.account();
                if (!me.consents.containsKey(f.get("marketing_scope"))) throw new Refused("generic");
                me.consents.put(f.get("marketing_scope"), "true".equals(f.get("marketing_scope_consent")));
                return scope(f.get("marketing_scope"), me.consents.get(f.get("marketing_scope")));

            case "account/v2/pinAuthentication.start":
                me = c.account();
                String scope = f.get("scope"), identifier = f.getOrDefault("identifier", "");
                if (!SCOPES.contains(scope)) throw new Refused("generic");
                if (!scope.endsWith(".link") && !identifier.equalsIgnoreCase(me.email)) throw new Refused("email_addresses_do_not_match");
                if (scope.endsWith("/identifier.link") && (!identifier.contains("@") || st.byEmail(identifier, false) != null)) {
                    throw new Refused("invalid_email_address");
                }
                String state = st.id(16);
                st.pinStates.put(state, new State.PinAuth(scope, identifier, me.key, st.newPin(identifier)));
                return obj("state", state);
            case "account/v2/pinAuthentication.complete":
                me = c.account();
                State.PinAuth p = st.pinStates.get(f.get("state"));
                if (p == null || !p.owner.equals(me.key) || System.currentTimeMillis() - p.time > State.PIN_LIFETIME) throw new Refused("expired");
                if (!p.pin.equals(f.get("pin"))) throw new Refused("invalid_pin");
                st.pinStates.remove(f.get("state"));
                String token = jws.sign(obj("typ", "auth", "scope", p.scope, "identifier", p.identifier, "owner", me.key, "iat", System.currentTimeMillis()));
                return obj("authentication", obj("scope", p.scope, "token", token));
            case "account/v2/identifier.change":
                me = c.account();
                authenticated(f.get("identifierChangeAuthenticationToken"), "account/identifier.change", me, "expired");
                String email = authenticated(f.get("identifierLinkAuthenticationToken"), "account/identifier.link", me, "expired").getString("identifier");
                if (st.byEmail(email, false) != null) throw new Refused("invalid_email_address");
                st.emails.remove(State.norm(me.email));
                st.emails.put(State.norm(email), me);
                me.email = email;
                return new JSONObject();
            case "account/v2/recoveryCodes.generate":
                List<String> codes = new ArrayList<>();
                while (codes.size() < 8) codes.add(st.id(12)); // the page groups them in fours
                return obj("codes", new JSONArray(codes), "token", jws.sign(obj("typ", "codes", "owner", c.account().key, "count", codes.size())));
            case "account/v2/accountProtection.enable":
                me = c.account();
                authenticated(f.get("accountAuthenticationToken"), "account/accountProtection.modify", me, "enable_account_protection_expired");
                JSONObject phone = authenticated(f.get("recoveryIdentifierAuthenticationToken"), "account/recoveryIdentifier.link", me, "enable_account_protection_expired");
                JSONObject recovery = jws.verify(f.get("recoveryCodesToken"));
                if (recovery == null || !me.key.equals(recovery.optString("owner"))) throw new Refused("enable_account_protection_expired");
                me.protection = obj("remainingCodes", recovery.getInt("count"), "recoveryIdentifier", obj("type", "PHONE", "value", phone.getString("identifier")));
                return new JSONObject();
            case "account/v2/accountProtection.disable":
                me = c.account();
                authenticated(f.get("accountAuthenticationToken"), "account/accountProtection.disable", me, "disable_account_protection_expired");
                me.protection = null;
                return new JSONObject();
            case "account/v2/accounts.batchGetByAccountTokens":
                JSONObject accounts = new JSONObject();
                for (String t : list(f.get("accountTokens"))) {
                    Account a = st.byToken(jws, t);
                    accounts.put(t, a == null ? obj("ok", false, "error", "expired") : obj("ok", true, "data", obj("scid", a.scid, "name", a.name,
                            "identifier", obj("value", a.email), "avatarImage", a.avatar, "imageURL", a.imageUrl, "applications", connected(a))));
                }
                return accounts;

            case "social/v3/session.init":
                me = c.me();
                String gameAccount = f.containsKey("applicationAccountToken") ? gameAccount(f.get("applicationAccountToken")) : null;
                if (me.scid != null && gameAccount != null && c.app != null) me.bound.put(c.app, gameAccount);
                JSONObject info = profile(me);
                JSONArray friends = new JSONArray();
                for (String k : me.friends.keySet()) {
                    Account a = st.accounts.get(k);
                    friends.put(selector(a, obj("name", a.name, "avatarImage", a.avatar, "imageURL", a.imageUrl)));
                }
                return info.put("friends", friends).put("incomingFriendRequestsCount", me.received.size()).put("items", items(me));
            case "social/v3/profile.get":
                me = c.me();
                if (f.isEmpty()) return profile(me);
                return publicProfile(f.containsKey("profileId") ? found(st.byTag(f.get("profileId"))) : target(f), me);
            case "social/v3/profile.validate":
                name(f.get("name"));
                return new JSONObject();
            case "social/v3/profile.set":
                me = c.me();
                if (f.containsKey("name")) me.name = name(f.get("name"));
                if (f.containsKey("avatarImage")) {
                    me.avatar = f.get("avatarImage");
                    me.imageUrl = me.imageId = null;
                }
                if (f.containsKey("blockIncomingFriendRequests")) me.blockRequests = "true".equals(f.get("blockIncomingFriendRequests"));
                if (f.containsKey("forcedOfflineStatus")) {
                    me.forcedOffline = "true".equals(f.get("forcedOfflineStatus"));
                    push.presenceChanged(me);
                }
                return profile(me);
            case "social/v3/profile-image.upload":
                State.Upload upload = new State.Upload(st.id(12), c.me().key, Base64.getMimeDecoder().decode(f.getOrDefault("image", "")),
                        Boolean.getBoolean("stubserver.holdUploads"));
                st.uploads.put(upload.id, upload);
                return obj("imageId", upload.id, "processingStatus", "IN_REVIEW", "actionStatus", "SUBMITTED");
            case "social/v3/profile-image.status":
                upload = upload(c.me(), f.get("imageId"));
                upload.polls++;
                return obj("imageId", upload.id, "processingStatus", upload.polls < 2 ? "IN_REVIEW" : upload.held ? "REVIEW_STATUS_MAYBE" : "REVIEW_STATUS_YES",
                        "actionStatus", "SUBMITTED", "url", upload.polls > 1 ? imageUrl(upload) : null);
            case "social/v3/profile-image.complete":
                me = c.me();
                upload = upload(me, f.get("imageId"));
                boolean accept = "true".equals(f.get("accept")), reviewed = upload.polls > 1 && !upload.held;
                if (accept && reviewed) {
                    me.imageUrl = imageUrl(upload);
                    me.imageId = upload.id;
                    me.reviewUrl = me.reviewId = null;
                } else if (accept) {
                    me.reviewUrl = imageUrl(upload);
                    me.reviewId = upload.id;
                } else if (upload.id.equals(me.reviewId)) {
                    me.reviewUrl = me.reviewId = null;
                }
                return obj("imageId", upload.id, "processingStatus", reviewed ? "REVIEW_STATUS_YES" : "REVIEW_STATUS_MAYBE",
                        "actionStatus", accept ? "ACCEPTED" : "CANCELLED", "url", imageUrl(upload));
            case "social/v3/profile.report":
            case "social/v3/profile-image.report":
                me = c.me();
                String report = me.key + " reports " + found(st.accounts.get(f.get("scid"))).key + ": " + f.getOrDefault("name", f.get("imageURL"));
                st.reports.add(report);
                StubServer.log(report);
                return new JSONObject();
            case "social/v3/friends.list":
                me = c.me();
                Account owner = f.isEmpty() ? me : target(f);
                Collection<String> keys = new LinkedHashSet<>(owner.friends.keySet());
                if (owner == me) {
                    keys.addAll(me.sent.keySet());
                    keys.addAll(me.received.keySet());
                }
                JSONArray list = new JSONArray();
                for (String k : keys) list.put(friendInfo(st.accounts.get(k), me));
                return obj("friends", list);
            case "social/v3/friends.cancelRequest":
                me = c.me();
                Account t = target(f);
                if (me.sent.remove(t.key) == null) throw new Refused("not_found");
                t.received.remove(me.key);
                push.notify(t, NotificationMessage.newBuilder().setFriendRequestCancelled(
                        NotificationFriendRequestCancelled.newBuilder().setRequesterAccount(Push.account(me)).build()));
                return new JSONObject();
            case "social/v3/friends.rejectRequest":
                me = c.me();
                t = target(f);
                if (me.received.remove(t.key) == null) throw new Refused("not_found");
                t.sent.remove(me.key);
                push.notify(t, NotificationMessage.newBuilder().setFriendRequestRejected(
                        NotificationFriendRequestRejected.newBuilder().setRequesteeAccount(Push.account(me)).build()));
                return new JSONObject();
            case "social/v3/friends.remove":
                me = c.me();
                t = target(f);
                if (me.friends.remove(t.key) == null) throw new Refused("not_found");
                t.friends.remove(me.key);
                push.notify(t, NotificationMessage.newBuilder().setFriendRemoved(
                        NotificationFriendRemoved.newBuilder().setRemovedAccount(Push.account(me)).build()));
                return new JSONObject();
            case "social/v3/friends.rejectInviteToPlay":
                push.notify(target(f), NotificationMessage.newBuilder().setInviteToPlayRejected(
                        NotificationInviteToPlayRejected.newBuilder().setInviteeAccount(Push.account(c.me())).build()));
                return new JSONObject();
            case "social/v3/friends.createRequest":
                return perAccount(c, f, "appAccounts", this::request);
            case "social/v3/friends.acceptRequest":
                return perAccount(c, f, "appAndAppAccounts", this::accept);
            case "social/v3/friends.sendInviteToPlay":
                return perAccount(c, f, "appAndAppAccounts", (from, to) -> invite(from, to, c.app != null ? c.app : from.lastApp, f));
            case "social/v3/profiles.list":
                me = c.me();
                JSONArray profiles = new JSONArray();
                for (String scid : list(f.get("scids"))) {
                    if (st.accounts.containsKey(scid)) profiles.put(publicProfile(st.accounts.get(scid), me));
                }
                // A game account is answered by its scid account's profile: the client reads only scid entries here.
                for (String appAccount : list(f.get("appAndAppAccounts"))) {
                    String[] parts = appAccount.split(":", 2);
                    Account a = parts.length == 2 ? st.resolve(null, parts[1], parts[0], false) : null;
                    if (a != null && a.scid != null) profiles.put(publicProfile(a, me));
                }
                return obj("profiles", profiles);
            case "social/v3/chat/feed.messages":
            case "social/v3/chat/feed.send":
                me = c.me();
                String feed = f.getOrDefault("feedId", "");
                st.feedMembers.computeIfAbsent(feed, k -> new LinkedHashSet<>()).add(me.key);
                List<JSONObject> messages = st.feeds.computeIfAbsent(feed, k -> new ArrayList<>());
                if (call.endsWith("send")) {
                    messages.add(obj("id", st.id(10), "senderId", me.key, "timestamp", System.currentTimeMillis(), "message", f.getOrDefault("message", "")));
                    return new JSONObject();
                }
                JSONObject members = new JSONObject();
                for (String k : st.feedMembers.get(feed)) {
                    Account a = st.accounts.get(k);
                    members.put(k, obj("id", k, "name", a.name == null ? "" : a.name, "scid", a.scid, "avatarImage", a.avatar, "imageURL", a.imageUrl));
                }
                return obj("members", members, "messages", new JSONArray(messages));

            case "inventory/v2/items.list":
                return obj("items", items(c.account()));
            case "inventory/v2/items.claim":
                for (Item i : c.account().items) {
                    if (i.status.equals("AVAILABLE") && i.productId.equals(f.get("productId"))) {
                        i.status = "CLAIM_IN_PROGRESS";
                        i.claimToken = st.id(16);
                        return obj("item", item(i));
                    }
                }
                throw new Refused("not_found");
            case "inventory/v2/items.claimComplete":
                if (!c.account().items.removeIf(i -> i.claimToken != null && i.claimToken.equals(f.get("claimToken")))) throw new Refused("not_found");
                return new JSONObject();
            case "inventory/v2/items.donate":
                me = c.account();
                t = st.accounts.get(f.get("scid"));
                if (t == null || !me.friends.containsKey(t.key)) throw new Refused("not_friends");
                for (Item given : me.items) {
                    if (given.status.equals("AVAILABLE") && given.type.equals(f.get("itemType")) && given.application.equals(f.get("application"))) {
                        Item gift = new Item(st.id(12), given.productId, given.type, given.application);
                        gift.status = "RECEIVE_PENDING";
                        gift.other = me.scid;
                        gift.link = given.id;
                        t.items.add(gift);
                        given.status = "DONATE_PENDING";
                        given.other = t.scid;
                        given.link = gift.id;
                        push.notify(t, NotificationMessage.newBuilder().setDonationReceived(
                                NotificationDonationReceived.newBuilder().setShopItem(proto(gift)).setToken(st.id(16)).build()));
                        return obj("item", item(given));
                    }
                }
                throw new Refused("item_not_available");
            case "inventory/v2/items.accept":
            case "inventory/v2/items.reject":
                me = c.account();
                Item gift = st.item(me, f.get("itemId"));
                if (gift == null || !gift.status.equals("RECEIVE_PENDING")) throw new Refused("not_found");
                Account donor = st.accounts.get(gift.other);
                Item given = donor == null ? null : st.item(donor, gift.link);
                accept = call.endsWith("accept");
                if (accept) {
                    gift.status = "AVAILABLE";
                } else {
                    me.items.remove(gift);
                }
                if (given != null) {
                    given.status = accept ? "RECEIVE_COMPLETE" : "AVAILABLE";
                    if (!accept) given.other = given.link = null;
                    push.notify(donor, accept
                            ? NotificationMessage.newBuilder().setDonationAccepted(NotificationDonationAccepted.newBuilder().setId(given.id).build())
                            : NotificationMessage.newBuilder().setDonationRejected(NotificationDonationRejected.newBuilder().setId(given.id).build()));
                }
                return accept ? obj("item", item(gift)) : new JSONObject();

            case "event/v1/notification.ack":
                StubServer.log("notification " + f.get("token") + " acknowledged: " + f.get("event"));
                st.acks.computeIfAbsent(f.getOrDefault("token", ""), k -> new ArrayList<>()).add(f.get("event"));
                return new JSONObject();
            default:
                StubServer.log("no such call: " + call);
                throw new Refused("generic");
        }
    }

    /** A purchase in the game's store: the item lands in the account's inventory, and the account is told. */
    void purchase(String email, String productId, String title, String type, String game) {
        String application = game(game); // items name their game by its bare code, as the SDK compares it
        synchronized (st) {
            Account a = st.byEmail(email, false);
            if (a == null) throw new IllegalArgumentException("no account with " + email);
            Item item = new Item(st.id(12), productId, type, application);
            a.items.add(item);
            push.notify(a, NotificationMessage.newBuilder().setPurchasesReceived(NotificationPurchasesReceived.newBuilder()
                    .setProduct(IdShopProduct.newBuilder().setApplication(application).putTitle("en", title)
                            .setImageUrl(CDN + "pass_" + application + ".png").setBackgroundImageUrl(CDN + "gp_head_bg_" + application + ".png")
                            .setLogoImageUrl(CDN + "logo_small_" + application + ".png").build())
                    .setProductQuantity(1).addShopItems(proto(item)).setToken(st.id(16)).build()));
        }
    }

    private Account pinAccount(Map<String, String> f, boolean consume) {
        Account a = st.byEmail(f.getOrDefault("email", ""), false);
        String error = a == null ? "expired" : st.checkPin(f.get("email"), f.get("pin"), consume);
        if (error != null) throw new Refused(error);
        return a;
    }

    private Account tokenAccount(Map<String, String> f) {
        Account a = st.byToken(jws, f.get("scid_token"));
        if (a == null) throw new Refused("login_expired");
        return a;
    }

    private JSONObject validation(Account a, String app) {
        boolean bound = app != null && a.bound.containsKey(app);
        return obj("isBound", bound, "system", bound ? obj("application", app, "username", a.name) : null);
    }

    /** Load (scid token) for a game bound to the account or a caller without a game account, else Bind. */
    private JSONObject connection(Account a, String app, String pid, boolean bind) throws Exception {
        JSONObject data = obj("scidToken", jws.sign(obj("scid", a.scid, "iat", System.currentTimeMillis() / 1000)));
        if (bind || (pid != null && app != null && !a.bound.containsKey(app))) {
            if (pid != null && app != null) a.bound.put(app, pid); // as the game's server does with the bind token
            data.put("bindToken", jws.sign(obj("typ", "bind", "scid", a.scid, "app", app, "pid", pid)));
        }
        return data;
    }

    private JSONObject authenticated(String token, String scope, Account a, String error) {
        JSONObject body = jws.verify(token);
        if (body == null || !"auth".equals(body.optString("typ")) || !scope.equals(body.optString("scope"))
                || !a.key.equals(body.optString("owner")) || System.currentTimeMillis() - body.optLong("iat") > State.PIN_LIFETIME) {
            throw new Refused(error);
        }
        return body;
    }

    private JSONObject perAccount(Caller c, Map<String, String> f, String appField, Action action) throws Exception {
        Account me = c.me();
        JSONObject scids = new JSONObject(), apps = new JSONObject();
        for (String scid : list(f.get("scids"))) scids.put(scid, each(me, st.accounts.get(scid), action));
        for (String a : list(f.get(appField))) { // "appAccounts" are friend requests: one to a game account not met yet makes its guest
            boolean request = appField.equals("appAccounts");
            String[] parts = request ? new String[] {c.app, a} : a.split(":", 2);
            apps.put(a, each(me, parts.length == 2 && parts[0] != null ? st.resolve(null, parts[1], parts[0], request) : null, action));
        }
        return obj("scids", scids, "appAccounts", apps);
    }

    private static JSONObject each(Account me, Account target, Action action) throws Exception {
        try {
            if (target == null) throw new Refused("not_found");
            if (target == me) throw new Refused("generic");
            return obj("ok", true, "data", action.apply(me, target));
        } catch (Refused r) {
            return obj("ok", false, "error", r.code);
        }
    }

    private JSONObject request(Account me, Account t) throws Exception {
        if (me.received.containsKey(t.key)) return accept(me, t);
        if (me.friends.containsKey(t.key) || me.sent.containsKey(t.key)) return null;
        if (t.blockRequests) throw new Refused("friend_request_blocked");
        long now = System.currentTimeMillis();
        me.sent.put(t.key, now);
        t.received.put(me.key, now);
        push.notify(t, NotificationMessage.newBuilder().setFriendRequestCreated(NotificationFriendRequestCreated.newBuilder()
                .setRequesterAccount(Push.account(me)).setRequesterName(me.name == null ? "" : me.name).setRequesterImage(Push.image(me)).build()));
        return null;
    }

    private JSONObject accept(Account me, Account t) {
        if (!me.received.containsKey(t.key) && !me.friends.containsKey(t.key)) throw new Refused("not_found");
        if (!me.friends.containsKey(t.key)) {
            st.befriend(me, t);
            push.notify(t, NotificationMessage.newBuilder().setFriendRequestAccepted(NotificationFriendRequestAccepted.newBuilder()
                    .setRequestee(Friend.newBuilder().setAccount(Push.account(me)).setName(me.name == null ? "" : me.name).setImage(Push.image(me)).build())
                    .build()));
            push.presenceChanged(me);
            push.presenceChanged(t);
        }
        return publicProfile(t, me);
    }

    private JSONObject invite(Account me, Account t, String app, Map<String, String> f) {
        if (!me.friends.containsKey(t.key)) throw new Refused("not_friends");
        if (app == null) throw new Refused("generic");
        String type = f.getOrDefault("inviteType", "");
        String link = "https://test.example/play/" + game(app) + "?type=" + URLEncoder.encode(type, StandardCharsets.UTF_8)
                + "&payload=" + URLEncoder.encode(f.getOrDefault("invitePayload", ""), StandardCharsets.UTF_8);
        push.notify(t, NotificationMessage.newBuilder().setInviteToPlayReceived(NotificationInviteToPlayReceived.newBuilder()
                .setInviterAccount(Push.account(me)).setInviterName(me.name == null ? "" : me.name).setInviterImage(Push.image(me))
                .setLink(link).setInviterApplication(app).setMessageKey("invite_to_play_" + type + "_message")
                .setButtonKey("invite_to_play_" + type + "_button").build()));
        return null;
    }

    private JSONObject profile(Account a) {
        return selector(a, obj("name", a.name == null ? null : obj("name", a.name),
                "avatarImage", a.avatar == null ? null : obj("image", a.avatar),
                "imageURL", a.imageUrl == null ? null : obj("URL", a.imageUrl, "imageId", a.imageId),
                "underReviewImageURL", a.reviewUrl == null ? null : obj("URL", a.reviewUrl, "imageId", a.reviewId),
                "qrCodeURL", "https://cdn.test.example/qr/" + a.tag + ".png", "universalLink", universalLink(a.tag),
                "forcedOfflineStatus", a.forcedOffline, "blockIncomingFriendRequests", a.blockRequests,
                "availableSystems", systems(), "connectedSystems", connected(a),
                "identifier", a.email == null ? null : obj("value", a.email), "accountProtection", a.protection));
    }

    private JSONObject publicProfile(Account t, Account viewer) {
        return selector(t, obj("name", t.name, "avatarImage", t.avatar, "imageURL", t.imageUrl,
                "qrCodeURL", "https://cdn.test.example/qr/" + t.tag + ".png", "universalLink", universalLink(t.tag),
                "relationship", relationship(viewer, t), "availableSystems", systems(), "connectedSystems", connected(t),
                "presence", push.online(t) && t.lastApp != null ? obj("system", game(t.lastApp)) : null,
                "blockIncomingFriendRequests", t.blockRequests));
    }

    private JSONObject friendInfo(Account t, Account viewer) {
        int mutual = 0;
        for (String k : t.friends.keySet()) mutual += viewer.friends.containsKey(k) ? 1 : 0;
        return selector(t, obj("name", t.name, "avatarImage", t.avatar, "imageURL", t.imageUrl,
                "presence", push.online(t) && t.lastApp != null ? obj("system", game(t.lastApp)) : null,
                "relationship", relationship(viewer, t), "mutualFriends", mutual, "blockIncomingFriendRequests", t.blockRequests,
                "connectedSystems", new JSONArray(t.bound.keySet().stream().map(Api::game).toList())));
    }

    private JSONObject relationship(Account viewer, Account t) {
        Object[] r = st.relation(viewer, t);
        return obj("status", r[0], "timestamp", r[1]);
    }

    private static JSONObject selector(Account a, JSONObject o) {
        return a.scid != null ? with(o, "scid", a.scid) : with(o, "appAccount", a.appAccount, "app", a.app);
    }

    private JSONArray systems() {
        JSONArray systems = new JSONArray();
        for (String g : games) {
            systems.put(obj("system", g, "deeplink", "https://test.example/open/" + g, "appStoreLinks", obj("android", "https://test.example/store/" + g)));
        }
        return systems;
    }

    private static JSONArray connected(Account a) {
        JSONArray systems = new JSONArray();
        a.bound.keySet().forEach(app -> systems.put(obj("application", app, "username", a.name)));
        return systems;
    }

    private JSONArray items(Account a) {
        JSONArray items = new JSONArray();
        a.items.forEach(i -> items.put(item(i)));
        return items;
    }

    private JSONObject item(Item i) {
        Account other = i.other == null ? null : st.accounts.get(i.other);
        JSONObject status = obj("status", i.status, "receiverAccountId", i.status.equals("DONATE_PENDING") ? i.other : null,
                "claimToken", i.status.equals("CLAIM_IN_PROGRESS") ? i.claimToken : null);
        if (i.status.equals("RECEIVE_PENDING")) {
            status = obj("status", i.status, "donatorAccountId", i.other, "timestamp", i.time, "donatorProfileName", other == null ? null : other.name,
                    "donatorProfileAvatarImage", other == null ? null : other.avatar, "donatorProfileImageURL", other == null ? null : other.imageUrl);
        }
        return obj("id", i.id, "productId", i.productId, "type", i.type, "applications", new JSONArray(List.of(i.application)), "status", status);
    }

    private IdShopItem proto(Item i) {
        IdShopItemStatus.Builder status = IdShopItemStatus.newBuilder();
        Account other = i.other == null ? null : st.accounts.get(i.other);
        if (i.status.equals("RECEIVE_PENDING") && other != null) {
            status.setDonationReceived(IdShopItemStatusDonationReceived.newBuilder().setFromScid(i.other).setName(other.name == null ? "" : other.name)
                    .setImage(Push.image(other)).setTimestamp(Push.timestamp(i.time)).build());
        } else if (i.status.equals("DONATE_PENDING")) {
            status.setDonationSent(IdShopItemStatusDonationSent.newBuilder().setToScid(i.other).build());
        } else {
            status.setAvailable(IdShopItemStatusAvailable.getDefaultInstance());
        }
        return IdShopItem.newBuilder().setId(i.id).setProductId(i.productId).addApplications(i.application).setStatus(status.build())
                .setType(i.type.equals("SEASON_PASS") ? IdShopItemType.SEASON_PASS : IdShopItemType.UNKNOWN).build();
    }

    private static JSONObject scope(String id, boolean consent) {
        return obj("scope_id", id, "scope_localized_name", id.substring(0, 1).toUpperCase() + id.substring(1), "scope_consent", consent);
    }

    private State.Upload upload(Account me, String id) {
        State.Upload upload = id == null ? null : st.uploads.get(id);
        if (upload == null || !upload.owner.equals(me.key)) throw new Refused("not_found");
        return upload;
    }

    /** The link that a player's QR code holds: it opens the player's profile. */
    static String universalLink(String tag) {
        return "https://test.example/p/?p=" + tag;
    }

    private static String imageUrl(State.Upload upload) {
        return "https://cdn.test.example/images/" + upload.id + ".jpg";
    }

    private static String name(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.length() < Assets.NAME_MIN || trimmed.length() > Assets.NAME_MAX) throw new Refused("invalid_ingame_profile_name");
        return trimmed;
    }

    private Account target(Map<String, String> f) {
        return found(st.resolve(f.get("scid"), f.get("appAccount"), f.get("app"), false));
    }

    private static Account found(Account a) {
        if (a == null) throw new Refused("not_found");
        return a;
    }

    private static List<String> list(String json) throws Exception {
        List<String> values = new ArrayList<>();
        JSONArray array = new JSONArray(json == null ? "[]" : json);
        for (int i = 0; i < array.length(); i++) values.add(array.getString(i));
        return values;
    }

    /** The game account a host game's token names: its pid claim, or the token itself. */
    private static String gameAccount(String token) {
        JSONObject body = Jws.read(token);
        return body != null && body.has("pid") ? body.optString("pid") : token;
    }

    private static String game(String app) {
        return app.split("-", 2)[0];
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
