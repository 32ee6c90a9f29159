/*
 * Supplies one row per installed application to the selection list, sorted by display name. Each
 * row's checkbox shows and edits an AppSelectionStore, which is loaded when the adapter is built.
 * AppCheckChangeListener, attached to every row, writes each check change back through that same
 * store.
 */
package com.zennolix.navigationspeedometer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ApplicationsAdapter extends ArrayAdapter {

    private Context context;
    private List apps = null;
    private PackageManager packageManager;
    /**
     * Package-visible so that row listeners can reach the selection.
     */
    AppSelectionStore store = null;


    public ApplicationsAdapter(Context context, int resourceId, List apps) {
        super(context, resourceId, apps);
        this.context = context;
        this.apps = apps;
        this.store = new AppSelectionStore(context);
        store.loadSelection();
        packageManager = context.getPackageManager();

        // Sorts the caller's list in place, so the owner sees the same order as the rows.
        Collections.sort(this.apps, new ApplicationInfo.DisplayNameComparator(packageManager));
    }

    public ApplicationInfo getApplicationInfo(int position) {
        if (apps != null) {
            return ((ApplicationInfo) apps.get(position));
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getApplicationInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycled rows are reused, and only new rows are inflated.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.applications_row, null);
        }

        ApplicationInfo appInfo = (ApplicationInfo) apps.get(position);

        if (appInfo != null) {
            TextView applicationNameTextView = (TextView) view.findViewById(R.id.tvApplicationName);
            CheckBox applicationCheckBox = (CheckBox) view.findViewById(R.id.cbApplicationRun);
            // The tag is set before setChecked, so a listener still attached from a recycled row
            // acts on this row's package and writes back the state just read.
            applicationCheckBox.setTag(appInfo.packageName);
            applicationCheckBox.setChecked(store.isSelected(appInfo.packageName));
            // A fresh listener on each bind replaces the one from the row's previous use.
            applicationCheckBox.setOnCheckedChangeListener(new AppCheckChangeListener(this));
            ImageView iconImageView = (ImageView) view.findViewById(R.id.ivApplicationIcon);

            applicationNameTextView.setText(appInfo.loadLabel(packageManager));
            iconImageView.setImageDrawable(appInfo.loadIcon(packageManager));
        }
        return view;
    }
}
