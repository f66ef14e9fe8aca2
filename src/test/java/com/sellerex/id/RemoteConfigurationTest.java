/*
 * Checks how the SDK fills its remote configuration in two ways. The first test loads it from the
 * manifest that StubServer serves, through preload. The second builds a conf object by hand and
 * passes it through parseRemoteConfiguration. That object names its keys after the SDK's current
 * game and region, so each expected value can be traced to the branch that wins. Both tests go
 * through the SDK singleton, so each test clears the configuration to keep its values out of other
 * tests.
 */
package com.sellerex.id;

import static com.sellerex.id.AccountStorageTest.SDK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellerex.id.util.RemoteConfigurationKey;
import com.sellerex.stubserver.StubServer;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The remote configuration: read from the signed asset manifest, flattened for this device, game and region. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {

    @Test
    public void preloadReadsTheManifestsConfIntoTheSdk() throws Exception {
        // StubServer is started on 443 before startSdk so the SDK's requests reach it, and it is
        // stopped in finally so a failed assertion still frees the port.
        StubServer server = new StubServer();
        server.start(443);
        try {
            AccountStorageTest.startSdk();
            // Clears any configuration already loaded, so the false below shows the value wasn't
            // set before preload.
            SDK.clearRemoteConfiguration();
            assertFalse(SDK.getRemoteConfigurationBoolean$main(RemoteConfigurationKey.WEB_SOCKET_ENABLED));
            SDK.preload();
            // preload finishes asynchronously, so this polls for about six seconds, idling the
            // main looper each round.
            for (int i = 0; i < 300 && !SDK.getRemoteConfigurationBoolean$main(RemoteConfigurationKey.WEB_SOCKET_ENABLED); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(SDK.getRemoteConfigurationBoolean$main(RemoteConfigurationKey.WEB_SOCKET_ENABLED));
            // A value from the served manifest read through a typed getter as a list of integers.
            assertEquals(List.of(3, 16), SDK.getRemoteConfigurationListOfIntegers$main(RemoteConfigurationKey.NAME_LENGTH_LIMITS));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nestedConfIsFlattenedToItsMostSpecificValueForThisDeviceGameAndRegion() throws Exception {
        AccountStorageTest.startSdk();
        // The keys use the game upper-cased and the region as REGION- plus lower case, so the
        // expected values depend on the SDK matching these case variants.
        String game = SDK.getSharedServices$main().getConfiguration().getGame().toUpperCase();
        String region = "REGION-" + SDK.getCurrentRegion$main().toLowerCase();
        JSONObject conf = new JSONObject("{\"maxPasses\":1, \"maxPasses_laser\":4, \"friendsRefreshRate\":10, \"showNotConnectedIngameFriends\":\"true\","
                + " \"android\":{\"maxPasses\":2, \"friendsCacheTime\":20, \"" + game + "\":{\"maxPasses\":3}},"
                + " \"" + region + "\":{\"friendsRefreshRate\":30, \"smsRegions\":[\"FI\",null,7]},"
                + " \"iOS\":{\"maxStoredAccounts\":5}, \"region-none\":{\"friendsRefreshRate\":40}, \"other\":{\"backgroundTimeout\":6}}");
        SDK.updateRemoteConfiguration$main(RemoteConfigurationKey.Companion.parseRemoteConfiguration$main(conf, "v1"));

        // maxPasses is 1 at top level, 2 under android and 3 under android then the game; the
        // deepest applicable branch wins, so 3.
        assertEquals(3L, (long) SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.MAX_PASSES));
        // The second argument selects the suffixed top-level key maxPasses_laser, which gives 4.
        assertEquals(4L, (long) SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.MAX_PASSES, "laser"));
        // friendsCacheTime under android is read through FRIENDS_CACHE_LIFETIME.
        assertEquals(20L, (long) SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.FRIENDS_CACHE_LIFETIME));
        // The matching region dictionary's 30 overrides the top-level 10, while region-none's 40
        // is ignored.
        assertEquals(30L, (long) SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.FRIENDS_REFRESH_RATE));
        // The entries that aren't strings, null and 7, are dropped from a string list.
        assertEquals(List.of("FI"), SDK.getRemoteConfigurationListOfStrings$main(RemoteConfigurationKey.SMS_REGIONS));
        assertNull("other platforms and regions are left out", SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.MAX_STORED_ACCOUNTS));
        assertNull("unnamed dictionaries are left out", SDK.getRemoteConfigurationLongOrNull$main(RemoteConfigurationKey.BACKGROUND_TIMEOUT));
        // The string "true" is not coerced, so the boolean getter returns false.
        assertFalse("a string is not a boolean", SDK.getRemoteConfigurationBoolean$main(RemoteConfigurationKey.SHOW_NOT_CONNECTED_INGAME_FRIENDS));
        // Cleared so later tests that share the SDK singleton start without this configuration.
        SDK.clearRemoteConfiguration();
    }
}
