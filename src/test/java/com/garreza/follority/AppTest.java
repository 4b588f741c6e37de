/*
 * Base class for app-level tests: before each test it seeds a local server with two users plus
 * whatever addData adds, starts it, and points twitter4j and the sign-in token at it through
 * system properties. Tests drive the screens with signIn and next, and waitFor pumps the main
 * looper until a condition holds. After each test stopServer drains queued background work, then
 * stops the server and resets sign-in, purchases and properties.
 */
package com.garreza.follority;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.billing.BillingHelper;
import com.twitter.sdk.android.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import twitterapi.TwitterApiServer;

/**
 * Runs the app under Robolectric against the Twitter API stand-in on loopback, started with the
 * data each test makes: the customer 1000 (@customer) and the target 2000 (@target).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TwitterApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TwitterApiServer();
        server.addUser(1000, "customer", "The Customer", "en", 500, daysAgo(400), true);
        server.addUser(2000, "target", "The Target", "en", 9000, daysAgo(2000), false);
        // Called before start, so a subclass's users and follows exist before any request reaches
        // the server.
        addData(server);
        server.start();
        System.setProperty("twitter4j.restBaseURL", server.getBaseUrl());
        System.setProperty("twitter.signin.token", "1000-token");
        System.setProperty("twitter.signin.secret", "secret");
    }

    /**
     * Lets every AsyncTask started in this test finish and deliver its result here, before the
     * server stops, so that none runs into the next test.
     */
    @After
    public void stopServer() throws Exception {
        // Each round queues a no-op on the serial executor, which runs tasks one at a time in
        // order, so the latch opens only after every earlier task is done. Idling the main looper
        // then delivers their results, which may start new tasks, so up to ten rounds are allowed.
        for (int round = 0; round < 10; round++) {
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            if (!queued.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("background tasks still running");
            }
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        Twitter.logOut();
        BillingHelper.revokePurchasesForTesting();
        System.clearProperty("twitter.signin.token");
        System.clearProperty("billing.price.follority_upgrade_1");
    }

    /** Adds the test's own users and follows. */
    protected void addData(TwitterApiServer server) {
    }

    protected static java.util.Date daysAgo(int days) {
        // The long literal keeps the multiplication in long: 2000 days is 172,800,000,000 ms, far
        // beyond the int range.
        return new java.util.Date(System.currentTimeMillis() - days * 86400000L);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads make progress between polls; the 20-second
            // deadline is measured in wall-clock time.
            Thread.sleep(20);
        }
        // One more idle after the condition holds runs callbacks posted by the step that satisfied
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts as the launcher does and signs in with the login button. */
    protected ActivityController<InitializeActivity> signIn() throws Exception {
        // setup() creates, starts and resumes the activity, so the login button is already laid
        // out and clickable.
        ActivityController<InitializeActivity> controller = Robolectric.buildActivity(InitializeActivity.class).setup();
        final InitializeActivity activity = controller.get();
        activity.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return controller;
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the new activity from the intent that the given activity recorded, so it receives
        // the same extras.
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
