/*
 * Handles the play button of the speed limits dialog. It sends a local
 * ACTION_MAPS_SPEED_LIMITS_PLAY broadcast, which MainActivity's SpeedLimitsReceiver receives, and
 * then closes the dialog.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;
import android.content.Intent;

class SpeedLimitsPlayListener implements DialogInterface.OnClickListener
{
    final SpeedLimitsPreference preference;

    SpeedLimitsPlayListener(SpeedLimitsPreference preference) {
        super();
        this.preference = preference;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent playIntent = new Intent();
        playIntent.setAction("ACTION_MAPS_SPEED_LIMITS_PLAY");
        // The manager is set in onPrepareDialogBuilder, which runs before the dialog and its
        // button exist.
        preference.localBroadcastManager.sendBroadcast(playIntent);
        preference.getDialog().dismiss();
    }
}
