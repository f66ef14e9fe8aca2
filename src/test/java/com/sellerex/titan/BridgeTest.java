package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import com.sellerex.id.ui.MainActivity;
import kotlinx.coroutines.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The native game (libg) drives the SDK through the bridge, and answers the SDK's delegate calls through it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void gameOpensTheLoginWindowAndBindsThroughTheDelegate() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        assertTrue(GameApp.isNativeLibraryLoaded());
        SupercellId bridge = new SupercellId();
        bridge.logOut(); // libg keeps its account store for the whole run
        bridge.init(false);
        bridge.preload();
        bridge.openWindow("login", "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {com.sellerex.id.R.id.root_layout, com.sellerex.id.R.id.panel, com.sellerex.id.R.id.head, com.sellerex.id.R.id.body}) {
            View view = main.findViewById(id);
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }

        // The SDK asks the game to bind; libg binds and answers through the bridge's accountBound.
        Deferred<String> bound = com.sellerex.id.SupercellId.INSTANCE.bindAccount$main("bind-1", token("AAAA-1"), "a@test.example", true);
        assertEquals("bind-1", bound.getCompleted());
        assertEquals("AAAA-1", bridge.getCurrentAccount().getSupercellId());
        // This game account is bound now, so another Supercell ID is refused.
        Deferred<String> other = com.sellerex.id.SupercellId.INSTANCE.bindAccount$main("bind-2", token("BBBB-2"), "b@test.example", true);
        assertEquals("gameclient_error_accountAlreadyBound", other.getCompletionExceptionOrNull().getMessage());
        assertEquals("AAAA-1", bridge.getCurrentAccount().getSupercellId());
    }

    private static String token(String scid) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{}".getBytes(), flags) + "." + Base64.encodeToString(("{\"scid\":\"" + scid + "\"}").getBytes(), flags) + ".";
    }
}
