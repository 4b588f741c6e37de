package com.garreza.follority.userlist;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.service.FollowingService;
import com.garreza.follority.task.AddFollowersTask;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: FollowClickListener
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This listener class is used by the follow buttons in the user list adapter.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

class FollowClickListener implements View.OnClickListener
{
   final UserInfo        user;
   final UserListAdapter adapter;

   FollowClickListener(UserListAdapter adapter, UserInfo user)
   {
      this.adapter = adapter;
      this.user = user;
   }

   @Override
   public void onClick(View view)
   {
      // This listener is only set on the follow button in getView, so the view is always a Button.
      Button followButton = (Button) view;

      // Check whether the customer has reached the follow limit.
      // If so, offer the upgrade option
      if (App.getInstance().getCustomerData().isFollowLimitReached())
      {
         AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.fragment.getActivity());
         dialogBuilder.setTitle(adapter.fragment.getString(R.string.dialog_title_follow_limit_reached));
         dialogBuilder.setMessage(adapter.fragment.getString(R.string.dialog_message_follow_limit_reached));
         dialogBuilder.setCancelable(false);
         dialogBuilder.setPositiveButton(R.string.upgrade, new UpgradeClickListener(this));
         dialogBuilder.setNegativeButton(R.string.close, null);
         dialogBuilder.show();
         App.getInstance().trackEvent("Dialog", "Warning", "Display: follow limit reached");
      }
      else
      {
         // Disable the follow button before starting to follow the user
         followButton.setEnabled(false);
         followButton.setText(adapter.fragment.getString(R.string.action_followed));
         user.setFollowing(true);

         // This is a one-element array, in the same "user_id" long[] form that InitializeTask uses
         // for pending ids.
         long[] key = {user.getId()};

         // Run the task for the followed user
         AddFollowersTask addTask = new AddFollowersTask();
         addTask.execute(key);

         // Start the service in order to follow the user
         Intent intent = new Intent(adapter.fragment.getActivity(), FollowingService.class);
         intent.putExtra("user_id", key);
         adapter.fragment.getActivity().startService(intent);
      }
   }
}
