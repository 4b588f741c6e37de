/*
 * Handles the upgrade button of the follow-limit dialog built by FollowClickListener by opening
 * UpgradeActivity, reaching the hosting activity through that listener's adapter and fragment.
 */
package com.garreza.follority.userlist;

import android.content.DialogInterface;
import android.content.Intent;

import com.garreza.follority.App;
import com.garreza.follority.activity.UpgradeActivity;

class UpgradeClickListener implements DialogInterface.OnClickListener
{
   final FollowClickListener followClickListener;

   UpgradeClickListener(FollowClickListener followClickListener)
   {
      this.followClickListener = followClickListener;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      Intent intent = new Intent(followClickListener.adapter.fragment.getActivity(), UpgradeActivity.class);
      // The extra is_from_main_activity is passed as true, and the click is recorded as an
      // analytics event only after the activity has been started.
      intent.putExtra("is_from_main_activity", true);
      followClickListener.adapter.fragment.getActivity().startActivity(intent);
      App.getInstance().trackEvent("Action", "Click DialogBox", "Click: upgrade");
   }
}
