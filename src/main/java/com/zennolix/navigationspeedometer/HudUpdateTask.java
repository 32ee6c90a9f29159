package com.zennolix.navigationspeedometer;

// Runnable that performs the application update task every second
// It takes care of detecting:
// * Change of application on screen
// * Resetting the speed when no location update arrived for a few seconds

class HudUpdateTask implements Runnable {
    final HUD hud;

    HudUpdateTask(HUD hud) {
        super();
        this.hud = hud;
    }

    public void run() {
        // If the device was idle or in standby, try the next time.
        if (!hud.screenOn)
            hud.handler.postDelayed(this, 1000);
        else {
            // For every application change detected, update the overlay position and state
            String newPackage = "";
            if (hud.positionMode.equals("automatic")) {
                newPackage = hud.getCurrentPackage();
                // The overlay is shown only when no tap delay is counting down.
                if (hud.appSelectionStore.isSelected(newPackage)) {
                    if (!hud.visible) {
                        if (hud.locationManager != null) {
                            if (hud.tapHideSeconds == 0)
                                hud.showOverlay();
                        }
                    }
                } else {
                    if (hud.visible) {
                        if (hud.locationManager != null) {
                            hud.hideOverlay();
                            // Reschedules before returning so the loop keeps running.
                            hud.handler.postDelayed(this, 1000);
                            return;
                        }
                    }
                }
            }
            // Count down the tap delay and show the overlay again when it has run out
            if (hud.tapHideSeconds > 0) {
                // Counts one per one-second run; the overlay comes back when the count reaches
                // zero.
                hud.tapHideSeconds--;
                if (!hud.visible) {
                    if (hud.locationManager != null) {
                        if (hud.tapHideSeconds == 0)
                            hud.showOverlay();
                    }
                }
            }
            // Capped at 10 so the counter cannot overflow; it is reset by each location update.
            if (hud.secondsWithoutFix < 10)
                hud.secondsWithoutFix++;
            // After more than 3 runs, about four seconds without a location fix, the speed display
            // is reset.
            if ((hud.secondsWithoutFix > 3) && (hud.speedResetPending))
                hud.showSpeed(-1);
            if (hud.positionMode.equals("automatic")) {
                // newPackage stays empty in manual mode, and this comparison only runs in
                // automatic mode.
                if (!hud.currentPackage.equals(newPackage))
                    hud.positionWindow();
            }
            hud.handler.postDelayed(this, 1000);
        }
    }
}
