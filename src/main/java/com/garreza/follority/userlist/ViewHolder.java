/*
 * Fields only, with no methods; each is package-visible and stays null until code in this package
 * assigns it, one field for each widget of the row.
 */
package com.garreza.follority.userlist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one user list row, kept as the row's tag.
 */
class ViewHolder
{
   TextView  userName;
   ImageView verifiedFlag;
   TextView  screenName;
   TextView  creationDate;
   TextView  language;
   TextView  description;
   ImageView image;
   TextView  tweetCounter;
   TextView  followerCounter;
   TextView  followingCounter;
   TextView  activityCounter;
   TextView  activityUnit;
   Button    followButton;
}
