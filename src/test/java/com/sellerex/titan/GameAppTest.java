package com.sellerex.titan;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {

    @Test
    public void startsWithTheGameSurfaceAndTheNativeLibrary() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        GameApp app = controller.get();

        assertSame(app, GameApp.getInstance());
        assertTrue(GameApp.isNativeLibraryLoaded());
        View stage = app.findViewById(R.id.stage);
        assertSame(app.getView(), stage);
        assertTrue(stage.isShown());
        Start.printViewTree(app.getWindow().getDecorView(), "");
    }
}
