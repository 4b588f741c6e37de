/*
 * On click, reads the typed user name, strips one leading "@" and every space, and shows the error
 * view if nothing is left; otherwise it runs a CheckUserTask with the name and tracks the action.
 * Without network access it shows a cancelable not-online dialog instead and tracks that.
 */
package com.garreza.follority.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.task.CheckUserTask;
import com.garreza.follority.network.NetworkTools;

class ShowUserClickListener implements View.OnClickListener {

    final MainActivity activity;
    final TextView errorView;

    ShowUserClickListener(MainActivity activity, TextView errorView) {
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        if (NetworkTools.isNetworkAccessOk()) {
            EditText inputEditText =
                    (EditText) activity.findViewById(R.id.username_input);
            String userName = inputEditText.getText().toString();
            // Only one leading "@" is removed: "@@bob" becomes "@bob", and "@ john doe" becomes "
            // john doe" before the spaces go, giving "johndoe".
            if (userName.startsWith("@")) {
                userName = userName.substring(1, userName.length());
            }

            // Delete spaces.
            userName = userName.replace(" ", "");

            // Input such as "@" or "   " ends up empty here, so no task starts.
            if (userName.length() == 0) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                new CheckUserTask(activity).execute(userName);
                App.getInstance().trackEvent("Action", "Show user", "Show: user @" + userName);
            }
        } else {
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.dialog_title_not_online))
                    .setMessage(activity.getString(R.string.dialog_message_not_online))
                    .setCancelable(true)
                    .show();
            App.getInstance().trackEvent("Dialog", "Error", "Display: no network access");
        }
    }
}
