/*
 * Backs the cancel button of the GPS warning dialog. A click only lets the dialog close and has no
 * other effect.
 */
package com.zennolix.navigationspeedometer;

import android.content.DialogInterface;

class NoOpCancelListener
        implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    NoOpCancelListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do
    }
}
