/*
 * Checks that helpers built for customer ids 1000 and 1001 keep their rows apart. A pending user
 * inserted through the first is not found through the second, and the second's pending list stays
 * empty.
 */
package com.garreza.follority.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FollowersDbHelperTest {

    @Test
    public void eachCustomerHasItsOwnTableInTheOneFile() {
        FollowersDbHelper first = new FollowersDbHelper(RuntimeEnvironment.getApplication(), 1000);
        first.createTable();
        first.insertPendingUser(5);
        FollowersDbHelper second = new FollowersDbHelper(RuntimeEnvironment.getApplication(), 1001);
        second.createTable();

        assertEquals(FollowState.user_not_found, second.getUserState(5));
        assertArrayEquals(new long[0], second.getPendingUserIds());
        assertArrayEquals(new long[] {5}, first.getPendingUserIds());
        // Both helpers are closed so that no open database outlives the test.
        first.close();
        second.close();
    }
}
