/*
 * Runs the app end to end against a local stub Twitter API server loaded from the sample users and
 * follows files. The test signs in, searches for an account and waits for its user list, and at
 * each screen it prints the visible texts and writes a PNG snapshot. The helpers take activities
 * in the order the app starts them, so each step must follow the previous one.
 */
package com.garreza.follority;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.activity.MainActivity;
import com.garreza.follority.activity.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import twitterapi.TwitterApiServer;

import static org.robolectric.Shadows.shadowOf;

/** The device's part: run with mvn -B -o test -Dtest=Launch; screens go to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The server answers from the two sample tab-separated files and has to be started before
        // its base URL is used.
        TwitterApiServer server = TwitterApiServer.load(new File("stubs/twitterapi/sample/users.tsv"),
                new File("stubs/twitterapi/sample/follows.tsv"));
        server.start();
        // Points twitter4j's REST calls at the stub; the sign-in properties give the credentials
        // that the sign-in step needs, since StartTest shows that sign-in fails without the token.
        System.setProperty("twitter4j.restBaseURL", server.getBaseUrl());
        System.setProperty("twitter.signin.token", "1000-launch");
        System.setProperty("twitter.signin.secret", "launch");
        // The server is stopped even when a step fails or a wait times out.
        try {
            // Built like a home-screen launch, with the main action and the launcher category.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), InitializeActivity.class);
            InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class, launcher).setup().get();
            show("initialize", init);
            init.findViewById(R.id.login_button).performClick();
            // Signing in finishes the first screen and starts the main one, so the test waits for
            // that before opening it.
            AppTest.waitFor(() -> init.isFinishing());
            MainActivity main = open(MainActivity.class);
            show("main", main);
            ((EditText) main.findViewById(R.id.username_input)).setText("target_account");
            main.findViewById(R.id.search_button).performClick();
            // The search runs in the background and starts the list screen later, so the test
            // polls until an intent is queued.
            AppTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            UserListActivity list = open(UserListActivity.class);
            // The snapshot waits until the loading spinner is hidden, so that the loaded list is
            // captured.
            AppTest.waitFor(() -> list.findViewById(R.id.loading_circular_progress_view).getVisibility() != View.VISIBLE);
            show("user_list", list);
        } finally {
            server.stop();
        }
    }

    /**
     * Takes and removes the next queued activity intent and builds that activity through setup; it
     * does not check the target class, so calls must match the order in which activities start.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(String name, Activity activity) throws Exception {
        // Runs all pending main-thread work first, so that the printed texts and the drawing
        // reflect the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        print(root);
        // Dialogs have their own window, so the latest one that is still showing is printed
        // separately.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog --");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; the configured qualifiers give a 720 by
        // 1280 pixel screen at the 2x density of xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first; a view that is not shown ends the walk for its whole subtree,
     * and every non-empty TextView, buttons and edit fields included, prints its text.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
