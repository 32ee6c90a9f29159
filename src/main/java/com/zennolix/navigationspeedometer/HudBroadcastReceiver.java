package com.zennolix.navigationspeedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Handles show, hide, screen on and off, and foreground package broadcasts for the HUD.
 */
class HudBroadcastReceiver extends BroadcastReceiver {
    final HUD hud;

    HudBroadcastReceiver(HUD hud) {
        super();
        this.hud = hud;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        // Either show or hide the overlay, or update the package for the positioner
        if (intent.getAction().equals("ACTION_SHOW_NAVIGATION_SPEEDOMETER")) {
            // This setting also fires MainActivity's change listener, which restarts the HUD
            // service.
            hud.showOverlay();
            // Close the system dialogs (e.g. hiding the notification bar)
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
             // Setting this property will fire a shared preference changed event
            SharedPreferences.Editor editor = hud.prefs.edit();
            // commit writes synchronously.
            editor.putBoolean("swVisible", true);
            editor.commit();
        } else if (intent.getAction().equals("ACTION_HIDE_NAVIGATION_SPEEDOMETER")) {
            hud.hideOverlay();
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            SharedPreferences.Editor editor=hud.prefs.edit();
            editor.putBoolean("swVisible", false);
            editor.commit();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Prevent any changes when the device is in standby.
            hud.screenOn = false;
            // Hidden when the screen turns off; after the screen turns on, HudUpdateTask shows it
            // again in automatic mode, and the branch below in manual mode.
            hud.hideOverlay();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Lets HudUpdateTask resume its checks.
                hud.screenOn = true;
                if (hud.positionMode.equals("manual") && hud.prefs.getBoolean("swVisible", true))
                    hud.showOverlay();
        } else if (intent.getAction().equals("ACTION_NAVIGATION_SPEEDOMETER_PACKAGE")) {
            // Are we addressed?
            if (intent.getPackage().equals("com.zennolix.navigationspeedometer")) {
                // Read by the HUD as the current foreground package.
                hud.overridePackage = intent.getStringExtra("package");
            }
        }
    }
}
