package com.garreza.follority.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v4.app.r;
import android.support.v4.app.y;
import android.support.v7.a.u;
import android.view.LayoutInflater;
import android.view.View;

import com.garreza.follority.R;

public class AdviceDialog extends n {

    private static String TAG = "AdviceDialog";

    public static AdviceDialog newInstance() {
        AdviceDialog dialog = new AdviceDialog();

        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        LayoutInflater inflater = i().getLayoutInflater();
        // Inflated with no parent because the view is handed to the builder below rather than
        // attached here.
        View dialogView = inflater.inflate(R.layout.advice_dialog_layout, null);

        u builder = new u(i());
        builder.a(true);
        builder.b(dialogView);
        builder.a(a(R.string.dialog_title_advice));

        return builder.b();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        a();
    }

    /**
     * Each call creates a new instance and passes it the activity's fragment manager with the tag
     * "advice_dialog".
     */
    public static void showAdvice(r activity) {
        y fragmentManager = activity.f();
        AdviceDialog dialog = newInstance();
        dialog.a(fragmentManager, "advice_dialog");
    }
}
