/*
 * Shows the followers of the target user that pass the current FilterSettings in a list with a
 * header text, a load button, a loading spinner and an optional ad. onCreate builds an empty
 * adapter over App's target user data; onCreateView inflates and wires the views unless customer
 * data is missing, in which case it sends the user to ReinitializeActivity and returns no view.
 * onStart loads followers with GetFollowersTask the first time and afterwards rebuilds the list
 * from data already loaded. followAll marks visible users as followed up to the follow limit and
 * hands their IDs to AddFollowersTask and FollowingService.
 */
package com.garreza.follority.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.FilterSettings;
import com.garreza.follority.FollowerCursor;
import com.garreza.follority.R;
import com.garreza.follority.activity.ReinitializeActivity;
import com.garreza.follority.service.FollowingService;
import com.garreza.follority.task.AddFollowersTask;
import com.garreza.follority.task.GetFollowersTask;
import com.garreza.follority.ui.CircularProgressView;
import com.garreza.follority.userlist.UserInfo;
import com.garreza.follority.userlist.UserListAdapter;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that displays the user list.
 */
public class UserListFragment extends Fragment {
    /**
     * Taken once in onCreate; resetList rebuilds from its entries, and the header and no-result
     * texts read its entry count and target user.
     */
    private FollowerCursor followerData;
    /**
     * Package-visible so LoadButtonListener can replace it. Once non-null, onStart rebuilds from
     * loaded data instead of loading again.
     */
    GetFollowersTask loadTask;

    private ImageButton loadButton;
    private UserListAdapter userAdapter;

    /**
     * Set only when onCreateView inflates the layout; the view helper methods below all look up
     * views through it.
     */
    private View rootView;

    /**
     * Stays null when initializeUi returns before reaching the ad, so each lifecycle method checks
     * it first.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        followerData = App.getInstance().getTargetUserData();
        // The adapter starts empty and is filled later by resetList or addUser.
        userAdapter = new UserListAdapter(this, new ArrayList<UserInfo>());
        userAdapter.loadThresholds();

        userAdapter.setNotifyOnChange(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Customer data is needed for the follow limit and ads, so without it no view is built;
        // onStart checks the same condition and returns early.
        if (App.getInstance().getCustomerData() == null) {
            Crashlytics.getInstance().core.log(Log.ERROR,
                    "UserListFragment.onCreateView",
                    "customer_data is null");
            App.getInstance().trackEvent("Error",
                    "UserListFragment.onCreateView",
                    "Error: customer_data is null");
            // The isReinitializing check keeps a second ReinitializeActivity from being started
            // while one is already running.
            if (!App.getInstance().isReinitializing()) {
                startActivity(new Intent(getActivity(), ReinitializeActivity.class));
                getActivity().finish();
            }

            return null;
        }

        // Inflate the layout for this fragment.
        rootView = inflater.inflate(R.layout.fragment_user_list_header,
                container,
                false);

        initializeUi(rootView);

        return rootView;
    }

    /**
     * Wires the load button and list first, so both work even if a later check returns early; only
     * the ad depends on App and customer data being present.
     */
    private void initializeUi(View rootView) {
        loadButton = (ImageButton) rootView.findViewById(R.id.load_button);
        loadButton.setOnClickListener(new LoadButtonListener(this));

        ListView userListView = (ListView) rootView.findViewById(
                R.id.user_list_view);
        userListView.setAdapter(userAdapter);

        App app = App.getInstance();
        // Returning here leaves adView null, which the lifecycle methods handle.
        if (app == null) {
            Crashlytics.getInstance().core.log(Log.ERROR,
                    "UserListFragment.initializeUserInterface",
                    "app_instance is null");
            return;
        }

        CustomerData customerData = app.getCustomerData();
        if (customerData == null) {
            Crashlytics.getInstance().core.log(Log.ERROR,
                    "UserListFragment.initializeUserInterface",
                    "customer_data is null");
            App.getInstance().trackEvent("Error",
                    "UserListFragment.initializeUserInterface",
                    "Error: customer_data is null");
            if (!App.getInstance().isReinitializing()) {
                startActivity(new Intent(getActivity(), ReinitializeActivity.class));
                getActivity().finish();
            }
            return;
        }

        adView = (AdView) rootView.findViewById(R.id.adView);
        // Customers who should see no ads get the ad view set to GONE, so it takes no layout
        // space.
        if (customerData.shouldShowAds()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("B72BC7FD7EB379A118E0BFE1A8B56251")
                    .addTestDevice("18EC26AFE4489524EAAB22098A2BB6EC")
                    .addTestDevice("ED2AB3E1F7140F5151E05B926B305F0F")
                    .addTestDevice("9BB6DCFDE03B390E2D6E04965E34F677")
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without customer data onCreateView built no view, so there is nothing to load or show.
        if (App.getInstance().getCustomerData() == null) {
            return;
        }

        // Load the followers only once; afterwards rebuild the user list from
        // the already loaded data.
        if (loadTask == null) {
            loadTask = new GetFollowersTask(this);
            loadTask.execute();
        } else {
            // Rebuild path: a complete follower set hides both spinner and button, otherwise the
            // button offers loading more. resetList then reapplies the current filter, the header
            // is recounted, and the no-result message appears when the filter lets nobody through.
            hideUserListMessage();
            if (App.getInstance().getTargetUserData().isComplete()) {
                hideLoadingAndButton();
            } else {
                showLoadButton();
            }
            resetList();

            updateHeader();

            if (isEmpty()) {
                showNoResultMessage();
            }
        }
    }

    /**
     * Counts the users shown in the adapter after filtering, not all loaded followers.
     */
    public boolean isEmpty() {
        return userAdapter.getUsers().size() == 0;
    }

    /**
     * Counts the shown users whose isFollowing is false; followAll marks users as following, which
     * lowers this count.
     */
    public int countUnfollowed() {
        int count = 0;
        for (UserInfo user : userAdapter.getUsers()) {
            if (!user.isFollowing()) {
                count += 1;
            }
        }
        return count;
    }

    public void followAll() {
        CustomerData customerData = App.getInstance().getCustomerData();
        // Taken before the loop marks anyone, so the dialog reports how many were unfollowed at
        // the start.
        int unfollowedCount = countUnfollowed();

        // A background tasks requires an array of user IDs instead of an
        // ArrayList, so first fill ArrayList and then transfer to array in
        // a second step.
        List<Long> userIdList = new ArrayList<Long>();
        // Example with limit 1000 and 998 already followed, and shown unfollowed users A, B, C: A
        // is checked at 998+0 and queued, B at 998+1 and queued, then C's check gives 998+2 =
        // 1000, so the dialog reports 2 of 3 and the loop stops. The check runs before users who
        // are already followed too.
        for (UserInfo user : userAdapter.getUsers()) {
            // The limit is checked before each user, counting the users queued so far, which
            // AddFollowersTask counts once they are stored. At that point userIdList.size() is the
            // number queued before stopping.
            if (customerData.getFollowingCount() + userIdList.size() >= customerData.getFollowLimit()) {
                // With a limit above 1000 (premium) only an informational dialog appears; at 1000
                // or fewer the dialog also offers an upgrade.
                if (customerData.getFollowLimit() > 1000) {
                    new AlertDialog.Builder(
                            getActivity())
                            .setTitle(getString(
                                    R.string.dialog_title_following_limit_reached))
                            .setMessage(String.format(getString(
                                    R.string.dialog_message_following_limit_reached),
                                    userIdList.size(),
                                    unfollowedCount))
                            .setCancelable(true)
                            .show();
                    App.getInstance().trackEvent("Dialog", "Warning",
                            "Display: follow limit reached");
                } else {
                    AlertDialog.Builder dialogBuilder =
                            new AlertDialog.Builder(getActivity()).setTitle(getString(
                            R.string.dialog_title_follow_all_limit_reached));

                    String dialogMessage = String.format(getString(
                            R.string.dialog_message_follow_all_limit_reached),
                            userIdList.size(),
                            unfollowedCount);
                    // Not cancelable, so the dialog closes only through Upgrade, which opens
                    // UpgradeActivity via UpgradeDialogListener, or Close.
                    dialogBuilder.setMessage(dialogMessage).setCancelable(false).setPositiveButton(R.string.upgrade,
                            new UpgradeDialogListener(this)).setNegativeButton(
                            R.string.close, null).show();
                    App.getInstance().trackEvent("Dialog", "Warning",
                            "Display: follow limit reached");
                }

                // Breaking only stops queuing; users already queued are still followed below.
                break;
            }
            if (!user.isFollowing()) {
                // The user is marked before any task runs, so a second followAll skips them.
                user.setFollowing(true);
                userIdList.add(user.getId());
            }
        }

        // When nothing was queued, the list is not refreshed and no task or service starts.
        if (userIdList.size() == 0) {
            return;
        }

        // Unboxes the list into the long[] the task and service take.
        long[] userIds = new long[userIdList.size()];
        int i = 0;
        for (Long id : userIdList) {
            userIds[i] = id;
            i += 1;
        }

        // Refresh display to inform user about what is already being followed.
        userAdapter.notifyDataSetChanged();

        // Hand the user IDs to a background task.
        new AddFollowersTask().execute(userIds);

        // Start a following service to perform following in background.
        Intent intent = new Intent(getActivity(), FollowingService.class);
        // The same array goes to AddFollowersTask and, under the extra "user_id", to
        // FollowingService.
        intent.putExtra("user_id", userIds);
        getActivity().startService(intent);
    }

    public void hideUserListMessage() {
        TextView messageTextView =
                (TextView) rootView.findViewById(
                        R.id.userlist_message);
        messageTextView.setVisibility(View.GONE);
    }

    public void showNoResultMessage() {
        TextView messageTextView =
                (TextView) rootView.findViewById(
                        R.id.userlist_message);
        // The format receives the number of loaded entries and the target user's screen name.
        messageTextView.setText(String.format(
                getString(R.string.userlist_no_result),
                followerData.getEntryCount(),
                followerData.getUser().getScreenName()));
        messageTextView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // The button is disabled and hidden while the spinner shows; showLoadButton reverses both.
        loadButton.setEnabled(false);
        loadButton.setVisibility(View.GONE);
        CircularProgressView progressView =
                (CircularProgressView) rootView.findViewById(
                        R.id.loading_circular_progress_view);
        progressView.setVisibility(View.VISIBLE);
    }

    public void showLoadButton() {
        CircularProgressView progressView =
                (CircularProgressView) rootView.findViewById(
                        R.id.loading_circular_progress_view);
        progressView.setVisibility(View.GONE);
        loadButton.setEnabled(true);
        loadButton.setVisibility(View.VISIBLE);
    }

    public void hideLoadingAndButton() {
        CircularProgressView progressView =
                (CircularProgressView) rootView.findViewById(
                        R.id.loading_circular_progress_view);
        progressView.setVisibility(View.GONE);
        // The button is hidden without being re-enabled, so it stays disabled if showLoading ran
        // before.
        loadButton.setVisibility(View.GONE);
    }

    /**
     * Fills the list anew with the followers loaded so far that the filter lets through.
     */
    public void resetList() {
        FilterSettings filterSettings = App.getInstance().getFilterSettings();

        // Clear current list and then re-fill it with followers that are
        // not excluded by the filter settings.
        userAdapter.clear();
        // Every loaded follower is checked again, so a changed filter takes effect on each
        // rebuild.
        for (UserInfo user : followerData.getEntries()) {
            // Users that the filter excludes are left out of the list.
            if (filterSettings.excludes(user)) {
                continue;
            }

            userAdapter.add(user);
        }
    }

    public boolean isLoading() {
        // Loading state is read from the spinner's visibility; no separate flag is kept.
        return rootView.findViewById(R.id.loading_circular_progress_view).getVisibility() == View.VISIBLE;
    }

    public void hideLoading() {
        rootView.findViewById(R.id.loading_circular_progress_view).setVisibility(View.GONE);
    }

    public void addUser(UserInfo user) {
        // Appends without consulting FilterSettings, unlike resetList.
        userAdapter.add(user);
    }

    public void updateHeader() {
        TextView headerText =
                (TextView) rootView.findViewById(
                        R.id.header_text);

        // The plural text is only used for more than one shown user; 0 and 1 both take the
        // singular text. The result is parsed as HTML.
        headerText.setText(Html.fromHtml(
                (userAdapter.getCount() > 1
                        ? String.format(getString(
                        R.string.userlist_header_plural),
                        userAdapter.getCount(),
                        followerData.getEntryCount(),
                        followerData.getUser().getFollowersCount(),
                        followerData.getUser().getScreenName())
                        : String.format(getString(
                                R.string.userlist_header_singular),
                        userAdapter.getCount(),
                        followerData.getEntryCount(),
                        followerData.getUser().getFollowersCount(),
                        followerData.getUser().getScreenName()))));
    }

    @Override
    public void onPause() {
        // The task is cancelled with interruption, but the field stays non-null, so the next
        // onStart rebuilds from what was loaded and shows the load button if the set is
        // incomplete.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed after the fragment itself, and only if initializeUi reached it.
        if (adView != null) {
            adView.destroy();
        }
    }

}
