// Stand-in for the SDK's backend, which can't be had here: the asset CDN under /assets. It serves the signed
// manifest AssetManifest.jwt (with a Date header), the strings file named by stubserver.strings as
// Localizations/en/SupercellID.strings, one plain PNG per image name of stubserver.assetNames (a colour per name,
// portraits.png as a grid of avatar cells, regionFlags.png as an atlas of flags, a hue per region of the conf's
// smsRegions and flagRegions), a silent MP3 per sound, uploaded profile images and QR codes of the players' links.
// The manifest's conf has "maintenance" set when stubserver.maintenance is true at start, "ssoLogin" (accounts shared
// between the maker's apps) when stubserver.sso is, and "backgroundTimeout" (ms) when stubserver.backgroundTimeout is set.
package com.sellerex.stubserver;

import static com.sellerex.stubserver.Jws.obj;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

final class Assets {
    static final List<String> PORTRAITS = List.of("archer", "knight", "wizard", "giant", "goblin", "miner", "pirate",
            "ranger", "healer", "rogue", "baker", "smith", "hunter", "monk", "sailor", "scout", "bard", "druid");
    static final List<String> SMS_REGIONS = List.of("US", "GB", "FI", "DE");
    static final int NAME_MIN = 3, NAME_MAX = 16;
    private static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
    private final State state;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> served = new ConcurrentHashMap<>();
    private final String manifest;
    private final long madeAt = System.currentTimeMillis() / 1000 * 1000;

    Assets(State state, Jws jws, List<String> games) throws Exception {
        this.state = state;
        JSONObject images = new JSONObject(), audio = new JSONObject(), android = obj("Audio", audio);
        Path names = Path.of(System.getProperty("stubserver.assetNames", "stubs/server/resources/asset-names.txt"));
        for (String line : Files.readAllLines(names)) {
            String name = line.trim();
            if (name.isEmpty() || name.startsWith("#")) continue;
            for (String game : name.contains("$") ? games : List.of("")) {
                String file = name.replaceAll("\\$\\{[^}]*\\}|\\$[A-Za-z]+", game);
                if (file.endsWith(".mp3")) {
                    audio.put(file, add("Android/Audio/" + file, silence()));
                    continue;
                }
                byte[] png = file.equals("portraits.png") ? portraits() : file.equals("regionFlags.png") ? flags() : png(file);
                for (String density : DENSITIES) images.put(file, add("Android/" + density + "/" + file, png));
            }
        }
        for (String density : DENSITIES) android.put(density, images);
        Path strings = Path.of(System.getProperty("stubserver.strings", "src/main/assets/defaultEnglish.strings"));
        JSONObject en = obj("SupercellID.strings", add("Localizations/en/SupercellID.strings", Files.readAllBytes(strings)));
        manifest = jws.sign(obj("RemoteAssets", obj("Android", android, "Localizations", obj("en", en)), "conf", conf(games)));
        StubServer.log(files.size() + " asset files from " + names + " and " + strings);
    }

    MockResponse serve(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse response = new MockResponse().setHeader("Date", HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (path.equals("/assets/AssetManifest.jwt")) {
            String since = request.getHeader("If-Modified-Since");
            if (since != null && ZonedDateTime.parse(since, HTTP_DATE).toInstant().toEpochMilli() >= madeAt) {
                return response.setResponseCode(304);
            }
            return response.setHeader("Content-Type", "application/jwt").setBody(manifest);
        }
        byte[] body = path.startsWith("/assets/") ? files.get(path.substring("/assets/".length())) : null;
        if (body != null) served.merge(path.substring("/assets/".length()), 1, Integer::sum);
        if (path.startsWith("/images/")) {
            State.Upload upload = state.uploads.get(path.substring("/images/".length()).replace(".jpg", ""));
            body = upload == null ? null : upload.jpeg;
        } else if (path.startsWith("/qr/")) { // the code of the universal link of the player with this tag
            body = qr(Api.universalLink(path.substring("/qr/".length()).replace(".png", "")));
        } else if (path.startsWith("/promotions/")) { // a promotion's data JSON and icon
            String data = state.promotions.get(path.substring("/promotions/".length()).replace(".json", ""));
            body = path.endsWith(".png") ? png(path) : data == null ? null : data.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return body == null ? response.setResponseCode(404) : response.setBody(new Buffer().write(body));
    }

    /** How many times an asset file (its path under /assets/) has been served. */
    int served(String path) {
        return served.getOrDefault(path, 0);
    }

    private String add(String path, byte[] bytes) throws Exception {
        files.put(path, bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JSONObject conf(List<String> games) {
        JSONArray gradients = new JSONArray();
        for (int i = 0; i < 6; i++) { // six hues apart, each from light to dark
            gradients.put(new JSONArray(List.of(hex(Color.getHSBColor(i / 6f, 0.55f, 0.95f)), hex(Color.getHSBColor(i / 6f + 0.06f, 0.8f, 0.7f)))));
        }
        JSONArray all = new JSONArray(games);
        return obj("webSocket", true, "webSocketNotifications", true, "webSocketPresence", true,
                "names", new JSONArray(PORTRAITS), "gradients", gradients, "nameLengthLimits", new JSONArray(List.of(NAME_MIN, NAME_MAX)),
                "showGamePass", all, "showGameDonatePass", all, "showGameReward", all, "showGameFriendsRanking", all,
                "crossGameInviteToPlay", all, "allowUploadingProfileImages", true, "showEmailChange", true,
                "showAccountProtection", true, "accountProtectionDeactivate", true, "uploadStatusRefreshRate", 500,
                "smsRegions", new JSONArray(SMS_REGIONS), "flagRegions", new JSONArray(SMS_REGIONS), "maintenance", Boolean.getBoolean("stubserver.maintenance"),
                "ssoLogin", Boolean.getBoolean("stubserver.sso"), "backgroundTimeout", Long.getLong("stubserver.backgroundTimeout"));
    }

    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour(name));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return write(image);
    }

    /** The avatar atlas: 10 cells of 90 x 90 per row, each a disc of a colour per name of conf "names", in that order, with room
     *  around it where the avatar's gradient shows. */
    private static byte[] portraits() {
        BufferedImage atlas = new BufferedImage(10 * 90, (PORTRAITS.size() + 9) / 10 * 90, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        for (int i = 0; i < PORTRAITS.size(); i++) {
            g.setColor(colour(PORTRAITS.get(i)));
            g.fillOval(i % 10 * 90 + 15, i / 10 * 90 + 15, 60, 60);
        }
        g.dispose();
        return write(atlas);
    }

    /** The flag atlas: 15 cells of 24 x 16 per row, a hue of its own per region of conf "flagRegions", in that order. */
    private static byte[] flags() {
        BufferedImage atlas = new BufferedImage(15 * 24, (SMS_REGIONS.size() + 14) / 15 * 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        for (int i = 0; i < SMS_REGIONS.size(); i++) {
            g.setColor(Color.getHSBColor(i / (float) SMS_REGIONS.size(), 0.8f, 0.9f));
            g.fillRect(i % 15 * 24, i / 15 * 16, 24, 16);
        }
        g.dispose();
        return write(atlas);
    }

    private static byte[] qr(String link) {
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 256, 256);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256 * 256; i++) image.setRGB(i % 256, i / 256, code.get(i % 256, i / 256) ? 0 : 0xFFFFFF);
        return write(image);
    }

    private static byte[] write(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Color colour(String name) {
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f);
    }

    private static String hex(Color c) {
        return String.format("#%06X", c.getRGB() & 0xffffff);
    }

    /** Twenty silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static byte[] silence() {
        byte[] mp3 = new byte[417 * 20];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
