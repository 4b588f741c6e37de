/*
 * Exercises following from the list screen against the fake Twitter API, as customer 1000 viewing
 * the followers of 2000: bob (3002) and amy (3001), who also follows the customer. A tap or
 * follow-all first marks users pending in the customer's FollowersDbHelper and raises the
 * following count. The test then takes the FollowingService intent the screen started and runs
 * onHandleIntent itself to perform the follows. The limits are reached by seeding
 * following_count_1000 just below them: 100 for free customers and 5000 for premium ones.
 * FollowersUpdaterService is driven the same way to store who follows the customer.
 */
package com.garreza.follority.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.UserListAppTest;
import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.activity.UpgradeActivity;
import com.garreza.follority.billing.BillingHelper;
import com.garreza.follority.database.FollowState;
import com.garreza.follority.database.FollowersDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import twitter4j.RateLimitStatus;
import twitterapi.TwitterApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowTest extends UserListAppTest {

    @Override
    protected void addData(TwitterApiServer server) {
        server.addUser(3001, "amy", "Amy", "en", 100, daysAgo(100), false);
        server.addUser(3002, "bob", "Bob", "en", 100, daysAgo(100), false);
        server.addFollow(3001, 2000);
        server.addFollow(3002, 2000); // listed first
        server.addFollow(3001, 1000);
    }

    /**
     * Calls onHandleIntent on the test thread, so the service's work is finished when this
     * returns.
     */
    private static void runFollowing(Intent intent) {
        Robolectric.buildService(FollowingService.class, intent).create().get().onHandleIntent(intent);
    }

    private static void runUpdater(Intent intent) {
        Robolectric.buildService(FollowersUpdaterService.class, intent).create().get().onHandleIntent(intent);
    }

    private static int followingCount() {
        return App.getInstance().getCustomerData().getFollowingCount();
    }

    /**
     * Neither list member is followed yet, hence "the 2 users". The positive button confirms.
     */
    private void followAllConfirmed() {
        shadowOf(list).clickMenuItem(R.id.action_follow_all);
        assertEquals("Follow the 2 users in this list?", message(dialog()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void rowButtonQueuesAndServiceFollows() throws Exception {
        openList();
        Button button = followButton(0);
        // Row 0 is bob. The button disables and reads Followed at once, but the count and the
        // pending row arrive later, hence the wait.
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("Followed", button.getText().toString());
        waitFor(() -> followingCount() == 1);
        assertEquals(FollowState.pending, state(3002));

        // The screen only starts the service with the queued ids. The follow happens when
        // runFollowing handles the intent, turning pending into followed.
        Intent intent = startedService(FollowingService.class);
        assertArrayEquals(new long[] {3002}, intent.getLongArrayExtra("user_id"));
        runFollowing(intent);
        assertTrue(server.isFollowing(1000, 3002));
        assertEquals(FollowState.followed, state(3002));
    }

    @Test
    public void followCountOutlivesSignOutFromList() throws Exception {
        openList();
        followButton(0).performClick();
        waitFor(() -> followingCount() == 1);
        // After signing out from the list and back in, the count of 1 must still be there.
        shadowOf(list).clickMenuItem(R.id.action_signout);
        signIn();
        assertEquals(1, followingCount());
    }

    @Test
    public void freeLimitReachedOffersUpgrade() throws Exception {
        // At 100, one more follow is refused: nothing is queued and no service starts. The
        // dialog's positive button then opens the upgrade screen.
        prefs().putInt("following_count_1000", 100).commit();
        openList();
        followButton(0).performClick();
        assertEquals(list.getString(R.string.dialog_message_follow_limit_reached), message(dialog()));
        assertEquals(FollowState.user_not_found, state(3002));
        assertNull(startedService(FollowingService.class));

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followAllStopsAtFreeLimitAndFollowsThoseQueued() throws Exception {
        // One below the free limit, follow-all queues only bob, the first listed, which brings the
        // count to 100. It then reports 1 of 2 and offers Upgrade. Amy stays unknown, and the
        // service follows only bob.
        prefs().putInt("following_count_1000", 99).commit();
        openList();
        followAllConfirmed();
        assertEquals(String.format(list.getString(R.string.dialog_message_follow_all_limit_reached), 1, 2),
                message(dialog()));
        assertEquals(list.getString(R.string.upgrade), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        waitFor(() -> followingCount() == 100);
        assertEquals(FollowState.pending, state(3002));
        assertEquals(FollowState.user_not_found, state(3001));

        runFollowing(startedService(FollowingService.class));
        assertTrue(server.isFollowing(1000, 3002));
        assertFalse(server.isFollowing(1000, 3001));
        assertEquals(FollowState.followed, state(3002));
    }

    @Test
    public void followAllStopsAtPremiumLimitWithoutUpgrade() throws Exception {
        BillingHelper.grantPurchaseForTesting("follority_upgrade_1");
        // Premium raises the limit to 5000. From 4999 only bob is queued, and the dialog uses the
        // plain limit message instead of the free-limit one.
        prefs().putInt("following_count_1000", 4999).commit();
        openList();
        followAllConfirmed();
        assertEquals(String.format(list.getString(R.string.dialog_message_following_limit_reached), 1, 2),
                message(dialog()));
        waitFor(() -> followingCount() == 5000);
        assertEquals(FollowState.pending, state(3002));
    }

    @Test
    public void followAllWithNobodyLeftSaysSo() throws Exception {
        openList();
        // Both rows are followed first, so follow-all has nobody left and says so instead of
        // asking.
        followButton(0).performClick();
        followButton(1).performClick();
        waitFor(() -> followingCount() == 2);
        shadowOf(list).clickMenuItem(R.id.action_follow_all);
        assertEquals(list.getString(R.string.dialog_message_follow_none), message(dialog()));
    }

    @Test
    public void updaterStoresCustomerFollowersOncePerQuarterHour() throws Exception {
        // Signing in alone starts the updater. Its first run stores amy, who follows the customer,
        // as followed.
        InitializeActivity init = signIn().get();
        Intent intent = startedService(FollowersUpdaterService.class);
        runUpdater(intent);
        assertEquals(FollowState.followed, state(3001));

        // Bob starts following only after the first run. A second run right after does not pick
        // him up.
        server.addFollow(3002, 1000);
        runUpdater(intent);
        assertEquals(FollowState.user_not_found, state(3002));

        openList(init);
        // On the list, amy's row is disabled because she is already followed, while bob's row can
        // still be followed.
        assertFalse(followButton(1).isEnabled()); // 3001
        assertTrue(followButton(0).isEnabled());
    }

    @Test
    public void updaterDoesNotWaitForAResetThatHasPassed() throws Exception {
        signIn();
        // The followers/ids limit is recorded as used up, with its reset 60 seconds in the past.
        // The updater must notice that the reset has passed and finish within 30 seconds instead
        // of waiting.
        App.getInstance().getRateLimitTracker().updateAllLimits(Collections.singletonMap("/followers/ids",
                (RateLimitStatus) new RateLimitStatus() {
                    public int getRemaining() { return 0; }
                    public int getLimit() { return 1; }
                    public int getResetTimeInSeconds() { return (int) (System.currentTimeMillis() / 1000) - 60; }
                    public int getSecondsUntilReset() { return -60; }
                }));
        long start = System.currentTimeMillis();
        runUpdater(startedService(FollowersUpdaterService.class));
        assertTrue(System.currentTimeMillis() - start < 30000);
        assertEquals(FollowState.followed, state(3001));
    }

    @Test
    public void resumedBatchEndsOn403AndMarksOtherFailuresError() throws Exception {
        // These pending rows are written before sign-in. Signing in then starts FollowingService
        // with all three ids in insertion order.
        FollowersDbHelper db = new FollowersDbHelper(RuntimeEnvironment.getApplication(), 1000);
        db.createTable();
        db.insertPendingUser(500); // unknown: 404
        db.insertPendingUser(1000); // the customer: 403
        db.insertPendingUser(2000);
        db.close();
        signIn();
        Intent intent = startedService(FollowingService.class);
        assertArrayEquals(new long[] {500, 1000, 2000}, intent.getLongArrayExtra("user_id"));
        // 500 fails and is marked error. The 403 for the customer marks 1000 error and ends the
        // batch, so 2000 stays pending and is never followed.
        runFollowing(intent);
        assertEquals(FollowState.error, state(500));
        assertEquals(FollowState.error, state(1000));
        assertEquals(FollowState.pending, state(2000));
        assertFalse(server.isFollowing(1000, 2000));
    }
}
