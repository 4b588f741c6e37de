/*
 * Dialog button handler that restarts the app's setup: whichever button was pressed, it starts
 * InitializeActivity and finishes the ReinitializeActivity.
 */
package com.garreza.follority.activity;

import android.content.DialogInterface;
import android.content.Intent;

class RestartDialogListener implements DialogInterface.OnClickListener {

    final ReinitializeActivity activity;

    RestartDialogListener(ReinitializeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, InitializeActivity.class));
        activity.finish();
    }
}
