/*
 * Exercises the services that GameApp starts or the native game calls, each test from a freshly
 * set-up GameApp. The tests cover the in-app update check and its once-a-day timestamp, the
 * licence refusal dialog, and the integrity token request without Play services. They also cover
 * the help desk screens, the asset content provider and the backup agent's preference groups.
 * Several tests read private fields by reflection or take dialogs from Robolectric's shadow lists.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.sellerex.titan.googleplay.integrityapi.GooglePlayIntegrityApi;
import com.sellerex.titan.googleplay.integrityapi.IntegrityTokenRequester;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The services GameApp starts or the native game calls: update, licence, integrity, help desk, assets, backup. */
@RunWith(RobolectricTestRunner.class)
public class TitanServicesTest {
    /**
     * Key under which the app stores the time it last started the update flow, as a millisecond
     * timestamp string.
     */
    private static final String UPDATE_TIME = "LAST_APPUPDATE_REQUESTED";

    @Test
    public void updateFlowStartsAtMostOncePerDayAndADownloadIsInstalled() {
        // Offering version code 1000 makes the store report an update, so setting up the activity
        // starts the flow and records the time.
        AppUpdateManagerFactory.setAvailableVersionCode(1000);
        try {
            GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
            assertFalse(app.getKeyValue(UPDATE_TIME).isEmpty());
            // The flow downloaded the update, which the store still offers; the next check installs it.
            AppUpdater.checkUpdate(app);
            // A one-element array lets the lambda write the status back.
            int[] status = {-1};
            AppUpdateManagerFactory.create(app).getAppUpdateInfo().addOnSuccessListener(info -> status[0] = info.installStatus());
            assertEquals(InstallStatus.INSTALLED, status[0]);
            long now = System.currentTimeMillis();
            String hourAgo = Long.toString(now - 3_600_000L);
            // After each install, version 1000 is offered again so the next check has an update to
            // act on.
            AppUpdateManagerFactory.setAvailableVersionCode(1000);
            app.storeKeyValue(UPDATE_TIME, hourAgo);
            AppUpdater.checkUpdate(app);
            // A request one hour old is within the one-day limit, so the check leaves the
            // timestamp untouched.
            assertEquals(hourAgo, app.getKeyValue(UPDATE_TIME));
            // 25 hours is 25 × 3,600,000 = 90,000,000 ms, which is past a day of 86,400,000 ms;
            // "?" does not parse as a number. Either one lets the flow start again and overwrite
            // the stored time.
            for (String stored : new String[] {Long.toString(now - 25 * 3_600_000L), "?"}) {
                app.storeKeyValue(UPDATE_TIME, stored);
                AppUpdater.checkUpdate(app);
                assertNotEquals(stored, app.getKeyValue(UPDATE_TIME));
                AppUpdater.checkUpdate(app); // installs it
                AppUpdateManagerFactory.setAvailableVersionCode(1000);
            }
        } finally {
            // The offered version is set through a static call on the factory, so it goes back to
            // 0 here whether or not an assertion failed.
            AppUpdateManagerFactory.setAvailableVersionCode(0);
        }
    }

    @Test
    public void refusedLicenceBlocksWithCloseAndRetry() throws Exception {
        // Collects what the game is told, which awaitGame reads back.
        GameRun run = new GameRun();
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        // The refusal cannot be dismissed with back or an outside touch, only with its buttons.
        assertFalse(shadowOf(refusal).isCancelable());
        run.awaitGame("licenseSignatureReceived dontAllow: not verified, not licensed");
        assertEquals("Close the app", refusal.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button retries the check, which builds a new refusal dialog instead of
        // reusing this one.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the click is handled after the frame it drew, then 1000 ms
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(refusal.isShowing());
        assertNotSame(refusal, again);
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
        // A refusal that arrives while the app closes shows nothing.
        GoogleAppLicensing.checkAccess();
        shadowOf(Looper.getMainLooper()).idle();
        // This compares identity, so any newly built dialog would fail the test even if it looked
        // the same.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void integrityRequestWithoutPlayServicesReportsItsStatus() throws Exception {
        GameRun run = new GameRun();
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        // The request fails without Play services, and the game is told "integrity token error".
        IntegrityTokenRequester.requestToken(new byte[16]);
        run.awaitGame("integrity token error");
        Object[] error = new Object[2];
        // Calls the API directly with a callback that records the code and message it receives.
        new GooglePlayIntegrityApi(null).requestToken(app, new byte[16], new GooglePlayIntegrityApi.Callback() {
            public void success(String token) { error[1] = "token " + token; }
            public void error(int code, String message) { error[0] = code; error[1] = message; }
        });
        // The expected code is whatever GoogleApiAvailability reports for this device, not a fixed
        // number.
        assertEquals(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app), error[0]);
        assertEquals("gms core not available", error[1]);
    }

    @Test
    public void helpDeskGetsTheGamesUserSettingsAndUnreadCount() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        GameApp app = controller.get();
        HelpshiftTitan.start("id", "desk", "app");
        // A push that carries an "alert" extra counts as one unread reply.
        HelpshiftTitan.handlePushInternal(app, new Intent().putExtra("alert", "reply"));
        assertEquals(1, HelpshiftTitan.getNotificationCount());

        // Everything set from here on shows up in the conversation screen's message, which the
        // loop below searches for each expected part.
        HelpshiftTitan.login("u1", "Name", "a@example.com", "token");
        HelpshiftTitan.setSDKLanguage("fi");
        HelpshiftTitan.leaveBreadcrumb("crumb");
        HelpshiftTitan.setMetadata("k", "v");
        // The type "n" is shown as type=number.
        HelpshiftTitan.setCustomIssueField("level", "n", "5");
        // Mode 1 appears as enableContactUs=NEVER; mode 2, set further down, appears as
        // AFTER_VIEWING_FAQS.
        HelpshiftTitan.setContactUsMode(1);
        HelpshiftTitan.showConversation();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(screen).getMessage().toString();
        for (String part : new String[] {"userId=u1", "language: fi", "breadcrumbs: [crumb]", "customMetadata={k=v}", "type=number",
                "enableContactUs=NEVER"}) {
            assertTrue(shown, shown.contains(part));
        }
        assertTrue(HelpshiftTitan.isVisible());
        screen.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HelpshiftTitan.isVisible());
        // Back in the game, the count is asked again: the conversation read the reply.
        controller.pause().resume();
        assertEquals(0, HelpshiftTitan.getNotificationCount());

        // The FAQs: all, one section, one question; each with the game's settings.
        HelpshiftTitan.setContactUsMode(2);
        HelpshiftTitan.showFAQ();
        HelpshiftTitan.showFAQSection("s7");
        HelpshiftTitan.showSingleFAQ("42");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> screens = new ArrayList<>();
        // getShownDialogs lists every dialog shown, so all three FAQ screens can be found even
        // though only the last one is the latest.
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) screens.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        // Each screen's message begins with its heading line; for example, showSingleFAQ("42")
        // gives "FAQ 42\n".
        for (String faq : new String[] {"FAQs\n", "FAQ section s7\n", "FAQ 42\n"}) {
            assertTrue(screens.toString(), screens.stream().anyMatch(m -> m.startsWith(faq) && m.contains("enableContactUs=AFTER_VIEWING_FAQS")));
        }
        // Metadata is set through static calls, so it is cleared here to keep it out of later
        // tests.
        HelpshiftTitan.clearMetadata();
    }

    @Test
    public void assetProviderServesAssetsThroughTheContentResolver() throws Exception {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        String base = "content://com.sellerex.titan.assetsprovider/";
        try (AssetFileDescriptor served = app.getContentResolver().openAssetFileDescriptor(Uri.parse(base + "defaultEnglish.strings"), "r");
                InputStream read = served.createInputStream(); InputStream in = app.getAssets().open("defaultEnglish.strings")) {
            // The served descriptor's getLength bounds the read, so the bytes must match the whole
            // asset as read straight from AssetManager.
            assertArrayEquals("openFd serves only assets stored uncompressed", in.readAllBytes(), read.readNBytes((int) served.getLength()));
        }
        // An asset that does not exist gives a null descriptor, and nothing is thrown.
        assertNull(app.getContentResolver().openAssetFileDescriptor(Uri.parse(base + "missing.strings"), "r"));
    }

    @Test
    public void backupAgentSavesTheKeyValueStoresAsAppPrefs() {
        PreferencesBackupAgent agent = Robolectric.buildBackupAgent(PreferencesBackupAgent.class).create().get();
        // The dispatcher's helpers are private, so they are read by field name. The "app_prefs"
        // helper holds the preference file names, old store first and then new.
        Map<String, Object> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] stores = ReflectionHelpers.getField(helpers.get("app_prefs"), "mPrefGroups");
        assertEquals(Arrays.asList(ApplicationUtilBase.PREFERENCES_OLD, ApplicationUtilBase.PREFERENCES_NEW), Arrays.asList(stores));
    }
}
