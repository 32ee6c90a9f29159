/*
 * Checks that the boot and package-replaced broadcasts start the HUD service only after acceptance
 * and while the service switch is on. startedAfter hands a broadcast to the receivers Robolectric
 * matches and returns the next service start they queued, or null. Each call therefore reads only
 * its own result. replaced builds the update broadcast for a given package.
 */
package com.zennolix.navigationspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    Application app = RuntimeEnvironment.getApplication();

    // Robolectric registers the manifest's receivers by their actions alone, so a broadcast with
    // data is handed to them here, as Android hands it
    Intent startedAfter(Intent broadcast) {
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(broadcast))
            receiver.onReceive(app, broadcast);
        // Robolectric removes each start from its queue as it is read, so null means this
        // broadcast started nothing.
        return shadowOf(app).getNextStartedService();
    }

    Intent replaced(String packageName) {
        // EXTRA_REPLACING marks an update rather than a fresh install.
        return new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_REPLACING, true);
    }

    @Test
    public void bootOrUpdateStartsTheServiceOnceAcceptedAndSwitchedOn() {
        // swService is left unset here, so its default value applies.
        app.getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE).edit().putBoolean("skipaccept", true).commit();
        assertEquals(new ComponentName(app, HUD.class), startedAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)).getComponent());
        assertEquals(new ComponentName(app, HUD.class), startedAfter(replaced("com.zennolix.navigationspeedometer")).getComponent());
        // An update of another package must not start the service.
        assertNull(startedAfter(replaced("com.example.other")));

        app.getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE).edit().putBoolean("swService", false).commit();
        // When switched off, boot starts nothing even though skipaccept is still true.
        assertNull(startedAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void bootBeforeAcceptStartsNothing() {
        // A fresh Robolectric run has no skipaccept key, which stands for a device where nothing
        // was accepted yet.
        assertNull(startedAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }
}
