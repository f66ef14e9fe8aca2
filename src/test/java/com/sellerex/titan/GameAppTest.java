/*
 * Checks under Robolectric that GameApp starts with its native library loaded and its stage view
 * shown, and that surface callbacks and multi-touch events on that view reach the native game.
 * Each outcome is read back from the game's log through GameRun.gameSaid.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    private final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        run.stop();
    }

    @Test
    public void startsWithTheGameSurfaceAndItsEventsReachTheGame() throws Exception {
        GameApp app = run.start().app;
        assertSame(app, GameApp.getInstance());
        assertTrue(GameApp.isNativeLibraryLoaded());
        View stage = app.findViewById(R.id.stage);
        assertSame(app.getView(), stage);
        assertTrue(stage.isShown());
        Start.printViewTree(app.getWindow().getDecorView(), "");

        // The window system hands the surface to the view; the game hears of each change.
        SurfaceHolder holder = shadowOf((SurfaceView) stage).getFakeSurfaceHolder();
        // Each registered callback is told of the surface's creation and then of a 640x480 size,
        // and the game must log both.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) stage).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        assertNotNull(run.gameSaid("surface created"));
        assertNotNull(run.gameSaid("surface changed 640x480"));

        // A finger down, a second finger, both moving, then up: each pointer reaches the game with its id.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Each pointer id equals its index, so the log's "pointer N" names both the id and the
        // slot.
        ids[1].id = 1;
        ids[0].id = 0;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10.7f;
        at[0].y = 20;
        at[1].x = 30;
        at[1].y = 40;
        // The down event carries a pointer count of 1, so only the first pointer at 10.7,20 goes
        // out. The log is expected at 10,20, so the fraction is dropped on the way to the game.
        stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1, shifted into the action's index bits, marks the second pointer as
        // the one going down. The game is expected to log it with action 0, like the first down.
        stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The cancel is expected in the log once, at 0,0 for pointer 0, not at the pointers'
        // positions.
        stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // gameSaid returns the last matching line, so "touch 0 at 10" matches only the down line,
        // not the move line that starts "touch 2".
        assertEquals("libg: touch 0 at 10,20 pointer 0", run.gameSaid("touch 0 at 10"));
        assertEquals("libg: touch 0 at 30,40 pointer 1", run.gameSaid("touch 0 at 30"));
        assertNotNull(run.gameSaid("touch 2 at 10,20 pointer 0"));
        assertNotNull(run.gameSaid("touch 2 at 30,40 pointer 1"));
        assertNotNull(run.gameSaid("touch 3 at 0,0 pointer 0"));
    }
}
