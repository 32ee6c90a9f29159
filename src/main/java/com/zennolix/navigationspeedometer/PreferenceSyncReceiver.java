/*
 * Copies overlay show and hide broadcasts into the "swVisible" checkbox of the settings screen.
 * MainActivity registers it for both actions in onCreate and removes it in onDestroy. Any other
 * action is ignored.
 */
package com.zennolix.navigationspeedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

// Update visibility state checkbox preference when the HUD becomes visible or invisible
class PreferenceSyncReceiver extends BroadcastReceiver {
    final MainActivity activity;

    PreferenceSyncReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        if (intent.getAction().equals("ACTION_SHOW_NAVIGATION_SPEEDOMETER")) {
            Preference pref = activity.findPreference("swVisible");
            // The instanceof test also covers a missing preference: findPreference then returns
            // null and nothing changes.
            if (pref instanceof CheckBoxPreference) {
                ((CheckBoxPreference)pref).setChecked(true);
            }
        } else {
            if (intent.getAction().equals("ACTION_HIDE_NAVIGATION_SPEEDOMETER")) {
                Preference pref = activity.findPreference("swVisible");
                if (pref instanceof CheckBoxPreference) {
                    ((CheckBoxPreference)pref).setChecked(false);
                }
            }
        }
    }
}
