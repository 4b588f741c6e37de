/*
 * Base class for tests of the followers list screen. openList signs in, searches for the target
 * account, builds the list activity from the intent that the main screen started, finds its
 * fragment and waits for loading to end, which leaves the controller, activity and fragment fields
 * ready for subclasses. The other helpers read preferences, rows, dialogs, started services and
 * follow states from the followers database.
 */
package com.garreza.follority;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.activity.MainActivity;
import com.garreza.follority.activity.UserListActivity;
import com.garreza.follority.database.FollowState;
import com.garreza.follority.fragment.UserListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the list of @target's followers as the app does. */
public abstract class UserListAppTest extends AppTest {

    /**
     * These fields are set by openList and stay null until it runs.
     */
    protected ActivityController<UserListActivity> controller;
    protected UserListActivity list;
    protected UserListFragment fragment;

    /**
     * The caller has to apply or commit the returned editor.
     */
    protected static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    protected void openList() throws Exception {
        openList(signIn().get());
    }

    /**
     * Taking the sign-in activity lets a subclass prepare it before the list is reached.
     */
    protected void openList(InitializeActivity init) throws Exception {
        final MainActivity main = next(init, MainActivity.class);
        ((EditText) main.findViewById(R.id.username_input)).setText("@target");
        main.findViewById(R.id.search_button).performClick();
        // The main screen's own started intents are watched, because the search starts the list
        // from there.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(UserListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list = controller.get();
        // The fragment is found by the id of its container layout.
        fragment = (UserListFragment) list.getSupportFragmentManager().findFragmentById(R.id.user_list_layout);
        waitLoaded();
    }

    protected void waitLoaded() throws Exception {
        // Usable again after any action that reloads the list.
        waitFor(() -> !fragment.isLoading());
    }

    protected ListView listView() {
        return (ListView) list.findViewById(R.id.user_list_view);
    }

    protected Button followButton(int position) {
        ListView view = listView();
        // A new row view is built with no view to recycle, so its button shows the adapter's state
        // at the time of the call and not whatever is on screen.
        return (Button) view.getAdapter().getView(position, null, view).findViewById(R.id.following_button);
    }

    protected String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickDialog(int which) {
        // The main looper is idled so that the click's effects have run before the caller checks
        // them.
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String message(Dialog dialog) {
        // The message is read from the standard Android message view of the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next started intent of the given service, skipping others. */
    protected static Intent startedService(Class<?> type) {
        Intent intent;
        // Intents for other services are taken off the queue while searching and are gone
        // afterwards; null means no matching service was started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Reads the follow state stored for the id in the followers database.
     */
    protected static FollowState state(long id) {
        return App.getInstance().getFollowersDb().getUserState(id);
    }
}
