package com.sellerex.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.util.SharedDataStorage;
import com.sellerex.titan.GameApp;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account store as the game joins it: the bridge hands the SDK its AccountStorageConverter over the native
 * store, so load and forget go through the game and come back with empty strings as null (bind: titan BridgeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {
    static final SupercellId SDK = SupercellId.INSTANCE;

    /** GameApp and the bridge set up as the game does (the native store lives as long as the JVM). */
    static GameApp startSdk() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        new com.sellerex.titan.SupercellId().init(false);
        ShadowLooper.idleMainLooper();
        return app;
    }

    static IdAccount account(String scid) {
        return Arrays.stream(SDK.getAccounts()).filter(a -> a.getSupercellId().equals(scid)).findFirst().orElse(null);
    }

    @Test
    public void loadedAccountBecomesCurrentRememberedOneIsListedAndForgottenOneLeavesStoreAndSharedList() throws Exception {
        GameApp app = startSdk();
        SDK.logout();
        SDK.loadAccount$main("one@example.com", JwtUtilTest.token("{\"scid\":\"store-1\"}"), true);
        IdAccount one = account("store-1");
        assertEquals("one@example.com", one.getEmail());
        assertTrue(one.getRememberMe());
        assertNull("empty strings from the game read as null", one.getAppAccount());
        assertNull(one.getError());

        String token2 = JwtUtilTest.token("{\"scid\":\"store-2\"}");
        SDK.loadAccount$main("two@example.com", token2, false);
        SDK.updateSharedServices$main();
        IdAccount current = SDK.getSharedServices$main().getCurrentAccount();
        assertEquals("store-2", current.getSupercellId());
        assertEquals(token2, current.getScidToken());
        assertNull("not remembered, so not listed", account("store-2"));

        SharedDataStorage shared = SharedDataStorage.Companion.getInstance(app);
        String key = SharedDataStorage.Companion.getKeyAccounts(SDK.getSharedServices$main().getConfiguration().getEnvironment());
        assertTrue(shared.getString(key).contains("store-1"));
        SDK.forgetAccount$main("store-1", "one@example.com");
        assertNull(account("store-1"));
        assertFalse(shared.getString(key).contains("store-1"));
        SDK.logout();
    }
}
