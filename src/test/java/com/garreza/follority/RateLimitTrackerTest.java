/*
 * Checks RateLimitTracker as plain JUnit, without Android: the number of calls it allows and the
 * reset times it keeps for the user show, verify, followers and users lookup endpoints. Responses
 * and statuses are dynamic proxies, so each update sees exactly the status under test, or none.
 */
package com.garreza.follority;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import twitter4j.IDs;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RateLimitTrackerTest {

    private final RateLimitTracker t = new RateLimitTracker();

    /** A status with the given limit and remaining count, resetting the given seconds from now. */
    private static RateLimitStatus status(final int limit, final int remaining, final long inSeconds) {
        // The reset time is worked out from the clock on every call, so inSeconds stays relative
        // to the moment the tracker reads it.
        return (RateLimitStatus) Proxy.newProxyInstance(RateLimitStatus.class.getClassLoader(),
                new Class[]{RateLimitStatus.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getLimit": return limit;
                        case "getRemaining": return remaining;
                        case "getResetTimeInSeconds": return (int) (System.currentTimeMillis() / 1000 + inSeconds);
                        default: return 0;
                    }
                });
    }

    /** A response of the given type carrying the given status (or none). */
    private static <T> T carrying(Class<T> type, final RateLimitStatus s) {
        // Only getRateLimitStatus answers, with the given status, which may be null; every other
        // method returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (p, m, a) -> m.getName().equals("getRateLimitStatus") ? s : null));
    }

    /**
     * The same status goes to all four endpoints, so a single assertion covers each of them.
     */
    private void updateAll(RateLimitStatus s) {
        t.updateUserShowLimits(carrying(User.class, s));
        t.updateVerifyLimits(carrying(User.class, s));
        t.updateFollowersLimits(carrying(IDs.class, s));
        t.updateUsersLookupLimits(carrying(ResponseList.class, s));
    }

    private void assertAvailable(int userShow, int verify, int followers, int lookup) {
        assertEquals(userShow, t.getUserShowAvailable());
        assertEquals(verify, t.getVerifyAvailable());
        assertEquals(followers, t.getFollowersAvailable());
        assertEquals(lookup, t.getUsersLookupAvailable());
    }

    @Test
    public void remainingCountsBeforeTheResetAndTheFullLimitAfter() {
        // Before the reset, the remaining count of 3 is what is available.
        updateAll(status(15, 3, 600));
        assertAvailable(3, 3, 3, 3);
        assertTrue(t.getSecondsUntilVerifyReset() > 590);
        // Once the reset time has passed, the full limit of 15 is available even though the
        // remaining count is 0.
        updateAll(status(15, 0, -5));
        assertAvailable(15, 15, 15, 15);
    }

    @Test
    public void updatesWithoutAStatusAllowOneRequestForFifteenMinutes() {
        updateAll(status(15, 5, 600));
        // A response whose status is null falls back to a single call.
        updateAll(null);
        assertAvailable(1, 1, 1, 1);
        updateAll(status(15, 5, 600));
        // A null response does the same as a response without a status.
        t.updateUserShowLimits(null);
        t.updateVerifyLimits(null);
        t.updateFollowersLimits(null);
        t.updateUsersLookupLimits(null);
        assertAvailable(1, 1, 1, 1);
        // The fallback reset is 900000 ms, which is 15 minutes from the update, and the lower
        // bound allows for time spent running the test.
        long left = t.getFollowersResetTime() - System.currentTimeMillis();
        assertTrue(left > 890000 && left <= 900000);
    }

    @Test
    public void updateAllLimitsTakesPresentKeysAndDefaultsMissingOnes() {
        // Statuses are keyed by endpoint path.
        Map<String, RateLimitStatus> map = new HashMap<>();
        map.put("/followers/ids", status(15, 7, 600));
        map.put("/users/show/:id", status(900, 0, -5));
        // The followers endpoint takes its remaining count of 7, the user show endpoint has passed
        // its reset and gives its limit of 900, and the two missing keys give one call each.
        t.updateAllLimits(map);
        assertAvailable(900, 1, 7, 1);
        // An empty map sets every endpoint to the one-call default.
        t.updateAllLimits(new HashMap<String, RateLimitStatus>());
        assertAvailable(1, 1, 1, 1);
    }
}
