/*
 * A settings entry that opens a dialog from the speedlimits layout with a single play button. The
 * button's listener sends its request through the local broadcast manager that this preference
 * obtains while building the dialog.
 */
package com.zennolix.navigationspeedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

// Preference that provides the option to play the speed limits.

public class SpeedLimitsPreference extends DialogPreference
{
    // Used to broadcast the play request within the app

    LocalBroadcastManager localBroadcastManager;

    public SpeedLimitsPreference(Context context, AttributeSet attrs, int defStyle)
    {
       super(context,attrs,defStyle);
       // Both constructors set the same layout, so the entry behaves the same whichever way it is
       // inflated.
       this.setDialogLayoutResource(R.layout.speedlimits);
    }
    
    public SpeedLimitsPreference(Context context, AttributeSet attrs)
    {
       super(context,attrs);
       this.setDialogLayoutResource(R.layout.speedlimits);
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
       super.onPrepareDialogBuilder(builder);
       // Fetched each time the dialog is built. SpeedLimitsPlayListener reads this field on click.
       localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
       
       builder.setCancelable(true);
       builder.setPositiveButton(getContext().getResources().getString(R.string.speedLimitsPlayStore),
              new SpeedLimitsPlayListener(this));
       // Clears the title that the superclass builder step put on the dialog.
       builder.setTitle(null);
   }
}
