/*
 * Opens the system accessibility settings from the dialog in MainActivity.showAccessibilityDialog.
 * There the user can enable NSAccessibilityService, the component that
 * isAccessibilityServiceEnabled looks for.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenAccessibilitySettingsListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    OpenAccessibilitySettingsListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Open the Android Accessibility settings
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
