/*
 * Exercises FilterSettings under Robolectric: inclusive ranges for popularity, account age and
 * activity, language matching, the text each filter describes itself with, clamping of indices and
 * repair of bad saved values. Users are dynamic proxies of the twitter4j User interface that
 * answer only the figures a filter reads, and they are wrapped in UserInfo before excludes is
 * asked. Each test starts from the values loadValues gives, which the description test shows
 * amount to no filter.
 */
package com.garreza.follority;

import android.preference.PreferenceManager;

import com.garreza.follority.userlist.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Date;

import twitter4j.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {

    /**
     * The application instance supplies the string resources and preferences that FilterSettings
     * reads.
     */
    private final App app = App.getInstance();
    private final FilterSettings f = new FilterSettings();

    @Before
    public void load() {
        f.loadValues(app);
    }

    /** A twitter4j user answering the given counts, age in days (plus an hour) and language. */
    static User user(final long id, final int followers, final int statuses, final int ageDays, final String lang) {
        // Every other method falls to the default branch, so a getter that returns a primitive
        // gets a zero or false instead of a null it could not unbox.
        return (User) Proxy.newProxyInstance(User.class.getClassLoader(), new Class[]{User.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getId": return id;
                case "getFollowersCount": return followers;
                case "getStatusesCount": return statuses;
                // The extra hour keeps the account age past the whole number of days, so 30 means
                // 30 days and 1 hour and never lands a little short of a boundary.
                case "getCreatedAt": return new Date(System.currentTimeMillis() - ageDays * 86400000L - 3600000L);
                case "getLang": return lang;
                // The cast makes the innermost conditional an Object; without it, the int 0 and
                // the long 0L would be promoted to one numeric type, and int getters would receive
                // a Long.
                default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0
                        : m.getReturnType() == long.class ? (Object) 0L : null;
            }
        });
    }

    /**
     * True when the filter drops a user with these figures.
     */
    private boolean out(int followers, int statuses, int ageDays, String lang) {
        return f.excludes(new UserInfo(user(1, followers, statuses, ageDays, lang)));
    }

    @Test
    public void eachRangeKeepsBothBoundsInclusive() {
        // Popularity indices 1 to 3 keep 10 and 100 followers but drop 9 and 101, so both ends of
        // the range are inclusive.
        f.setMinPopularityIndex(1);
        f.setMaxPopularityIndex(3);
        assertFalse(out(10, 100, 100, "en"));
        assertFalse(out(100, 100, 100, "en"));
        assertTrue(out(9, 100, 100, "en"));
        assertTrue(out(101, 100, 100, "en"));
        // Widening back to the full range stops popularity from affecting the account age and
        // activity checks that follow.
        f.setMinPopularityIndex(0);
        f.setMaxPopularityIndex(8);

        // Account age indices 2 to 5 keep 30 and 365 days and drop 29 and 366.
        f.setMinAccountAgeIndex(2);
        f.setMaxAccountAgeIndex(5);
        assertFalse(out(0, 0, 30, "en"));
        assertFalse(out(0, 0, 365, "en"));
        assertTrue(out(0, 0, 29, "en"));
        assertTrue(out(0, 0, 366, "en"));
        f.setMinAccountAgeIndex(0);
        f.setMaxAccountAgeIndex(7);

        // All four users are 100 days old, so only the status count moves: 100 and 500 are kept,
        // while 99 and 501 are dropped.
        f.setMinActivityIndex(3);
        f.setMaxActivityIndex(4);
        assertFalse(out(0, 100, 100, "en"));
        assertFalse(out(0, 500, 100, "en"));
        assertTrue(out(0, 99, 100, "en"));
        assertTrue(out(0, 501, 100, "en"));
    }

    @Test
    public void languagesMatchByPrefixAndJapaneseIsJa() {
        // With no language selected, every language passes.
        assertFalse(out(0, 0, 10, "ko"));
        f.setJapaneseSelected(true);
        f.setEnglishSelected(true);
        assertFalse(out(0, 0, 10, "ja"));
        // A regional tag such as en-gb matches the English choice by its prefix, while a language
        // that was not chosen is dropped.
        assertFalse(out(0, 0, 10, "en-gb"));
        assertTrue(out(0, 0, 10, "fr"));
    }

    @Test
    public void descriptionsPreferTheMinimumAndUseTheirOwnArrays() {
        String none = app.getString(R.string.filter_no_filter);
        // At the default indices, all three filters describe themselves as no filter.
        assertEquals(none, f.describePopularity(app));
        assertEquals(none, f.describeActivity(app));
        assertEquals(none, f.describeAccountAge(app));
        f.setMinPopularityIndex(2);
        f.setMaxPopularityIndex(4);
        // When both ends are set, the minimum is the one described.
        assertEquals("> 50 followers", f.describePopularity(app));
        f.setMaxActivityIndex(5);
        // Only the maximum is set here, and the words come from the activity array rather than the
        // popularity one.
        assertEquals("< 10 tweets a day", f.describeActivity(app));
        f.setMaxAccountAgeIndex(6);
        assertEquals("< 2 years", f.describeAccountAge(app));
    }

    @Test
    public void indicesAreClampedToTheirOwnArray() {
        // The valid ranges are 0 to 8 for popularity, 0 to 6 for activity and 0 to 7 for account
        // age; anything past either end is held at that end.
        f.setMinPopularityIndex(8);
        assertEquals(8, f.getMinPopularityIndex());
        f.setMaxPopularityIndex(99);
        assertEquals(8, f.getMaxPopularityIndex());
        f.setMinActivityIndex(99);
        assertEquals(6, f.getMinActivityIndex());
        f.setMaxActivityIndex(-1);
        assertEquals(0, f.getMaxActivityIndex());
        f.setMinAccountAgeIndex(-5);
        assertEquals(0, f.getMinAccountAgeIndex());
        f.setMaxAccountAgeIndex(99);
        assertEquals(7, f.getMaxAccountAgeIndex());
    }

    @Test
    public void savedValuesOutOfRangeOrCrossedAreReset() {
        // Saved keys end with the customer id, so customer 1000 must be current before its values
        // are written and then read.
        app.setCustomerData(new CustomerData(user(1000, 0, 0, 0, "en")));
        // The popularity bounds cross (5 > 3), the activity maximum 7 is past its range, the
        // account age minimum is negative, and only the account age maximum 6 is valid.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.saved_filter_min_popularity_indice) + 1000, 5)
                .putInt(app.getString(R.string.saved_filter_max_popularity_indice) + 1000, 3)
                .putInt(app.getString(R.string.saved_filter_max_activity_indice) + 1000, 7)
                .putInt(app.getString(R.string.saved_filter_min_account_age_indice) + 1000, -1)
                .putInt(app.getString(R.string.saved_filter_max_account_age_indice) + 1000, 6)
                .apply();
        f.loadFromPreferences(app);
        assertEquals(0, f.getMinPopularityIndex());
        assertTrue(f.getMaxPopularityIndex() >= f.getMinPopularityIndex());
        // The out-of-range activity maximum ends at 6, the top of its range.
        assertEquals(6, f.getMaxActivityIndex());
        assertEquals(0, f.getMinAccountAgeIndex());
        // The valid value is kept, while the negative minimum beside it comes back as 0.
        assertEquals(6, f.getMaxAccountAgeIndex());
    }
}
