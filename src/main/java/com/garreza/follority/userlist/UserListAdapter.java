/*
 * Binds a list of UserInfo objects to rows of twitter_user_list_layout for a fragment, filling in
 * name, verified flag, creation date, language, description, profile image, counters and an
 * activity rate. loadThresholds must run before any row is drawn, because showActivity reads the
 * threshold and unit arrays that it builds from resources. Each row's follow button reflects the
 * user's following flag and gets a new FollowClickListener, which reaches the fragment through
 * this adapter's package-visible fragment field.
 */
package com.garreza.follority.userlist;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garreza.follority.R;

import java.text.SimpleDateFormat;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: UserListAdapter
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This list adapter class shows Twitter users, each with a follow button.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class UserListAdapter extends ArrayAdapter<UserInfo>
{
   private double[]         thresholds;
   private int[]            thresholdUnits;
   private String[]         activityUnits;
   private SimpleDateFormat dateFormat;
   /**
    * The same list is handed to ArrayAdapter as its backing data, so clearing or filling it
    * changes what the adapter shows; no method here calls notifyDataSetChanged.
    */
   private final List<UserInfo> users;
   final         Fragment       fragment;

   public UserListAdapter(Fragment fragment, List<UserInfo> users)
   {
      super(fragment.getActivity().getApplicationContext(), R.layout.twitter_user_list_layout, users);
      this.fragment = fragment;
      this.users = users;
      dateFormat = new SimpleDateFormat("MMMM yyyy");
   }

   public void loadThresholds()
   {
      // Empties the shared user list as part of reloading; thresholdUnits and activityUnits need
      // at least one more entry than thresholds, since showActivity indexes them at
      // thresholds.length.
      users.clear();
      Resources resources = fragment.getResources();
      int[] intThresholds = resources.getIntArray(R.array.filter_activity_thresholds);
      thresholdUnits = resources.getIntArray(R.array.filter_activity_threshold_units);
      thresholds = new double[intThresholds.length];
      for (int i=0; i<intThresholds.length; i++)
      {
         // The resource integers are hundredths of a tweet per day, so 50 becomes 0.5 and 200
         // becomes 2.0.
         thresholds[i] = intThresholds[i] / 100.0;
      }
      activityUnits = resources.getStringArray(R.array.activity_unit);
   }

   public void showActivity(TextView activityCounter, TextView activityUnit, double tweetsPerDay)
   {
      int intThresholdsSize = thresholds.length;
      int i;
      // The loop starts at 1, so thresholds[0] is never compared; the first threshold above
      // tweetsPerDay selects the unit and label at the index just before it.
      for (i=1; i < intThresholdsSize; i++)
      {
         if (tweetsPerDay < thresholds[i])
         {
            // A unit of 0 shows the unit text alone, otherwise the activity is scaled by the unit
            if (thresholdUnits[i-1] == 0)
            {
               // With thresholds {0, 0.5, 2.0} and units {0, 7, 1, ...}, a rate of 0.2 stops at i
               // = 1, and the zero unit makes the counter show activityUnits[0] with an empty unit
               // text.
               activityCounter.setText(activityUnits[i-1]);
               activityUnit.setText("");
            }
            else
            {
               // In the same example a rate of 1.0 fails 1.0 < 0.5 and passes 1.0 < 2.0 at i = 2,
               // so it shows 1.0 * 7 as "7.00" next to activityUnits[1].
               activityCounter.setText(String.format("%1.2f", tweetsPerDay * thresholdUnits[i-1]));
               activityUnit.setText(activityUnits[i-1]);
            }

            return;
         }
      }

      // Above the last threshold the entry after the thresholds is used
      activityCounter.setText(String.format("%1.2f", tweetsPerDay * thresholdUnits[intThresholdsSize]));
      // Reached when tweetsPerDay is at or above the last threshold, or when thresholds has fewer
      // than two entries.
      activityUnit.setText(activityUnits[intThresholdsSize]);
   }

   public List<UserInfo> getUsers()
   {
      return users;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      LayoutInflater inflater;
      ViewHolder     view_holder;

      // Rows are recycled: a null convertView is inflated once and its child views are cached in a
      // ViewHolder tag, so later binds skip findViewById.
      if (convertView == null)
      {
         inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.twitter_user_list_layout, parent, false);

         view_holder = new ViewHolder();
         view_holder.userName              = (TextView)  convertView.findViewById(R.id.user_name);
         view_holder.verifiedFlag          = (ImageView) convertView.findViewById(R.id.user_verified_flag);
         view_holder.screenName            = (TextView)  convertView.findViewById(R.id.user_screen_name);
         view_holder.creationDate          = (TextView)  convertView.findViewById(R.id.user_creation_date);
         view_holder.language              = (TextView)  convertView.findViewById(R.id.user_language);
         view_holder.description           = (TextView)  convertView.findViewById(R.id.user_description);
         view_holder.image                 = (ImageView) convertView.findViewById(R.id.user_image);
         view_holder.tweetCounter          = (TextView)  convertView.findViewById(R.id.user_tweet_counter);
         view_holder.followerCounter       = (TextView)  convertView.findViewById(R.id.user_follower_counter);
         view_holder.followingCounter      = (TextView)  convertView.findViewById(R.id.user_following_counter);
         view_holder.activityCounter       = (TextView)  convertView.findViewById(R.id.user_activity_counter);
         view_holder.activityUnit          = (TextView)  convertView.findViewById(R.id.user_activity_unit);
         view_holder.followButton          = (Button) convertView.findViewById(R.id.following_button);
         convertView.setTag(view_holder);
      }
      view_holder = (ViewHolder) convertView.getTag();

      // Each field below is reset on every bind, including visibility and button state, because a
      // recycled row still shows what the previous user left in it.
      UserInfo user = users.get(position);

      view_holder.userName.setText(user.getName());
      if (!user.isVerified())
      {
         view_holder.verifiedFlag.setVisibility(View.GONE);
      }
      else
      {
         view_holder.verifiedFlag.setVisibility(View.VISIBLE);
      }
      view_holder.screenName.setText("@" + user.getScreenName());
      // getDescription must not be null here; an empty description hides its text view.
      if (user.getDescription().length() == 0)
      {
         view_holder.description.setVisibility(View.GONE);
      }
      else
      {
         view_holder.description.setVisibility(View.VISIBLE);
      }

      view_holder.creationDate.setText(dateFormat.format(user.getCreatedAt()));
      view_holder.language.setText(user.getLanguageName());
      view_holder.description.setText(user.getDescription());

      // Load the profile image
      Picasso.with(fragment.getContext())
                                     .load(user.getProfileImageUrl())
                                     .placeholder(R.drawable.empty_profile_image)
                                     .into(view_holder.image);

      view_holder.tweetCounter.setText(user.getStatusesCountText());
      view_holder.followerCounter.setText(user.getFollowersCountText());
      view_holder.followingCounter.setText(user.getFriendsCountText());

      showActivity(view_holder.activityCounter, view_holder.activityUnit, user.getTweetsPerDay());

      // Set the current status of the follow button. The status will be updated when the user triggers the click listener.
      if (user.isFollowing())
      {
         // A followed user gets a disabled button with the followed label, the same state
         // FollowClickListener sets when a click starts a follow.
         view_holder.followButton.setEnabled(false);
         view_holder.followButton.setText(fragment.getString(R.string.action_followed));
      }
      else
      {
         // An unfollowed user gets an enabled follow button; the listener set just below is
         // replaced on every bind, so a recycled button acts for the current row's user.
         view_holder.followButton.setEnabled(true);
         view_holder.followButton.setText(fragment.getString(R.string.action_follow));
      }

      // Set the click listener for the follow button.
      view_holder.followButton.setOnClickListener(new FollowClickListener(this, user));

      return convertView;
   }
}
