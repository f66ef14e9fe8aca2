// Stand-in for the SDK's backend, which can't be had here: its storage. Accounts, PINs, friends and requests,
// shop items, uploads, chat feeds, promotions and the notifications' acknowledgements live in memory, built only by
// the calls; nothing is kept across starts.
package com.sellerex.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

final class State {
    static final long PIN_LIFETIME = 10 * 60_000L;

    /** A scid account, or a guest known only by its game account (scid null, key "game-env:account"). */
    static final class Account {
        final String key, scid, appAccount, app, tag;
        String email, name, avatar, imageUrl, imageId, reviewUrl, reviewId, lastApp;
        boolean forcedOffline, blockRequests, marketing;
        JSONObject protection;
        final Map<String, Boolean> consents = new LinkedHashMap<>();
        final Map<String, String> bound = new LinkedHashMap<>(); // app -> game account id
        final Map<String, Long> friends = new LinkedHashMap<>(), sent = new LinkedHashMap<>(), received = new LinkedHashMap<>();
        final List<Item> items = new ArrayList<>();

        Account(String scid, String appAccount, String app, String tag) {
            this.scid = scid;
            this.appAccount = appAccount;
            this.app = app;
            this.key = scid != null ? scid : app + ":" + appAccount;
            this.tag = tag;
            consents.put("news", false);
            consents.put("events", false);
        }
    }

    /** A shop item; other = the counterpart's scid of a donation, link = the counterpart's item id. */
    static final class Item {
        final String id, productId, type, application;
        String status = "AVAILABLE", other, link, claimToken;
        long time = System.currentTimeMillis();

        Item(String id, String productId, String type, String application) {
            this.id = id;
            this.productId = productId;
            this.type = type;
            this.application = application;
        }
    }

    static final class PinAuth {
        final String scope, identifier, owner, pin;
        final long time = System.currentTimeMillis();

        PinAuth(String scope, String identifier, String owner, String pin) {
            this.scope = scope;
            this.identifier = identifier;
            this.owner = owner;
            this.pin = pin;
        }
    }

    /** An uploaded profile image; a held one stays under review. */
    static final class Upload {
        final String id, owner;
        final byte[] jpeg;
        final boolean held;
        int polls;

        Upload(String id, String owner, byte[] jpeg, boolean held) {
            this.id = id;
            this.owner = owner;
            this.jpeg = jpeg;
            this.held = held;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> emails = new HashMap<>();
    final Map<String, String[]> pins = new HashMap<>(); // identifier -> {pin, issued at}
    final Map<String, String> lastPins = new ConcurrentHashMap<>();
    final Map<String, PinAuth> pinStates = new HashMap<>();
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    final Map<String, String> promotions = new ConcurrentHashMap<>(); // id -> its data JSON
    final Map<String, List<String>> acks = new HashMap<>(); // notification token -> the events acknowledged
    final Map<String, List<JSONObject>> feeds = new HashMap<>();
    final Map<String, Set<String>> feedMembers = new HashMap<>();
    final List<String> reports = new ArrayList<>(); // "<reporter> reports <scid>: <name or image URL>", for moderation
    private final SecureRandom random = new SecureRandom();

    String id(int length) {
        String digits = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(digits.charAt(random.nextInt(digits.length())));
        return b.toString();
    }

    /** A new scid in the form the SDK reads a player's tag from: <decimal>-<hex>-<hex>. */
    String scid() {
        return String.format(Locale.ROOT, "%d-%08x-%04x", random.nextInt(256), random.nextInt(), random.nextInt(0x10000));
    }

    /** Makes a PIN for an e-mail address or phone number and writes it to the log, standing in for the message. */
    String newPin(String identifier) {
        String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        pins.put(norm(identifier), new String[] {pin, Long.toString(System.currentTimeMillis())});
        lastPins.put(norm(identifier), pin);
        StubServer.log("PIN for " + identifier + ": " + pin);
        return pin;
    }

    /** Null when the PIN is the pending one for the identifier, else the error code. */
    String checkPin(String identifier, String pin, boolean consume) {
        String[] pending = pins.get(norm(identifier));
        if (pending == null || System.currentTimeMillis() - Long.parseLong(pending[1]) > PIN_LIFETIME) return "expired";
        if (!pending[0].equals(pin)) return "invalid_pin";
        if (consume) pins.remove(norm(identifier));
        return null;
    }

    Account byEmail(String email, boolean create) {
        Account a = emails.get(norm(email));
        if (a == null && create) {
            a = new Account(scid(), null, null, id(8));
            a.email = email;
            accounts.put(a.key, a);
            emails.put(norm(email), a);
        }
        return a;
    }

    /** The account a scid or a game account stands for; an unknown game account becomes a guest. */
    Account resolve(String scid, String appAccount, String app, boolean createGuest) {
        if (scid != null) return accounts.get(scid);
        if (appAccount == null || app == null) return null;
        for (Account a : accounts.values()) {
            if (appAccount.equals(a.bound.get(app))) return a;
        }
        Account guest = accounts.get(app + ":" + appAccount);
        if (guest == null && createGuest) {
            guest = new Account(null, appAccount, app, id(8));
            accounts.put(guest.key, guest);
        }
        return guest;
    }

    /** The account of a scid token this server signed (not a bind or authentication token), or null. */
    Account byToken(Jws jws, String token) {
        JSONObject body = jws.verify(token);
        return body == null || body.has("typ") ? null : accounts.get(body.optString("scid"));
    }

    Account byTag(String tag) {
        for (Account a : accounts.values()) {
            if (a.tag.equalsIgnoreCase(tag)) return a;
        }
        return null;
    }

    /** The relationship of b as a seen from a: status and time. */
    Object[] relation(Account a, Account b) {
        if (a == null || b == null) return new Object[] {"STRANGER", null};
        if (a.friends.containsKey(b.key)) return new Object[] {"FRIEND", a.friends.get(b.key)};
        if (a.sent.containsKey(b.key)) return new Object[] {"REQUEST_SENT", a.sent.get(b.key)};
        if (a.received.containsKey(b.key)) return new Object[] {"REQUEST_RECEIVED", a.received.get(b.key)};
        return new Object[] {"STRANGER", null};
    }

    void befriend(Account a, Account b) {
        long now = System.currentTimeMillis();
        a.sent.remove(b.key);
        a.received.remove(b.key);
        b.sent.remove(a.key);
        b.received.remove(a.key);
        a.friends.put(b.key, now);
        b.friends.put(a.key, now);
    }

    Item item(Account owner, String id) {
        for (Item i : owner.items) {
            if (i.id.equals(id)) return i;
        }
        return null;
    }

    static String norm(String identifier) {
        return identifier.trim().toLowerCase(Locale.ROOT);
    }
}
