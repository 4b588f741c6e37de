/*
 * Drives the main screen through the stub server that AppTest provides: the customer's figures and
 * their refresh after time passes, the username search with its errors and cancellation, and the
 * about and tutorial screens. The data in addData makes the shown counts predictable, and each
 * test opens the main screen by signing in first.
 */
package com.garreza.follority;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.follority.activity.AboutActivity;
import com.garreza.follority.activity.MainActivity;
import com.garreza.follority.activity.TutorialActivity;
import com.garreza.follority.activity.UserListActivity;
import com.garreza.follority.task.CheckUserTask;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import twitterapi.TwitterApiServer;

import static com.garreza.follority.StartTest.menu;
import static com.garreza.follority.StartTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * Accounts 3001 to 3003 follow customer 1000, and 1000 follows 2000 and 3001, which gives 3
     * followers, 2 followings and a ratio of 1.5.
     */
    @Override
    protected void addData(TwitterApiServer server) {
        for (long id = 3001; id <= 3003; id++) {
            server.addFollow(id, 1000);
        }
        server.addFollow(1000, 2000);
        server.addFollow(1000, 3001);
    }

    private ActivityController<MainActivity> main() throws Exception {
        // Signs in and then opens the main screen from the intent that sign-in started.
        return open(signIn().get(), MainActivity.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** CustomerData reads the simulated clock, so the counts can age past 15 minutes. */
    @Test
    @Config(instrumentedPackages = "com.garreza.follority.CustomerData")
    public void figuresAndTheirRefresh() throws Exception {
        ActivityController<MainActivity> controller = main();
        MainActivity main = controller.get();
        assertEquals("The Customer", text(main, R.id.customer_name));
        assertEquals("@customer", text(main, R.id.customer_screen_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.customer_verified_flag).getVisibility());
        assertEquals("3", text(main, R.id.customer_nb_followers));
        assertEquals("2", text(main, R.id.customer_nb_followings));
        // The first reading is the checkpoint, so no change is shown yet.
        assertTrue(text(main, R.id.customer_nb_followers_since_checkpoint).startsWith("+0 since"));
        assertEquals("1.5", text(main, R.id.customer_followers_followings_ratio));

        // A fourth follower appears on the server, and then the screen is stopped, the clock runs
        // 16 minutes, past the 15-minute mark, and the screen returns so that the figures are
        // fetched again.
        server.addFollow(3004, 1000);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        controller.restart().start().resume();
        // The refresh is asynchronous, so the test polls for the new count: 4 followers, +1 since
        // the checkpoint, and a ratio of 4 / 2 = 2.
        waitFor(() -> text(main, R.id.customer_nb_followers).equals("4"));
        assertTrue(text(main, R.id.customer_nb_followers_since_checkpoint).startsWith("+1 since"));
        assertTrue(text(main, R.id.customer_nb_followings_since_checkpoint).startsWith("+0 since"));
        assertEquals("2", text(main, R.id.customer_followers_followings_ratio));
    }

    /** Types the name, presses the button and waits for CheckUserTask; gives the last dialog. */
    private static Dialog search(MainActivity main, String name) throws Exception {
        ((EditText) main.findViewById(R.id.username_input)).setText(name);
        main.findViewById(R.id.search_button).performClick();
        // The progress dialog has to be captured right after the click, before the task closes it;
        // the dialog returned afterwards is the task's result dialog, or the progress dialog
        // itself when nothing else was shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lookUp() throws Exception {
        MainActivity main = main().get();
        ((EditText) main.findViewById(R.id.username_input)).setText("@ ");
        // An input of only an at sign and a space counts as empty, so the warning appears without
        // a lookup.
        main.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.username_empty_textview).getVisibility());

        // An unknown name leads to the error dialog with the 1007 title.
        assertEquals(main.getString(R.string.error_title_1007), StartTest.title(search(main, "nobody")));

        // The at sign and the inner and trailing spaces are removed, so this finds the account
        // named target.
        search(main, "@tar get ");
        open(main, UserListActivity.class);
        assertEquals("target", App.getInstance().getTargetUserData().getUser().getScreenName());
        // A successful search clears the input field.
        assertEquals("", text(main, R.id.username_input));

        // The task runs directly here so that it can be cancelled while its progress dialog is up;
        // the dialog must still close.
        CheckUserTask cancelled = new CheckUserTask(main);
        cancelled.execute("target");
        Dialog progress = ShadowDialog.getLatestDialog();
        cancelled.cancel(true);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void about() throws Exception {
        MainActivity main = main().get();
        menu(main, R.id.action_about);
        AboutActivity about = open(main, AboutActivity.class).get();
        // The about screen shows the app's version name.
        assertEquals("1.0", text(about, R.id.version_textview));
        about.findViewById(R.id.close_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void tutorial() throws Exception {
        MainActivity main = main().get();
        menu(main, R.id.action_tutorial);
        TutorialActivity tutorial = open(main, TutorialActivity.class).get();
        // The extra marks that the tutorial was opened from the main screen.
        assertTrue(tutorial.getIntent().getBooleanExtra("is_from_main_activity", false));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        View next = tutorial.findViewById(R.id.next_tutorial_button);
        TextView skip = (TextView) tutorial.findViewById(R.id.skip_tutorial_button);
        // Two presses reach the third page, index 2, where the next button is hidden and the skip
        // button reads as finish.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(tutorial.getString(R.string.finish_tutorial_button), skip.getText().toString());
        // Back goes to the previous page instead of leaving, and the buttons return to their
        // labels for the middle pages.
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(tutorial.getString(R.string.skip_tutorial_button), skip.getText().toString());
        next.performClick();
        // On the last page the skip button, now labelled finish, closes the tutorial.
        skip.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
