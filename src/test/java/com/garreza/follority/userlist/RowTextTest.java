/*
 * Checks two row formats of the user list: the count texts of UserInfo and the activity rate shown
 * by UserListAdapter.showActivity. Small counts show in full, and larger ones are shortened to K
 * or M. The adapter picks the activity unit from thresholds read by loadThresholds, so that call
 * comes before any showActivity.
 */
package com.garreza.follority.userlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import twitter4j.TwitterObjectFactory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RowTextTest {

    @Test
    public void countsShowInFullThenThousandsThenMillions() throws Exception {
        UserInfo user = new UserInfo(TwitterObjectFactory.createUser("{\"id\":1,\"screen_name\":\"a\","
                + "\"statuses_count\":10000,\"followers_count\":12345,\"friends_count\":2345678,"
                + "\"created_at\":\"Mon Jan 01 00:00:00 +0000 2018\",\"lang\":\"en\"}"));
        // 10000 stays in full, 12345 becomes 12K with no decimals, and 2345678 becomes 2.35M with
        // two decimals.
        assertEquals("10000", user.getStatusesCountText());
        assertEquals("12K", user.getFollowersCountText());
        assertEquals("2.35M", user.getFriendsCountText());
    }

    @Test
    public void activityUsesTheUnitOfItsThresholdRange() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        // The fragment is added and the transaction executed so that it is attached to an activity
        // before the adapter is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        UserListAdapter adapter = new UserListAdapter(fragment, new ArrayList<UserInfo>());
        adapter.loadThresholds();
        TextView counter = new TextView(activity);
        TextView unit = new TextView(activity);

        // Each case gives the rate, the expected counter and the expected unit. 0.005 counts as
        // inactive with no unit. 0.1 a day times 30 gives 3.00 tweets/month, and 0.5 times 7 gives
        // 3.50 tweets/week.
        String[][] cases = {
                {"0.005", "Inactive", ""},
                {"0.1", "3.00", "tweets/month"},
                {"0.5", "3.50", "tweets/week"},
                {"30000000", "30000000.00", "tweets/day"}, // beyond the last threshold
        };
        for (String[] c : cases) {
            adapter.showActivity(counter, unit, Double.parseDouble(c[0]));
            assertEquals(c[0], c[1], counter.getText().toString());
            assertEquals(c[0], c[2], unit.getText().toString());
        }
    }
}
