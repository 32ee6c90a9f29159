/*
 * Restarts the HUD service after a device boot or after this app's own package is updated in
 * place. It does so only when the saved preferences allow it.
 */
package com.zennolix.navigationspeedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutoStart extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if ((intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && intent.getDataString().equals("package:com.zennolix.navigationspeedometer") && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) ||
		    (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)))
		{
			SharedPreferences prefs = context.getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
			Boolean swService = prefs.getBoolean("swService", true);
			Boolean skipAccept = prefs.getBoolean("skipaccept", false);

			// Both flags must be set: swService defaults to on and skipaccept defaults to off, so
			// nothing starts until skipaccept has been stored as true.
			if (skipAccept && swService)
			{
				Intent service = new Intent(context, HUD.class);
				context.startService(service);
			}
		}
	}
}
