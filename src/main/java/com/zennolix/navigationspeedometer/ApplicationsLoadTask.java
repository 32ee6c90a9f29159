package com.zennolix.navigationspeedometer;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

// Loads the applications list using a progress bar while loading

class ApplicationsLoadTask extends AsyncTask<Void, Integer, Void> {

    final ApplicationsPreference owner;

    ApplicationsLoadTask(ApplicationsPreference owner) {
        super();
        this.owner = owner;
    }

    // Load the applications and create the adapter on a background thread
    @Override
    protected Void doInBackground (Void...params) {
        // Writes the owner's fields from the background thread; they are read in onPostExecute on
        // the UI thread.
        this.owner.apps = this.owner.filterLaunchableApps(this.owner.packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        this.owner.adapter = new ApplicationsAdapter(this.owner.context, R.layout.applications_row, owner.apps);
        return null;
    }

    // When done, set the adapter option and make sure the progress bar disappears
    @Override
    protected void onPostExecute (Void result){
        // Runs on the UI thread after doInBackground, so the adapter is already built.
        this.owner.listView.setAdapter(this.owner.adapter);
        this.owner.progressBar.setVisibility(View.GONE);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute () {
        // Runs on the UI thread before doInBackground starts.
        this.owner.progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
