/*
 * Boots GameApp under Robolectric with a local server listening on port 443, then prints the decor
 * view tree of the started activity. It then drives the bridge through init, preload and
 * openWindow("login") and prints the tree of the window that opened. The server is stopped in a
 * finally block, so a failed launch does not leave the port held. printViewTree walks each view
 * depth first and prints one line per view.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric: launches GameApp as Android would, with the backend stand-in running, then does
 * what the game does first (the bridge's init, preload and openWindow("login")) and prints the view trees that show.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.start(443);
        try {
            GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
            // Runs the tasks that setup posted to the main looper, so the tree printed next
            // reflects them.
            ShadowLooper.idleMainLooper();
            System.out.println("Started " + app.getLocalClassName());
            printViewTree(app.getWindow().getDecorView(), "");

            SupercellId bridge = new SupercellId();
            bridge.init(false);
            bridge.preload();
            bridge.openWindow("login", "");
            // openWindow asks the app to start an activity, and Robolectric records that intent
            // instead of starting it; the intent is taken here to build MainActivity.
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            Activity window = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("The game opened " + window.getLocalClassName());
            printViewTree(window.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    static void printViewTree(View view, String indent) {
        // A view without an id prints no name, and getResourceEntryName is called only when an id
        // is set.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.isShown() ? "" : " (hidden)"));
        // Recursion enters only ViewGroups and adds two spaces per level, so a direct child of the
        // decor view prints with an indent of "  ".
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViewTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
