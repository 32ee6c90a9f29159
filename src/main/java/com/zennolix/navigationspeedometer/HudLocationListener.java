/*
 * Feeds GPS events to the HUD. Each fix clears the no-fix counter that HudUpdateTask raises every
 * second. A disabled or unavailable provider shows speed -1, the same value HudUpdateTask uses
 * after more than three seconds without a fix.
 */
package com.zennolix.navigationspeedometer;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class HudLocationListener
        implements LocationListener
{
    final HUD hud;

    HudLocationListener(HUD hud) {
        this.hud = hud;
    }

    @Override
    public void onLocationChanged(Location loc) {
           // Zeroing the counter here keeps HudUpdateTask from resetting the speed while fixes
           // keep arriving.
           hud.secondsWithoutFix = 0;
           if (hud.speedResetPending)
               hud.showSpeed(loc.getSpeed());
     }

    @Override
     public void onProviderDisabled(String provider) {
         if (hud.speedResetPending) hud.showSpeed(-1);
     }

    @Override
     public void onProviderEnabled(String provider) {}

    @Override
     public void onStatusChanged(String provider, int status, Bundle extras) {
         if (status != LocationProvider.AVAILABLE) {
             if (hud.speedResetPending) hud.showSpeed(-1);
         }
     }
}
