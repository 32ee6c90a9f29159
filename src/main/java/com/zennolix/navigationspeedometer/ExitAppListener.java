/*
 * Handles the decline button of the first-run dialog. It clears the "skipaccept" flag so the
 * dialog appears at the next launch, then ends the process.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ExitAppListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ExitAppListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // User did not accept
        SharedPreferences.Editor edit = activity.preferences.edit();
        edit.putBoolean("skipaccept", false);
        edit.commit();
        // The commit above runs first, so the flag is written before the process exits.
        System.exit(0);
    }
}
