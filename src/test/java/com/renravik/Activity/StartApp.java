/*
 * Resolves the launch intent through the package manager, loads the named class by reflection and
 * builds it with that intent. Three idle seconds let the splash's timed hand-off fire. The
 * activity it started is then built the same way, and print walks that screen's decor view depth
 * first.
 */
package com.renravik.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the app as the launcher does, lets the splash run out and
 * prints the screen then showing with the texts of its views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + " in " + app.getClass().getSimpleName());
        // The main looper is paused, so nothing posted runs until this idle; three seconds covers
        // the splash delay.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // This is null if the splash started nothing, and then the next statement throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Showing " + screen.getClass().getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * A hidden view ends the walk for its whole subtree. TextView also covers subclasses such as
     * EditText and Button, printed with the hint when one is set, while a Spinner prints its
     * selected item. AdapterViews are not descended into, and children keep their parent's indent,
     * so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof android.widget.Spinner) {
            System.out.println(indent + "Spinner " + id + ": \"" + ((android.widget.Spinner) view).getSelectedItem() + "\"");
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
