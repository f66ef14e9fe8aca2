/*
 * Shows the game's error popup before and after the SDK's cache-clearing calls, and checks the
 * popup's texts and the logo the server delivers. The popup helper waits on Robolectric's latest
 * dialog until it belongs to the requested error key and has its text and logo in place. The test
 * records how often the server has served the logo, clears the caches, and waits until the logo is
 * listed as missing locally. A second preload must then push the served count above the recorded
 * one, which proves the logo was fetched again.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TextView;
import com.sellerex.id.R;
import com.sellerex.id.SupercellId;
import com.sellerex.id.ui.ingame.error.ErrorDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The assets that the CDN's manifest lists, as the SDK shows them (in the game's error popup), and the SDK's cache clearing calls. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssetsTest {
    /**
     * The server's path of the logo; the SDK's list of missing local assets names it with a
     * leading slash.
     */
    private static final String LOGO = "Android/mdpi/AccountIconBig.png";
    @Rule
    public final GameRun run = new GameRun();

    /** The game shows an error popup, and it shows with that error's texts and the CDN's logo. */
    private void popup(String error, String title, String text) throws InterruptedException {
        run.bridge.showErrorPopup(error);
        // All four conditions must hold in one check: the latest dialog is an ErrorDialog for this
        // very error key, its text is filled and its logo drawable is set, since the texts and
        // image can arrive after the dialog appears.
        await("the popup of " + error, () -> ShadowDialog.getLatestDialog() instanceof ErrorDialog
                && ((ErrorDialog) ShadowDialog.getLatestDialog()).getError().getIngameKey().equals(error)
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextTextView)).length() > 0
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.logoImageView)).getDrawable() != null);
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTitleTextView)).getText().toString());
        assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextTextView)).getText().toString());
        // Closes this popup before the test goes on.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void errorPopupShowsTheCdnsAssetsWhichAreFetchedAgainOnceTheCachesAreCleared() throws Exception {
        run.preload();
        popup("item_not_available", "Item not available", "This item isn't available right now.");
        // The logo's download count after the first preload (for example 1); the later wait needs
        // a count above it.
        int fetched = run.server.served(LOGO);

        SupercellId sdk = SupercellId.INSTANCE;
        sdk.clearCaches();
        sdk.clearImageAssetsFromMemoryCache();
        sdk.clearAssetsFromMemoryCache();
        sdk.clearTemporaryAssetsFromDisk();
        sdk.clearAssetsFromDisk();
        // Clearing is confirmed only by the logo reappearing, with a slash, among the missing
        // local assets.
        await("the assets gone", () -> sdk.getSharedServices$main().getLocalAssets().getMissingLocalAssets().contains("/" + LOGO));
        // This preload finds the logo missing and downloads it again, which raises the server's
        // count.
        run.preload();
        await("the logo fetched again", () -> run.server.served(LOGO) > fetched);
        // A different error key, so the helper's key check cannot match the first popup, and the
        // logo must show from the fresh download.
        popup("server_503", "Server error", "Our server could not handle the request (error 503). Please try again later.");
    }
}
