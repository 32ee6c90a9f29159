package com.zennolix.navigationspeedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Opens the Play Store on a search for speed limits when SpeedLimitsPreference's button is pressed
class SpeedLimitsReceiver extends BroadcastReceiver {
    final MainActivity activity;

    SpeedLimitsReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        // Started through the activity rather than the receiver's context, because starting an
        // activity from a non-activity context needs the new-task flag.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=speed%20limits")));
    }
}
