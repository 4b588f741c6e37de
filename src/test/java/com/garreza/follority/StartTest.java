/*
 * Tests the start and the end of a session: a failed sign-in, signing out from the main menu or
 * the user list menu, and the restart prompt shown when a screen opens before the app is
 * initialized. It also holds helpers that other tests import, for opening the next started
 * activity, picking an options menu item and reading a dialog title.
 */
package com.garreza.follority;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.activity.MainActivity;
import com.garreza.follority.activity.ReinitializeActivity;
import com.garreza.follority.activity.UserListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Takes and removes the next queued activity intent, fails unless it targets the expected
     * class, and returns the controller after setup so that callers can drive the rest of the
     * lifecycle.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Picks the item from the activity's own inflated options menu. */
    static void menu(Activity activity, int id) {
        // The activity inflates its own menu into the fake, so the item is found and selected
        // through the same callbacks the action bar would use.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    static String title(Dialog dialog) {
        // Reads the title view of the appcompat alert layout, so it only works for appcompat alert
        // dialogs.
        return ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void signInFailureShowsTheDialog() {
        // Without the sign-in token, the sign-in attempt fails.
        System.clearProperty("twitter.signin.token");
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        init.findViewById(R.id.login_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(init.getString(R.string.dialog_title_twitter_signin_failed), title(dialog));
        // The dialog's positive button closes the sign-in screen once pending work has run, and
        // the app stays uninitialized.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(init.isFinishing());
        assertFalse(App.getInstance().isInitialized());
    }

    @Test
    public void signOutFromTheMainMenu() throws Exception {
        ActivityController<MainActivity> main = open(signIn().get(), MainActivity.class);
        menu(main.get(), R.id.action_signout);
        assertTrue(main.get().isFinishing());
        // The activity is destroyed before the checks, so that the sign-out state is examined
        // after the screen has gone.
        main.pause().stop().destroy();
        assertSignedOut(main.get());
    }

    @Test
    public void signOutFromTheUserListMenu() throws Exception {
        MainActivity main = open(signIn().get(), MainActivity.class).get();
        ((EditText) main.findViewById(R.id.username_input)).setText("target");
        main.findViewById(R.id.search_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<UserListActivity> list = open(main, UserListActivity.class);
        menu(list.get(), R.id.action_signout);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        assertSignedOut(list.get());
    }

    private void assertSignedOut(Activity from) {
        assertFalse(App.getInstance().isInitialized());
        InitializeActivity init = open(from, InitializeActivity.class).get();
        assertEquals(View.VISIBLE, init.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void screenOpenedUninitializedRestarts() {
        // Created without signing in, the main screen finishes straight away and starts the
        // restart screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        ReinitializeActivity re = open(main, ReinitializeActivity.class).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(re.getString(R.string.dialog_title_initialize), title(dialog));
        // Confirming the initialize dialog finishes the restart screen and starts the sign-in
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(re.isFinishing());
        open(re, InitializeActivity.class);
    }
}
