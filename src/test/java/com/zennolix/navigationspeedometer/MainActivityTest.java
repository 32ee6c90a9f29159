/*
 * Runs MainActivity under Robolectric and checks its dialogs, its settings and the services and
 * activities it starts. launch fixes skipaccept before building the activity, and firstStart
 * removes the key as on a fresh install. The click helpers idle the main looper so posted work
 * runs before the asserts. nextStartedService pops Robolectric's queue of started services one at
 * a time. The tests cover the accept dialog, restarting the service on a changed setting,
 * restarting in the other mode, the GPS and accessibility prompts, the applications picker, and
 * the speed-limits store link.
 */
package com.zennolix.navigationspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's package, which is also the preferences file name and a row of the applications
     * list.
     */
    static final String SELF = "com.zennolix.navigationspeedometer";
    static final String MAPS = "com.google.android.apps.maps";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(SELF, Context.MODE_PRIVATE);
    }

    MainActivity launch(boolean accepted) {
        // commit writes synchronously, so onCreate already sees the value.
        prefs.edit().putBoolean("skipaccept", accepted).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    MainActivity firstStart() {
        prefs.edit().remove("skipaccept").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    AlertDialog latestDialog() {
        // Returns whichever dialog was shown last, so tests depend on the order the activity shows
        // them.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Clicks a preference on the settings screen
    void click(MainActivity activity, String key) {
        // The root adapter lists the screen's preferences in order; clicking the matching position
        // goes through the same path as a user's tap.
        ListAdapter items = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i) == activity.findPreference(key))
                activity.getListView().performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    ComponentName nextStartedService() {
        // Each call removes one entry from the queue; null means nothing more was started.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void firstStartShowsTheAcceptDialogOverTheSettingsAndAcceptStartsTheService() {
        MainActivity activity = firstStart();
        AlertDialog accept = latestDialog();
        assertTrue(accept.isShowing());
        assertNotNull(accept.findViewById(R.id.cbSkip));
        // The applications preference exists, so the settings open in automatic mode by default
        // even behind the dialog.
        assertNotNull(activity.findPreference("applications"));
        assertNull(nextStartedService());

        // The positive button accepts; only then is skipaccept stored and HUD started.
        click(accept, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("skipaccept", false));
        assertEquals(new ComponentName(app, HUD.class), nextStartedService());
        // Automatic mode with the accessibility service off asks to enable it
        assertTrue(latestDialog() != accept && latestDialog().isShowing());
        assertEquals("OK", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void showAgainTickedOrDontAcceptKeepTheAcceptDialog() {
        // With skipCheckBox ticked, accepting still leaves skipaccept false, so the dialog comes
        // back next time.
        launch(false).skipCheckBox.setChecked(true);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("skipaccept", true));

        firstStart();
        // System.exit checks an "exitVM" permission first, so throwing here turns the exit into an
        // exception instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
            // Reached only if declining did not try to exit.
            fail("Don't accept exits the app");
        } catch (SecurityException exited) {
        } finally {
            // Cleared in finally so the JVM can exit normally after the tests.
            System.setSecurityManager(null);
        }
        assertFalse(prefs.getBoolean("skipaccept", true));
    }

    @Test
    public void aChangedSettingRestartsTheServiceUnlessItIsSwitchedOff() {
        // The accepted launch queues service starts; the empty loop after it drains them, so the
        // next checks see only what the setting change causes.
        MainActivity activity = launch(true);
        while (nextStartedService() != null) ;
        ((ListPreference) activity.findPreference("ddUnits")).setValue("kn");
        // A changed setting is expected to stop HUD and then start it again.
        assertEquals(new ComponentName(app, HUD.class), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(new ComponentName(app, HUD.class), nextStartedService());

        ((CheckBoxPreference) activity.findPreference("swService")).setChecked(false);
        // Switching the service off stops it without a new start.
        assertEquals(new ComponentName(app, HUD.class), shadowOf(app).getNextStoppedService().getComponent());
        assertNull(nextStartedService());
    }

    @Test
    public void aChangedModeRestartsTheSettingsInTheOtherMode() {
        MainActivity activity = launch(true);
        ((ListPreference) activity.findPreference("ddMode")).setValue("manual");
        // Changing ddMode finishes the activity and schedules its restart through AlarmManager.
        assertTrue(activity.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the intent that relaunches the settings.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        MainActivity manual = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Manual mode offers swVisible instead of the applications list.
        assertNotNull(manual.findPreference("swVisible"));
        assertNull(manual.findPreference("applications"));
    }

    @Test
    public void gpsOffDialogOpensTheLocationSettings() {
        // With GPS off, the GPS prompt is expected to be the latest dialog, shown above the accept
        // dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch(false);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void accessibilityDialogOpensTheAccessibilitySettingsUntilTheServiceIsOn() {
        MainActivity activity = launch(true);
        // Accepted, in automatic mode and with the accessibility service off, the latest dialog's
        // positive button opens the accessibility settings.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled list is colon-separated, with this app's service after another entry, so its
        // entry must be found among several.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example/.Reader:" + SELF + "/" + SELF + ".NSAccessibilityService");
        int shown = ShadowDialog.getShownDialogs().size();
        launch(true);
        // Once the service is enabled, a new launch shows no further dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The installed package alone gives no launcher entry, so "com.example.service" must stay
        // off the list.
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            // A MAIN/LAUNCHER filter makes the package show up as launchable.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    // Opens the applications dialog and returns each listed package with its tick
    Map<String, CheckBox> openApplications(MainActivity activity) {
        click(activity, "applications");
        ListView list = latestDialog().findViewById(R.id.lvApplications);
        Map<String, CheckBox> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's checkbox is tagged with its package name, which serves as the map key.
            CheckBox tick = list.getAdapter().getView(i, null, list).findViewById(R.id.cbApplicationRun);
            rows.put((String) tick.getTag(), tick);
        }
        return rows;
    }

    @Test
    public void applicationsDialogListsLaunchableAppsAndSavesTheTicks() {
        // AsyncTask work runs at once on the calling thread, so anything loaded that way is done
        // before the rows are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install(MAPS, true);
        install("com.example.other", true);
        install("com.example.service", false);
        MainActivity activity = launch(true);

        Map<String, CheckBox> rows = openApplications(activity);
        assertEquals(new HashSet<>(Arrays.asList(SELF, MAPS, "com.example.other")), rows.keySet());
        // This app and Maps start ticked; other apps start unticked.
        assertTrue(rows.get(SELF).isChecked() && rows.get(MAPS).isChecked());
        assertFalse(rows.get("com.example.other").isChecked());
        rows.get("com.example.other").performClick();
        rows.get(MAPS).performClick();
        // Each click saves right away, as a "|"-separated package list in "applications".
        assertEquals(new HashSet<>(Arrays.asList(SELF, "com.example.other")),
                new HashSet<>(Arrays.asList(prefs.getString("applications", "").split("\\|"))));

        latestDialog().dismiss();
        // Reopening must rebuild the ticks from the saved list.
        rows = openApplications(activity);
        assertTrue(rows.get("com.example.other").isChecked());
        assertFalse(rows.get(MAPS).isChecked());
    }

    @Test
    public void speedLimitsPlayStoreButtonOpensTheStore() {
        MainActivity activity = launch(true);
        click(activity, "speedLimits");
        AlertDialog dialog = latestDialog();
        // The positive button opens a "market:" view and also closes the dialog.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertFalse(dialog.isShowing());
    }
}
