/*
 * Shown when another screen finds App uninitialized. It opens a non-cancelable dialog whose close
 * button is handled by RestartDialogListener, and it logs the event to Crashlytics and analytics.
 */
package com.garreza.follority.activity;

import android.os.Bundle;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.crashlytics.android.Crashlytics;

public class ReinitializeActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_initialize))
                .setMessage(getString(R.string.dialog_message_initialize))
                .setCancelable(false)
                .setPositiveButton(R.string.close, new RestartDialogListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();

        Crashlytics.getInstance().core.log(Log.ERROR, "ReinitializeActivity.doInBackground", "Reinitialize Follority");

        App.getInstance().trackEvent("Error", "ReinitializeActivity.onCreate", "Error: reinitialization of Follority");
    }
}
