/*
 * Watches foreground window changes and tells the HUD which app's activity is now in front.
 * onServiceConnected subscribes to window state events and fetches the package manager.
 * onAccessibilityEvent checks each event's component against that manager, then sends an ordered
 * broadcast to this app's own package. HudBroadcastReceiver turns that broadcast into
 * hud.overridePackage.
 */
package com.zennolix.navigationspeedometer;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

// Listen to accessibility window changes and broadcast the package of the activity
// that came to the foreground to the HUD service.
// The accessibility service component name is
// com.zennolix.navigationspeedometer/com.zennolix.navigationspeedometer.NSAccessibilityService
public class NSAccessibilityService extends AccessibilityService {

    private ActivityInfo activityInfo;
    private PackageManager packageManager;
    private ComponentName lastComponent;
    private Boolean isActivity;

    /**
     * Returns null when the component is not a known activity, for example a dialog or some other
     * window class.
     */
    private ActivityInfo getActivityInfoFor(ComponentName componentName) {
        try {
            return packageManager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Any failure, such as a null class name, ends the handling of that event silently.
        try {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                if (event.getPackageName() != null) {
                    // Defaults to true, so if the package manager could not be fetched, every
                    // package change is sent without a check.
                    isActivity = true;
                    if (packageManager != null) {
                        lastComponent = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
                        activityInfo = getActivityInfoFor(lastComponent);
                        // Events from windows that are not activities stop here, so the HUD keeps
                        // its previous package.
                        isActivity = (activityInfo != null);
                    }
                    if (isActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("package", event.getPackageName().toString());
                        intent.setAction("ACTION_NAVIGATION_SPEEDOMETER_PACKAGE");
                        // Limits delivery to this app. HudBroadcastReceiver also checks the
                        // package before it uses the extra.
                        intent.setPackage("com.zennolix.navigationspeedometer");
                        sendOrderedBroadcast(intent, null);
                    }
                }
            }
        }
        catch (Exception e) {
            // Ignore events that cannot be read
        }
    }

    @Override
    public void onInterrupt() {}

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of the same type are delivered at most once per 100 ms.
        info.notificationTimeout = 100;

        this.setServiceInfo(info);

        try {
            packageManager = getPackageManager();
        }
        catch (Exception e) {
            // Don't expect any exceptions here, but let's add this catch clause for robustness
            packageManager = null;
        }
    }
}
