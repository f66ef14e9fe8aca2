package com.sellerex.titan;

import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric: launches GameApp as Android would and prints the view tree that shows.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + app.getLocalClassName());
        printViewTree(app.getWindow().getDecorView(), "");
    }

    static void printViewTree(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViewTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
