/*
 * Drives TitanWebView the way the native game does once a GameApp is set up. The tests read its
 * private WebView by reflection and use Robolectric's WebView shadow to fake page loads, history,
 * and chrome and client callbacks. They cover loading and going back, placing and hiding the view,
 * and the back key closing a fullscreen video before it reaches the game. They also cover the axis
 * swap when portrait is forced on a landscape start, and the rebuild after the renderer is gone.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The in-game web view as the native game drives it: TitanWebView's ctor, init, loadURL, show, hide, goBack. */
@RunWith(RobolectricTestRunner.class)
public class TitanWebViewTest {

    @Test
    public void loadsShowsGoesBackAndHides() {
        Robolectric.buildActivity(GameApp.class).setup();
        TitanWebView titan = new TitanWebView();
        titan.init(false, false);
        WebView web = ReflectionHelpers.getField(titan, "m_webView");
        // The view is created invisible and becomes visible only through show.
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Runs the client's callbacks for a successful page load before any URL is given.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        titan.loadURL("https://example.com/a");
        titan.loadURL("https://example.com/b");
        // History is pushed through the shadow so that canGoBack and goBack have two entries to
        // work on, a and then b.
        shadowOf(web).pushEntryToHistory("https://example.com/a");
        shadowOf(web).pushEntryToHistory("https://example.com/b");
        // Runs anything the loads posted to the main looper before the last loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        assertTrue(titan.canGoBack());

        // show takes x, y, width and height and sets them as the left margin, top margin, width
        // and height of the web view's layout params.
        titan.show(10, 20, 300, 200);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertTrue(titan.isVisible());

        titan.goBack();
        // goBack moves from b back to a.
        assertEquals("https://example.com/a", web.getOriginalUrl());
        titan.hide();
        assertFalse(titan.isVisible());
        // hide makes the view fully transparent, with alpha 0, and isVisible then reports false.
        assertEquals(0f, web.getAlpha(), 0f);
    }

    @Test
    public void backKeyClosesAFullscreenVideoBeforeTheGame() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        TitanWebView titan = new TitanWebView();
        titan.init(false, false);
        WebView web = ReflectionHelpers.getField(titan, "m_webView");
        boolean[] hidden = {false};
        // Simulates a fullscreen video whose callback records when it is told to leave fullscreen.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(app), () -> hidden[0] = true);
        assertTrue(TitanWebView.isInCustomView());
        // The first back press only leaves the custom view and calls its callback; the activity
        // keeps running.
        app.onBackPressed();
        assertFalse(TitanWebView.isInCustomView());
        assertTrue(hidden[0]);
        assertFalse(app.isFinishing());
        // With no custom view left, the back press reaches the activity, which finishes.
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void forcedPortraitOnALandscapeStartSwapsTheAxes() {
        // The activity starts in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        TitanWebView titan = new TitanWebView();
        // The second argument forces portrait, as the swapped layout below shows.
        titan.init(false, true);
        titan.show(10, 20, 300, 200);
        WebView web = ReflectionHelpers.getField(titan, "m_webView");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        // With the axes swapped, show(10, 20, 300, 200) places the view at left 20 and top 10, 200
        // wide and 300 high.
        assertEquals(20, params.leftMargin);
        assertEquals(10, params.topMargin);
        assertEquals(200, params.width);
        assertEquals(300, params.height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.getRequestedOrientation());
        // The game's own view stays hidden while the portrait web view is up.
        assertEquals(View.INVISIBLE, app.getView().getVisibility());
        TitanWebView.restoreOrientation();
        // restoreOrientation puts back the orientation the app holds in requestedOrientation and
        // shows the game view again.
        assertEquals(app.requestedOrientation, app.getRequestedOrientation());
        assertEquals(View.VISIBLE, app.getView().getVisibility());
    }

    @Test
    public void rendererCrashRebuildsTheWebViewWithItsLayoutAndUrl() {
        Robolectric.buildActivity(GameApp.class).setup();
        TitanWebView titan = new TitanWebView();
        titan.init(false, false);
        titan.loadURL("https://example.com/a");
        titan.show(10, 20, 300, 200);
        WebView old = ReflectionHelpers.getField(titan, "m_webView");
        // Returning true tells the WebView that the crash was handled; the handler replaces
        // m_webView with a new view.
        assertTrue(shadowOf(old).getWebViewClient().onRenderProcessGone(old, null));
        WebView rebuilt = ReflectionHelpers.getField(titan, "m_webView");
        assertNotSame(old, rebuilt);
        // The replacement reloads the last URL and keeps the margins from show, while its parent
        // container keeps a left margin of 0.
        assertEquals("https://example.com/a", shadowOf(rebuilt).getLastLoadedUrl());
        assertEquals(10, ((ViewGroup.MarginLayoutParams) rebuilt.getLayoutParams()).leftMargin);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) ((View) rebuilt.getParent()).getLayoutParams()).leftMargin);
        assertTrue(titan.isVisible());
    }
}
