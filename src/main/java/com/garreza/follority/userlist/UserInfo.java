/*
 * Copies the fields of a twitter4j User that the user list displays into a plain holder, and works
 * out account age in days and average tweets per day once, at construction. The count getters turn
 * large numbers into K or M text, and the language getter turns the stored language code into a
 * display name. The following flag is the only field that changes after construction, through
 * setFollowing.
 */
package com.garreza.follority.userlist;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import twitter4j.User;

public class UserInfo
{
   private final int stateNew;
   private final int stateQueued;
   private final int stateRunning;
   private final int stateDone;
   private final int stateFailed;

   private long    id;
   private String  name;
   private String  screenName;
   private String  description;
   private String  profileImageUrl;
   private boolean verified;
   private long statusesCount;
   private long followersCount;
   private long friendsCount;
   private Date    createdAt;
   private long accountAgeDays;   // Not from Twitter4j USer model
   private double tweetsPerDay;   // Not from Twitter4j USer model
   private String  language;
   private boolean following;     // Not from Twitter4j USer model
   private int     state;         // Not from Twitter4j USer model

   public UserInfo(User user)
   {
      stateNew     = 2001;
      stateQueued  = 2002;
      stateRunning = 2003;
      stateDone    = 2004;
      stateFailed  = 2005;
      this.id = user.getId();
      this.name = user.getName();
      this.screenName = user.getScreenName();
      this.description = user.getDescription();
      this.profileImageUrl = user.getProfileImageURL();
      this.statusesCount = user.getStatusesCount();
      this.followersCount = user.getFollowersCount();
      this.friendsCount = user.getFriendsCount();
      this.verified = user.isVerified();
      this.createdAt = user.getCreatedAt();
      this.language = user.getLang();
      this.following = false;
      // Every new instance starts with following set to false and state set to stateFailed.
      this.state = stateFailed;

      // TimeUnit.DAYS.convert truncates toward zero, so an account created 36 hours ago counts as
      // 1 day and one under a day old counts as 0; getCreatedAt must not return null here.
      this.accountAgeDays = TimeUnit.DAYS.convert(System.currentTimeMillis() - user.getCreatedAt().getTime(), TimeUnit.MILLISECONDS);
      // The zero check avoids dividing by zero for accounts younger than a day; for example, 3650
      // statuses over 365 days gives 10.0 tweets per day.
      if (this.accountAgeDays > 0)
      {
         this.tweetsPerDay = (double) statusesCount / accountAgeDays;
      }
      else
      {
         this.tweetsPerDay = 0;
      }
   }

   public long getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public String getScreenName()
   {
      return screenName;
   }

   public String getDescription()
   {
      return description;
   }

   public String getProfileImageUrl()
   {
      return profileImageUrl;
   }

   public String getStatusesCountText()
   {
      String text;

      // Counts up to 10000 stay as plain digits, counts below 1000000 become whole thousands, and
      // larger counts become millions with two decimals: 10000 gives "10000", 15400 gives "15K"
      // and 2345678 gives "2.35M".
      if (statusesCount > 10000)
      {
         if (statusesCount < 1000000)
         {
            text = String.format("%1.0fK", statusesCount / 1000.0);
         }
         else
         {
            text = String.format("%1.2fM", statusesCount / 1000000.0);
         }
      }
      else
      {
         text = "" + statusesCount;
      }

      return text;
   }

   public long getFollowersCount()
   {
      return followersCount;
   }

   public String getFollowersCountText()
   {
      String text;

      // Same rules as getStatusesCountText, applied to followersCount; String.format uses the
      // default locale, so the M text may use a comma as its decimal separator.
      if (followersCount > 10000)
      {
         if (followersCount < 1000000)
            text = String.format("%1.0fK", followersCount / 1000.0);
         else
            text = String.format("%1.2fM", followersCount / 1000000.0);
      }
      else
         text = "" + followersCount;

      return text;
   }

   public double getTweetsPerDay()
   {
      return tweetsPerDay;
   }

   public String getFriendsCountText()
   {
      String text;

      if (friendsCount > 10000) {

         if (friendsCount < 1000000) {
            text = String.format("%1.0fK", friendsCount / 1000.0);
         } else {
            text = String.format("%1.2fM", friendsCount / 1000000.0);
         }
      } else {
         text = "" + friendsCount;
      }
      return text;
   }

   public boolean isVerified()
   {
      return verified;
   }

   public Date getCreatedAt()
   {
      return createdAt;
   }

   public long getAccountAgeDays()
   {
      return accountAgeDays;
   }

   public String getLanguageName()
   {
      Locale current_locale;
      String language_code;

      // Only the part before the first dash is kept, so "en-gb" becomes "en", and
      // getDisplayLanguage names it in the default locale; language must not be null, since
      // indexOf is called on it.
      int dashIndex = language.indexOf("-");
      if (dashIndex == -1)
      {
         current_locale = new Locale(language);
      }
      else
      {
         language_code = language.substring(0, dashIndex);
         current_locale = new Locale(language_code);
      }

      return current_locale.getDisplayLanguage();
   }

   public String getLanguage()
   {
      return language;
   }

   public boolean isFollowing()
   {
      return following;
   }

   public void setFollowing(boolean following)
   {
      this.following = following;
   }
}
