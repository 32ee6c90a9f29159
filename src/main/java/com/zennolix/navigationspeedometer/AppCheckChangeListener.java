package com.zennolix.navigationspeedometer;

import android.widget.CompoundButton;

// Listens to checking (enabling) or unchecking (disabling) of an application in the applications list
// Also stores the selection configuration in the store attached to the applications adapter

class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Every change is written through the adapter's shared store.
     */
    final ApplicationsAdapter adapter;

    AppCheckChangeListener(ApplicationsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the package name set in ApplicationsAdapter.getView.
        if (isChecked) {
            // Application was enabled
            adapter.store.selectPackage((String) compoundButton.getTag());
        } else {
            // Application was disabled
            adapter.store.deselectPackage((String) compoundButton.getTag());
        }
        // Persist the selection
        adapter.store.saveSelection();
    }
}
