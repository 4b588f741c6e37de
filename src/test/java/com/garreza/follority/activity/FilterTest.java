/*
 * Runs the filter screen end to end: it drags the account age bar, selects English, checks the
 * wording and the saved preferences, and then checks that the list of @target's followers is
 * filtered and that the settings survive a reload of the app data. The three followers are chosen
 * so that only one passes both filters.
 */
package com.garreza.follority.activity;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.AppTest;
import com.garreza.follority.FilterSettings;
import com.garreza.follority.R;
import com.edmodo.rangebar.RangeBar;
import com.garreza.follority.userlist.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import twitterapi.TwitterApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTest {

    @Override
    protected void addData(TwitterApiServer server) {
        // Three followers of account 2000: two old ones at 400 days and one new one at 10 days,
        // with two English and one French, so only oldenglish is older than a year and English.
        server.addUser(3001, "oldenglish", "Old English", "en", 400, daysAgo(400), false);
        server.addUser(3002, "newenglish", "New English", "en", 400, daysAgo(10), false);
        server.addUser(3003, "oldfrench", "Old French", "fr", 400, daysAgo(400), false);
        for (long id = 3001; id <= 3003; id++) {
            server.addFollow(id, 2000);
        }
    }

    @Test
    public void barAndToggleDescribeSaveAndFilterTheList() throws Exception {
        MainActivity main = next(signIn().get(), MainActivity.class);
        ((EditText) main.findViewById(R.id.username_input)).setText("@target");
        main.findViewById(R.id.search_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final ListView listView = (ListView) list.get().findViewById(R.id.user_list_view);
        // Loading is asynchronous, so the test waits for all three rows.
        waitFor(() -> listView.getAdapter().getCount() == 3);

        // The list is paused and stopped while the filter screen is in front, as it would be on a
        // device.
        shadowOf(list.get()).clickMenuItem(R.id.action_filter);
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        list.pause().stop();
        FilterActivity activity = filter.get();
        TextView ageText = (TextView) activity.findViewById(R.id.filter_account_age_value);
        TextView langText = (TextView) activity.findViewById(R.id.filter_language_value);
        assertEquals(activity.getString(R.string.filter_no_filter), ageText.getText().toString());

        // Moves the lower thumb from tick 0 to tick 5 of the account age bar's 8 ticks.
        drag((RangeBar) activity.findViewById(R.id.filter_account_age_comparatorbar), 0, 5, 8);
        activity.findViewById(R.id.filter_language_english).performClick();
        assertEquals("> 1 year", ageText.getText().toString());
        // Selecting English leaves the language description empty.
        assertEquals("", langText.getText().toString());

        // The values are saved by the time the filter screen is destroyed, and the keys end with
        // the customer id 1000.
        filter.pause().stop().destroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(5, prefs.getInt(activity.getString(R.string.saved_filter_min_account_age_indice) + 1000, -1));
        assertTrue(prefs.getBoolean(activity.getString(R.string.saved_filter_english_language) + 1000, false));

        // When the list comes back, only the follower passing both filters is left.
        list.restart().resume();
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("oldenglish", ((UserInfo) listView.getAdapter().getItem(0)).getScreenName());

        // After a purge, a fresh sign-in screen initializes again and reads the filter settings
        // back from the preferences.
        App.getInstance().purgeData();
        Robolectric.buildActivity(InitializeActivity.class).setup();
        waitFor(() -> App.getInstance().isInitialized());
        FilterSettings loaded = App.getInstance().getFilterSettings();
        assertEquals(5, loaded.getMinAccountAgeIndex());
        assertTrue(loaded.isEnglishSelected());
    }

    /** Drags a thumb from one tick to another as a finger would. */
    private static void drag(RangeBar bar, int from, int to, int ticks) {
        // The usable track is taken as starting and ending 10 dp inside the padding on each side.
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        float start = bar.getPaddingLeft() + r;
        float width = bar.getWidth() - bar.getPaddingRight() - r - start;
        // A width of zero would mean the bar was never laid out, and every tick would collapse
        // onto one point.
        assertTrue(width > 0);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Ticks are evenly spaced, so tick i sits at start + width * i / (ticks - 1); with 8
        // ticks, tick 5 is 5/7 of the way along.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start + width * from / (ticks - 1), y, 0));
        // The move and the release come 50 and 100 ms after the press, at the target tick.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, start + width * to / (ticks - 1), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, start + width * to / (ticks - 1), y, 0));
    }
}
