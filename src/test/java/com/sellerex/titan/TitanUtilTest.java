/*
 * Calls the static methods that the native game uses on ApplicationUtilBase and ApplicationUtil,
 * mostly after a GameApp is set up. The tests check the intents that openURL and openMarketURL
 * start, the clipboard round trip, the platform detail ids, the locale strings, the key-value
 * store and the cached advertiser id. Started intents are read back one at a time from the
 * activity's shadow. Key values are checked directly in the PREFERENCES_NEW shared preferences
 * file.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The static entry points the native game calls on ApplicationUtilBase and ApplicationUtil. */
@RunWith(RobolectricTestRunner.class)
public class TitanUtilTest {

    @Test
    public void openURLStartsAViewPerScheme() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        ShadowActivity shadow = shadowOf(app);
        ApplicationUtilBase.openURL("market://play.google.com/store/apps/details?id=com.example.game");
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
        ApplicationUtilBase.openURL("www.example.com/news");
        assertEquals("http://www.example.com/news", shadow.getNextStartedActivity().getDataString());
        ApplicationUtilBase.openURL("settings://android.settings.SETTINGS");
        assertEquals("android.settings.SETTINGS", shadow.getNextStartedActivity().getAction());
        ApplicationUtilBase.openMarketURL();
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // With nothing to open it, the game goes on.
        shadowOf(app.getApplication()).checkActivities(true);
        ApplicationUtilBase.openURL("https://example.com/");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void clipboardRoundTripsTextAndPastesEmptyForOtherClips() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        ApplicationUtilBase.copyString("héllo ✓");
        assertEquals("héllo ✓", ApplicationUtilBase.pasteString());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("file", Uri.parse("content://example/file")));
        // A raw URI clip has no text, so paste gives "" rather than null or the URI.
        assertEquals("", ApplicationUtilBase.pasteString());
    }

    @Test
    public void platformDetailAnswersIds256To275Only() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        // Ids just outside the range 256 to 275 give "".
        assertEquals("", ApplicationUtilBase.getPlatformDetail(255));
        assertEquals("", ApplicationUtilBase.getPlatformDetail(276));
        assertEquals(Build.BOARD, ApplicationUtilBase.getPlatformDetail(256));
        assertEquals(Build.VERSION.RELEASE, ApplicationUtilBase.getPlatformDetail(270));
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().density), ApplicationUtilBase.getPlatformDetail(273));
        assertTrue(ApplicationUtilBase.getTotalMemory() > 0);
        // Detail 274 is getTotalMemory times 1024 × 1024; for example, 2048 becomes 2147483648.
        assertEquals(String.valueOf(ApplicationUtilBase.getTotalMemory() * 1024L * 1024L), ApplicationUtilBase.getPlatformDetail(274));
        // Only parsing is checked: a value that is not numeric throws NumberFormatException and
        // fails the test.
        Long.parseLong(ApplicationUtilBase.getPlatformDetail(275));
    }

    @Test
    public void localeGivesLanguageTagAndTwoLetterCountryOnly() {
        Locale before = Locale.getDefault();
        // The region 419 has three digits, so it appears in the language tag, but the country
        // comes back as "" because only two-letter countries are kept.
        Locale.setDefault(new Locale("es", "419"));
        assertEquals("es-419", ApplicationUtilBase.getPreferredLanguage());
        assertEquals("", ApplicationUtilBase.getLocaleCountry());
        Locale.setDefault(new Locale("fi"));
        assertEquals("fi", ApplicationUtilBase.getPreferredLanguage());
        // Locale upper-cases the country, so "br" reads back as "BR".
        Locale.setDefault(new Locale("pt", "br"));
        assertEquals("BR", ApplicationUtilBase.getLocaleCountry());
        Locale.setDefault(before);
    }

    @Test
    public void keyValuesPersistInStorageNewWithNullStoredAsEmpty() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences(ApplicationUtilBase.PREFERENCES_NEW, Context.MODE_PRIVATE);
        // A key that is missing reads as "".
        assertEquals("", ApplicationUtilBase.getKeyValue("score"));
        ApplicationUtilBase.storeKeyValue("score", "42");
        assertEquals("42", prefs.getString("score", null));
        assertEquals("42", ApplicationUtilBase.getKeyValue("score"));
        // A null value is stored as "" and the key is not removed.
        ApplicationUtilBase.storeKeyValue("score", null);
        assertEquals("", prefs.getString("score", null));
        ApplicationUtilBase.storeKeyValue("name", "x");
        // Removing a key also leaves it present, with "" as its value.
        ApplicationUtilBase.removeKeyValue("name");
        assertEquals("", prefs.getString("name", null));
        // A null key is dropped, so nothing is written under it.
        ApplicationUtilBase.storeKeyValue(null, "dropped");
        assertFalse(prefs.contains(null));
    }

    @Test
    public void advertiserIdCachesTheLookupsOutcome() throws InterruptedException {
        Robolectric.buildActivity(GameApp.class).setup();
        ApplicationUtil.requestAdvertiserInfoOnNewThread();
        // The lookup runs on its own thread; the test polls its flag up to 200 × 50 ms, which is
        // 10 seconds, before reading the cached result.
        for (int i = 0; i < 200 && !ApplicationUtil.m_adInfoRetrieved.get(); i++) {
            Thread.sleep(50);
        }
        // No Play services here: the failure's name is what the game gets, and tracking is off.
        assertEquals("GooglePlayServicesNotAvailableException", ApplicationUtil.getAdvertiserID());
        assertFalse(ApplicationUtil.getAdvertiserTrackingEnabled());
    }
}
