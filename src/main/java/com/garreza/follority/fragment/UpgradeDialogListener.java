/*
 * Positive-button handler of the limit dialog in UserListFragment.followAll: it opens
 * UpgradeActivity from the fragment's activity, with the extra is_from_main_activity set to false.
 */
package com.garreza.follority.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.garreza.follority.activity.UpgradeActivity;

class UpgradeDialogListener implements DialogInterface.OnClickListener {

    final UserListFragment fragment;

    UpgradeDialogListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(fragment.getActivity(),
                UpgradeActivity.class);
        intent.putExtra("is_from_main_activity", false);
        fragment.startActivity(intent);
    }
}
