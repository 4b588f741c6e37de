package com.garreza.follority.userlist;

import android.content.Intent;
import android.support.v7.a.u;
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
         u dialogBuilder = new u(adapter.fragment.i());
         dialogBuilder.a(adapter.fragment.a(R.string.dialog_title_follow_limit_reached));
         dialogBuilder.b(adapter.fragment.a(R.string.dialog_message_follow_limit_reached));
         dialogBuilder.a(false);
         dialogBuilder.a(R.string.upgrade, new UpgradeClickListener(this));
         dialogBuilder.b(R.string.close, null);
         dialogBuilder.c();
         App.getInstance().logEvent("Dialog", "Warning", "Display: follow limit reached");
      }
      else
      {
         // Disable the follow button before starting to follow the user
         followButton.setEnabled(false);
         followButton.setText(adapter.fragment.a(R.string.action_followed));
         user.setFollowing(true);

         // This is a one-element array, in the same "user_id" long[] form that InitializeTask uses
         // for pending ids.
         long[] key = {user.getId()};

         // Run the task for the followed user
         AddFollowersTask addTask = new AddFollowersTask();
         addTask.execute(key);

         // Start the service in order to follow the user
         Intent intent = new Intent(adapter.fragment.i(), FollowingService.class);
         intent.putExtra("user_id", key);
         adapter.fragment.i().startService(intent);
      }
   }
}
