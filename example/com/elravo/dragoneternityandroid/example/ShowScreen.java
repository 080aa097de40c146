/*
 * Drives the game's activity through Robolectric's create, start and resume lifecycle, runs the
 * work posted to the main looper, then prints one line for each view in the window's tree. show is
 * the entry point, and print walks the tree depth-first, adding two spaces of indent per level.
 */
package com.elravo.dragoneternityandroid.example;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.dragoneternityandroid.DrakoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: builds DrakoActivity through its real lifecycle under Robolectric, with the
 * stand-ins from stubs/, and prints what the screen shows. Run: mvn -B -q test -Dtest=ShowScreen
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    @Test
    public void show() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so their effects are in place
        // before the tree is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("DrakoActivity started; the screen shows:");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view without an id prints no id; otherwise its resource entry name is printed, e.g. "
        // id/gameView".
        String id = view.getId() == View.NO_ID ? "" : " id/" + view.getResources().getResourceEntryName(view.getId());
        // GONE, and any other value, prints as "gone".
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        // Sizes are the laid-out width and height in pixels; a view that was never laid out prints
        // 0x0.
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + visibility + " "
                + view.getWidth() + "x" + view.getHeight());
        // Only ViewGroups recurse; a leaf view ends its branch.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
