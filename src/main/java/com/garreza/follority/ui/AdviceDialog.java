/*
 * Shows a cancelable alert dialog with the advice title and an inflated advice layout. showAdvice
 * is the entry point: it adds a new instance to the activity's support fragment manager under the
 * tag "advice_dialog".
 */
package com.garreza.follority.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.garreza.follority.R;

public class AdviceDialog extends DialogFragment {

    private static String TAG = "AdviceDialog";

    public static AdviceDialog newInstance() {
        return new AdviceDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is passed because the AlertDialog supplies the container through setView.
        View dialogView = inflater.inflate(R.layout.advice_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.dialog_title_advice));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Dismissing after super removes the fragment when the user cancels with back or an
        // outside tap.
        dismiss();
    }

    public static void showAdvice(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        AdviceDialog dialog = newInstance();
        dialog.show(fragmentManager, "advice_dialog");
    }
}
