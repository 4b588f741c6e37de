package com.garreza.follority.activity;

import android.os.Bundle;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.crashlytics.android.Crashlytics;

public class ReinitializeActivity extends android.support.v7.a.v {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new android.support.v7.a.u(this)
                .a(getString(R.string.dialog_title_initialize))
                .b(getString(R.string.dialog_message_initialize))
                .a(false)
                .a(R.string.close, new RestartDialogListener(this))
                .b(android.R.string.no, null)
                .c();

        Crashlytics.getInstance().core.log(Log.ERROR, "ReinitializeActivity.doInBackground", "Reinitialize Follority");

        App.getInstance().trackEvent("Error", "ReinitializeActivity.onCreate", "Error: reinitialization of Follority");
    }
}
