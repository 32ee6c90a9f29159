/*
 * Opens the system location settings from the GPS-disabled warning that MainActivity.onResume
 * shows, so the user can switch the GPS provider on.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    OpenLocationSettingsListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
