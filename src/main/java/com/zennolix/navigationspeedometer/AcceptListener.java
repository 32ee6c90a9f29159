/*
 * Handles the accept button of the first-run dialog built in MainActivity.onCreateDialog. It saves
 * whether that dialog must appear again, then starts the HUD service and asks for accessibility
 * where needed.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

class AcceptListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    AcceptListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // User clicked okay button. Register the acceptance to be permanent unless otherwise
        // configured
        SharedPreferences.Editor edit = activity.preferences.edit();
        // The value is stored inverted: a ticked box writes false, so MainActivity.onCreate shows
        // the dialog again at the next launch.
        edit.putBoolean("skipaccept", !activity.skipCheckBox.isChecked());
        edit.commit();
        if (activity.serviceEnabled)
        {
            // This runs the same start and accessibility check as the already-accepted path in
            // MainActivity.onCreate.
            activity.startService(activity.intent);
            // Check for accessibility
            if (activity.mode.equals("automatic"))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    if (!activity.isAccessibilityServiceEnabled())
                        activity.showAccessibilityDialog();
        }
    }
}
