/*
 * Keeps the set of package names the overlay is enabled for, backed by the "applications" string
 * in the app's private preferences. loadSelection fills the table from that string or from two
 * defaults; selectPackage and deselectPackage change it in memory; saveSelection writes it back.
 * Nothing is written until a load has run.
 */
package com.zennolix.navigationspeedometer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;

// Stores the current application selection for notification
public class AppSelectionStore {

    private Hashtable packageFlags = new Hashtable();
    /**
     * Keys are the selected package names. The int[] values are never read: only whether a key is
     * present counts.
     */
    private Hashtable selectedPackages = new Hashtable();
    private SharedPreferences preferences;
    private boolean loadPending = false;
    private boolean loaded = false;

    public AppSelectionStore(Context context) {
        this.preferences = context.getSharedPreferences("com.zennolix.navigationspeedometer", Context.MODE_PRIVATE);
     }

    public void loadSelection() {
        loaded = true;
        String selection = preferences.getString("applications", "");
        this.selectedPackages.clear();
        // An empty stored string means nothing was saved yet, so the two default packages are used
        // instead.
        if (selection != "") {
            // There should be a selection in the application preference
            // which can be retrieved using split("|")

            String selectedApplications[] = selection.split("\\|");
            for (String selectedApplication : selectedApplications) {
                try {
                    this.selectedPackages.put(selectedApplication, new int[]{1});
                }
                catch (Exception ignored) {
                    // Just leave it out
                }
            }

        } else {
            // Include default applications
            this.selectedPackages.put("com.zennolix.navigationspeedometer", new int[] { 1 });
            this.selectedPackages.put("com.google.android.apps.maps", new int[] { 1 });
        }
    }

    public void selectPackage(String packageName) {
        // Loading first keeps a later save from dropping entries that were already stored.
        if (!loaded) loadSelection();
        if (!this.selectedPackages.containsKey(packageName)) {
            selectedPackages.put(packageName, new int[] { 1 });
        }
    }

    public void saveSelection() {
        // Without a prior load this writes nothing.
        if (this.loaded) {
            // This app's own package is put back before every write.
            if (!this.selectedPackages.containsKey("com.zennolix.navigationspeedometer")) selectPackage("com.zennolix.navigationspeedometer");
            Enumeration packages = selectedPackages.keys();
            String selection = "";
            while (packages.hasMoreElements()) {
                String p = (String) packages.nextElement();
                // Joins the keys with bars in the Hashtable's enumeration order, so {a, b} gives
                // "a|b" or "b|a".
                selection = selection + (selection == "" ? "" : "|") + p;
            }
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.putString("applications", selection);
            edit.commit();
        }
    }

    public void deselectPackage(String packageName) {
        if (this.selectedPackages.containsKey(packageName))
            this.selectedPackages.remove(packageName);
    }

    public boolean isSelected(String packageName) {
        return this.selectedPackages.containsKey(packageName);
    }
}
