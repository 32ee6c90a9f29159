/*
 * Drives the HUD service under Robolectric and reads back what it adds to the window manager.
 * setUp puts Google Maps in front of the running-task list, and each test writes its settings to
 * the app's preferences before building the service. The helpers feed GPS fixes, advance the main
 * looper's clock, send touches and accessibility events, and then count or inspect the overlay
 * windows. Together they cover unit conversion, sign drawing, manual-mode notification actions,
 * dragging with per-app positions, tap-to-hide and automatic showing per front app.
 */
package com.zennolix.navigationspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.zennolix.navigationspeedometer.widget.SignView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDTest {
    static final String MAPS = "com.google.android.apps.maps";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // HUD is expected to read its settings from this same file, so values committed here
        // before create() take effect.
        prefs = app.getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
        // The host's part: Android's running-task list has Google Maps in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(MAPS, MAPS + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    // The overlay's windows, without those of activities and dialogs
    List<View> windows() {
        List<View> overlays = new ArrayList<>();
        // Only TYPE_SYSTEM_ALERT windows count, so the activity built in the manual-mode test is
        // not taken for the overlay.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                overlays.add(view);
        return overlays;
    }

    ViewGroup overlay() {
        // Expects one overlay; get(0) throws when the overlay is hidden, so tests that hide it
        // count windows() instead.
        return (ViewGroup) windows().get(0);
    }

    void fix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Location speed is in metres per second. For example, 10 m/s is 36 km/h, about 19.4 kn
        // and about 22.4 mph, which become the "36", "19" and "22" checked below.
        location.setSpeed(speed);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling runs the location callbacks the shadow posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(int seconds) {
        // Moves the looper's clock forward, so delayed runnables due within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void classicOverlayShowsSpeedInTheChosenUnitsAndDashesWithoutAFix() {
        HUD hud = null;
        TextView speed = null;
        // Each row gives the ddUnits value, the text expected for a 10 m/s fix, and the units
        // label.
        for (String[] units : new String[][] {{"kmh", "36", "km/h"}, {"kn", "19", "kn"}, {"mph", "22", "mph"}}) {
            // The previous service is destroyed first, so that overlay() returns the new service's
            // window.
            if (hud != null) hud.onDestroy();
            prefs.edit().putString("ddUnits", units[0]).commit();
            hud = Robolectric.buildService(HUD.class).create().get();
            // The classic overlay is expected to hold the speed at child 0 and the units label at
            // child 1.
            speed = (TextView) overlay().getChildAt(0);
            assertEquals("--", speed.getText().toString());
            assertEquals(units[2], ((TextView) overlay().getChildAt(1)).getText().toString());
            fix(10);
            assertEquals(units[1], speed.getText().toString());
        }
        // The last fix must still show after 3 seconds and be replaced by dashes within 4.
        idleFor(3);
        assertEquals("22", speed.getText().toString());
        idleFor(1);
        assertEquals("--", speed.getText().toString());
    }

    @Test
    public void signStyleDrawsTheSpeedOnASignView() {
        // With ddStyle "round" the first child is a SignView rather than a TextView; units stay at
        // their default, km/h.
        prefs.edit().putString("ddStyle", "round").commit();
        Robolectric.buildService(HUD.class).create();
        SignView sign = (SignView) overlay().getChildAt(0);
        fix(10);
        final List<String> drawn = new ArrayList<>();
        // Only drawText is overridden, so drawn collects the speed and then the units label, in
        // the order they are drawn.
        sign.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(List.of("36", "km/h"), drawn);
    }

    @Test
    public void manualModeNotificationHidesAndShowsTheOverlay() throws Exception {
        // skipaccept is set so that building MainActivity does not stop at the accept dialog.
        prefs.edit().putString("ddMode", "manual").putBoolean("swServiceForeground", true).putBoolean("skipaccept", true).commit();
        // The activity is built only so its swVisible checkbox can be watched as the notification
        // toggles the overlay.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBoxPreference visible = (CheckBoxPreference) activity.findPreference("swVisible");
        HUD hud = Robolectric.buildService(HUD.class).create().get();
        assertEquals(1, windows().size());
        assertNotification(hud, "The speedometer is active", "Hide");

        // Action 0 is the Hide/Show toggle; sending its PendingIntent and idling delivers it to
        // the service.
        shadowOf(hud).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, windows().size());
        assertNotification(hud, "The speedometer is on standby", "Show");
        assertFalse(visible.isChecked());
        // Once hidden, it stays hidden when a setting change restarts the service and the device turns
        HUD restarted = Robolectric.buildService(HUD.class).create().get();
        restarted.onConfigurationChanged(restarted.getResources().getConfiguration());
        assertEquals(0, windows().size());
        restarted.onDestroy();

        // The notification of the first service is used again; a second send shows the overlay
        // again and ticks swVisible.
        shadowOf(hud).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        assertTrue(visible.isChecked());
        // In manual mode, turning the screen off and on must leave the overlay showing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);
        assertEquals(1, windows().size());
    }

    void assertNotification(HUD hud, String text, String action) {
        Notification note = shadowOf(hud).getLastForegroundNotification();
        assertEquals(text, note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(action, note.actions[0].title.toString());
        // Whichever state it is in, the second action is Settings.
        assertEquals("Settings", note.actions[1].title.toString());
    }

    @Test
    public void dragMovesTheWindowAndSavesItsPlacePerApp() {
        HUD hud = Robolectric.buildService(HUD.class).create().get();
        View view = overlay();
        // Dragging from (100, 500) to (300, 800) should leave the window centred horizontally on
        // the finger.
        touch(view, MotionEvent.ACTION_DOWN, 100, 500);
        touch(view, MotionEvent.ACTION_MOVE, 300, 800);
        touch(view, MotionEvent.ACTION_UP, 300, 800);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(300 - view.getWidth() / 2, params.x);
        // The place is stored under the package in front, Maps from setUp, as "package,x,y,-1,-1".
        assertEquals(MAPS + "," + params.x + "," + params.y + ",-1,-1", prefs.getString("applicationconfig", ""));
        int x = params.x, y = params.y;
        hud.onDestroy();

        // A new service for the same front app must restore the stored x and y.
        Robolectric.buildService(HUD.class).create();
        params = (WindowManager.LayoutParams) overlay().getLayoutParams();
        assertEquals(x, params.x);
        assertEquals(y, params.y);
    }

    @Test
    public void tapHidesTheOverlayForTenSeconds() {
        Robolectric.buildService(HUD.class).create();
        touch(overlay(), MotionEvent.ACTION_DOWN, 100, 500);
        // A 5-pixel move between down and up still counts as a tap.
        touch(overlay(), MotionEvent.ACTION_UP, 105, 505);
        assertEquals(0, windows().size());
        // The overlay stays hidden at 9 seconds and returns at 10.
        idleFor(9);
        assertEquals(0, windows().size());
        idleFor(1);
        assertEquals(1, windows().size());
    }

    @Test
    public void automaticModeShowsTheOverlayOverSelectedAppsOnly() {
        Robolectric.buildService(HUD.class).create();
        NSAccessibilityService accessibility = Robolectric.buildService(NSAccessibilityService.class).create().get();
        // The accessibility service is connected by hand so it starts handling the window events
        // sent below.
        accessibility.onServiceConnected();
        // Only these two components are registered as activities; the Dialog class used below is
        // not.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.other", "com.example.other.Main"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(MAPS, MAPS + ".Main"));
        // Maps is in front from setUp and is shown by default, so the overlay starts visible.
        assertEquals(1, windows().size());

        windowChanged(accessibility, "com.example.other", "com.example.other.Main");
        assertEquals(0, windows().size());
        // A window that is no activity, such as a dialog, leaves the app in front as it is
        windowChanged(accessibility, MAPS, "android.app.Dialog");
        assertEquals(0, windows().size());
        windowChanged(accessibility, MAPS, MAPS + ".Main");
        assertEquals(1, windows().size());

        // In automatic mode, turning the screen off hides the overlay and turning it on brings it
        // back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(1);
        assertEquals(0, windows().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);
        assertEquals(1, windows().size());
    }

    void windowChanged(NSAccessibilityService accessibility, String packageName, String className) {
        // Each event carries the package and window class; the second of idle afterwards lets
        // delayed handling finish.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(className);
        accessibility.onAccessibilityEvent(event);
        idleFor(1);
    }
}
