/*
 * Checks that CustomerData keeps a follower and following checkpoint for each customer id across
 * save and load, using Robolectric's application context. Each reading comes from seen, which sets
 * the current counts and then loads whatever was saved for that id.
 */
package com.garreza.follority;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import twitter4j.TwitterObjectFactory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomerDataTest {

    /**
     * Builds a twitter4j user from JSON carrying only an id and a screen name, which is all these
     * checks need.
     */
    private static CustomerData seen(long id, int followers, int followings) throws Exception {
        CustomerData data = new CustomerData(TwitterObjectFactory.createUser(
                "{\"id\":" + id + ",\"screen_name\":\"c" + id + "\"}"));
        data.setFollowCounts(followers, followings);
        data.load(RuntimeEnvironment.getApplication());
        return data;
    }

    @Test
    public void checkpointIsKeptPerCustomer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CustomerData first = seen(1, 10, 0);
        assertEquals(0, first.getFollowersSinceCheckpoint());
        // The first reading becomes the checkpoint, so nothing has changed yet; with zero
        // followings the ratio reads 0 rather than dividing by zero.
        assertEquals(0, first.getFollowersFollowingsRatio(), 0);
        first.save(context);

        CustomerData again = seen(1, 13, 2);
        assertEquals(first.getCheckpointTime(), again.getCheckpointTime());
        // Differences from the saved checkpoint are 13 - 10 = 3 followers and 2 - 0 = 2
        // followings, and the ratio 6.5 is 13 / 2.
        assertEquals(3, again.getFollowersSinceCheckpoint());
        assertEquals(2, again.getFollowingsSinceCheckpoint());
        assertEquals(6.5, again.getFollowersFollowingsRatio(), 0);

        // Customer 2 has nothing saved, so the checkpoint of customer 1 does not leak into it.
        assertEquals(0, seen(2, 50, 5).getFollowersSinceCheckpoint());
    }
}
