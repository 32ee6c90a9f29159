/*
 * A settings entry whose dialog shows a list of installed applications. When the dialog view is
 * bound, it stores the context and package manager, starts an ApplicationsLoadTask on this
 * preference, and finds the dialog's list view and progress bar. filterLaunchableApps keeps only
 * the apps the launcher can open, so the package manager must be set first. The dialog is
 * cancelable, has no title, and has only an OK button.
 */
package com.zennolix.navigationspeedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsPreference extends DialogPreference 
{
	PackageManager packageManager = null;
	List<?> apps = null;
	ApplicationsAdapter adapter = null;
	Context context = null;
	ListView listView = null;
	ProgressBar progressBar = null;

	public ApplicationsPreference(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
        setDialogLayoutResource(R.layout.applications);
    }

	public ApplicationsPreference(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
        setDialogLayoutResource(R.layout.applications);
    }

    /**
     * Casts the untyped list to ApplicationInfo entries and keeps those with a launch intent, so
     * packages with no launchable activity drop out. If the lookup throws for one app, the error
     * is printed and that app is skipped. An empty input gives an empty list. packageManager must
     * already be set by onBindDialogView.
     */
    final List<?> filterLaunchableApps(List<?> apps)
    {
        List<ApplicationInfo> originalApps = (List<ApplicationInfo>)apps;
        List filteredApps = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo info : originalApps)
        {
            try
            {
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null)
                    filteredApps.add(info);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return filteredApps;
    }

	@Override
	protected void onBindDialogView(View v) 
	{
		progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
		context = v.getContext();
		// Set before the load task starts, because filterLaunchableApps calls it.
		packageManager = context.getPackageManager();
		new ApplicationsLoadTask(this).execute();	
		listView = (ListView) v.findViewById(R.id.lvApplications);
		super.onBindDialogView(v);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
	{
		// With no negative button, OK closes the dialog and back or an outside tap cancels it.
		builder.setCancelable(true);
		builder.setNegativeButton(null, null);
		builder.setPositiveButton(R.string.ok, null);
		builder.setTitle(null);		
		super.onPrepareDialogBuilder(builder);
	}


}
