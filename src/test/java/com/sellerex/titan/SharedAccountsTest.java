package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.View;
import android.view.ViewGroup;
import com.sellerex.id.IdAccount;
import com.sellerex.id.R;
import com.sellerex.id.SupercellId;
import com.sellerex.id.util.SharedAccountStorage;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The maker's apps share the accounts they remember: another app on the phone remembers Bob, and the game's login window
 * offers him. Both apps run in this one process, so the other app's side (its receiver and store) is the SDK's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedAccountsTest {
    private static final String OTHER_APP = "com.sellerex.laser";
    private final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        System.clearProperty("stubserver.sso");
        // The other app is gone; the SDK, which outlives this test, forgets what it told.
        ReflectionHelpers.setField(SupercellId.INSTANCE.getSharedServices$main().getSharedAccountStorage(), "sharedAccounts", List.of());
        run.stop();
    }

    @Test
    public void anAccountAnotherAppRemembersIsOfferedAndLogsIn() throws Exception {
        System.setProperty("stubserver.sso", "true");
        run.start();
        run.bridge.setOnline(true);
        SupercellId sdk = SupercellId.INSTANCE;
        // Both apps are signed with the maker's key, which the app's whitelist (kept from an earlier verified manifest) names;
        // the app's files are those of the context the SDK keeps.
        Signature key = new Signature("the maker's signing key".getBytes(UTF_8));
        signedWith(shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()), key);
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER_APP;
        shadowOf(run.app.getPackageManager()).installPackage(signedWith(other, key));
        String digest = hex(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()));
        sdk.getSharedServices$main().getContext().getSharedPreferences("SharedDataWhitelist", Context.MODE_PRIVATE).edit()
                .putString("Whitelist", new JSONObject().put(run.app.getPackageName(), digest).put(OTHER_APP, digest).toString()).commit();

        // Bob plays this game on another phone (his session there connects it), and the other app here remembers him.
        String bob = run.token("bob@test.example");
        String bobScid = post("social/v3/profile.set", "name=Bob", bob).getString("scid");
        playsElsewhere(bob);
        new SharedAccountStorage(run.app, "dev").saveAccounts(List.of(new IdAccount(bobScid, "bob@test.example", null, bob, null, true)));

        run.preload();
        await("the other app's answer", () -> !sdk.getSharedServices$main().getSharedAccounts().isEmpty());
        run.open("login");
        await("Bob offered", () -> findText(run.main.getWindow().getDecorView(), "Bob") != null);
        View row = findText(run.main.getWindow().getDecorView(), "Bob");
        while (row.getId() != R.id.profileAccountView) row = (View) row.getParent();
        assertTrue(row.performClick());
        await("the confirm page", () -> run.main.findViewById(R.id.okButton) != null && run.main.findViewById(R.id.okButton).isShown());
        assertTrue(run.main.findViewById(R.id.okButton).performClick());
        run.awaitGame("loadAccount scid=" + bobScid + " email=bob@test.example");

        // Now the game remembers Bob too: the profile selector lists him once.
        run.open("login");
        await("Bob listed", () -> findText(run.main.getWindow().getDecorView(), "Bob") != null);
        ViewGroup list = run.main.findViewById(R.id.profileList);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (findText(list.getChildAt(i), "Bob") != null) rows++;
        assertEquals(1, rows);
    }

    private static PackageInfo signedWith(PackageInfo info, Signature key) {
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {key});
        return info;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(s.length() > 0 ? ":" : "").append(String.format("%02X", b));
        return s.toString();
    }

    /** Bob's session in this game on another phone, whose game account token names another player. */
    private static void playsElsewhere(String bob) throws Exception {
        String gameToken = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"pid\":\"player-2\",\"pt\":\"squad-dev\"}".getBytes(UTF_8)) + ".";
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://test.example/api/social/v3/session.init").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + bob);
        c.setRequestProperty("User-Agent", "scid/1 (Android 15; squad-dev; stand-in)");
        c.getOutputStream().write(("applicationAccountToken=" + gameToken).getBytes(UTF_8));
        c.getInputStream().readAllBytes();
    }
}
