/*
 * Starts MainActivity as the launcher would and prints the text a user would see. The running-task
 * list is set with MainActivity in front. After the activity is built, each dialog still showing
 * is printed first by walking its view tree, then the activity title, then the titles of the
 * top-level preferences. print recurses depth-first and prints only TextViews that are shown and
 * not empty, which includes buttons, since Button extends TextView.
 */
package com.zennolix.navigationspeedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

// The app's start: Robolectric runs MainActivity as the launcher does and this prints what the
// screen shows. Run it with: mvn -B test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The host's part: Android's running-task list has this app in front
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getShownDialogs also returns dismissed dialogs, so each one is checked with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                // Printing starts at the decor view, so the title, message, custom views and
                // buttons are all reached.
                print(dialog.getWindow().getDecorView());
            }
        System.out.println("== " + activity.getTitle());
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Only the screen's direct children are printed; a category prints its own title but not
        // the preferences inside it.
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            System.out.println(screen.getPreference(i).getTitle());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden parts of a
        // dialog are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
