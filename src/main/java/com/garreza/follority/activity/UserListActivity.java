/*
 * Hosts the user list fragment and its action bar menu. When the App is not initialized, onCreate
 * starts ReinitializeActivity and finishes; otherwise it sets the layout and attaches or reuses
 * the fragment. Sign out clears cookies, the Twitter session and app data, then returns to
 * InitializeActivity. The other menu items open the about and filter screens or confirm following
 * all unfollowed users through a dialog wired to FollowAllConfirmListener.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.fragment.UserListFragment;
import com.twitter.sdk.android.Twitter;

public class UserListActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Package-visible for FollowAllConfirmListener. It is assigned only in initializeFragment, so
	 * it stays null when onCreate redirects.
	 */
	UserListFragment userListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!App.getInstance().isInitialized()) {
			Intent intent = new Intent(this, ReinitializeActivity.class);
			startActivity(intent);
			// The layout and fragment are skipped on this path, because the activity finishes
			// right after starting ReinitializeActivity.
			this.finish();
		} else {
			setContentView(R.layout.activity_user_list);
			initializeFragment();
		}
	}

	private void initializeFragment() {
		android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			// The up arrow is enabled only when the theme supplies an action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		// Looking up the fragment first reuses one that the FragmentManager restored after the
		// activity was recreated, instead of adding a duplicate.
		userListFragment = (UserListFragment) fm.findFragmentById(R.id.user_list_layout);
		if (userListFragment == null) {
			userListFragment = new UserListFragment();
			fm.beginTransaction().add(R.id.user_list_layout, userListFragment).commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_user_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_signout:
				// CookieSyncManager is created before the session cookie is removed. Web cookies,
				// the Twitter session and app data are all cleared before InitializeActivity
				// starts and this activity finishes.
				CookieSyncManager.createInstance(this);
				CookieManager.getInstance().removeSessionCookie();
				Twitter.getSessionManager().clearActiveSession();
				Twitter.logOut();
				App.getInstance().purgeData();
				App.getInstance().trackEvent("Action", "Click ActionBar", "Click: sign out");
				Intent intent = new Intent(this, InitializeActivity.class);
				startActivity(intent);
				this.finish();
				break;
			case R.id.action_about:

				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);
				App.getInstance().trackEvent("Action", "Click ActionBar", "Click: about");
				break;
			case R.id.action_filter:
				Intent filterIntent = new Intent(this, FilterActivity.class);
				startActivity(filterIntent);
				App.getInstance().trackEvent("Action", "Click ActionBar", "Click: filter");
				break;
			case R.id.action_follow_all:
				// A count below 1 shows a plain warning. Otherwise the count fills the follow-all
				// message: for example, a count of 5 goes through String.format into that string's
				// format slot.
				int unfollowedCount = userListFragment.countUnfollowed();
				if (unfollowedCount < 1) {
					new android.support.v7.app.AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title_follow_none))
							.setMessage(getString(R.string.dialog_message_follow_none))
							.setCancelable(true).show();
					App.getInstance().trackEvent("Dialog", "Warning",
							"Display: no one to follow");
				} else {
					// The confirm dialog is not cancelable. Yes calls followAll through
					// FollowAllConfirmListener; no has a null listener and only dismisses the
					// dialog.
					new android.support.v7.app.AlertDialog.Builder(this)
							.setTitle(getString(R.string.dialog_title_follow_all))
							.setMessage(String.format(
									getString(R.string.dialog_message_follow_all),
									unfollowedCount))
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes,
									new FollowAllConfirmListener(this))
							.setNegativeButton(android.R.string.no, null).show();
					App.getInstance().trackEvent("Dialog", "Warning", "Display: follow all");
				}
				// This click event is tracked in both branches, after the dialog event.
				App.getInstance().trackEvent("Action", "Click ActionBar", "Click: follow users");
				break;
			default:
				return super.onOptionsItemSelected(item);

		}
		// Every item handled above reports true; unknown items go to the superclass in the default
		// branch.
		return true;
	}

}
