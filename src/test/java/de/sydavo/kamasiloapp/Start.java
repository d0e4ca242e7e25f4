/*
 * Launches the app as the launcher would under Robolectric, follows any activity that finishes
 * while being created to the activity it started, then prints the remaining activity's class name
 * and the texts of its visible views. The start method builds each activity from its intent's
 * component class, and print walks the window's view tree depth first.
 */
package de.sydavo.kamasiloapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the screen that shows and its
 * visible texts. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity;
        do {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            activity = controller.get();
            // An activity that finishes in onCreate is neither started nor resumed. The loop then
            // builds the activity it launched, and it stops once an activity stays open or no
            // activity was started.
            if (!activity.isFinishing()) controller.start().resume().visible();
            intent = shadowOf(activity).getNextStartedActivity();
        } while (activity.isFinishing() && intent != null);
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends its branch, so the children of an invisible group print nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView prints its hint in brackets instead, and a null hint prints as
            // [null].
            System.out.println("  " + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
