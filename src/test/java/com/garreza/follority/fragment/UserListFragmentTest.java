/*
 * Runs the follower list of user 2000, shown as @target, which has 150 followers on the fake API.
 * It checks batching, the header and message texts, the language filter and the ad slot. The first
 * 100 followers load at once and the load button fetches the rest. The filter preference narrows
 * what is shown without changing what is loaded. The ad tests rely on the AdView stub keeping the
 * request given to loadAd, so a null request proves that no ad was asked for.
 */
package com.garreza.follority.fragment;

import android.view.View;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.UserListAppTest;
import com.garreza.follority.billing.BillingHelper;
import com.garreza.follority.userlist.UserInfo;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

import twitterapi.TwitterApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class UserListFragmentTest extends UserListAppTest {

    @Override
    protected void addData(TwitterApiServer server) {
        // Users 3000 to 3149 each follow 2000. Only 3000 has language fr, which the French filter
        // test depends on.
        for (int i = 0; i < 150; i++) {
            server.addUser(3000 + i, "u" + i, "User " + i, i == 0 ? "fr" : "en", 100, daysAgo(100), false);
            server.addFollow(3000 + i, 2000);
        }
    }

    private long firstId() {
        return ((UserInfo) listView().getAdapter().getItem(0)).getId();
    }

    @Test
    public void listsFirstBatchThenLoadButtonTheNext() throws Exception {
        openList();
        assertEquals(100, listView().getCount());
        // The last added follower, 3149, heads the list and still does after the second batch, so
        // the later users are placed below it.
        assertEquals(3149, firstId());
        assertEquals("100 users shown of 100 loaded (@target has 150 followers)", text(R.id.header_text));
        assertEquals(View.VISIBLE, list.findViewById(R.id.load_button).getVisibility());

        list.findViewById(R.id.load_button).performClick();
        waitLoaded();
        assertEquals(150, listView().getCount());
        assertEquals(3149, firstId());
        assertEquals("150 users shown of 150 loaded (@target has 150 followers)", text(R.id.header_text));
        assertEquals(View.GONE, list.findViewById(R.id.load_button).getVisibility());
    }

    @Test
    public void listStartedAgainWithoutCustomerDataLoadsNothing() throws Exception {
        openList();
        App.getInstance().purgeData();
        // Customer data is purged before the restart. The 100 rows loaded earlier must stay, with
        // no reload and no clearing.
        controller.pause().stop().restart().start();
        assertEquals(100, listView().getCount());
    }

    @Test
    public void noResultMessageFollowsWhatTheFilterLeaves() throws Exception {
        // The key ends in customer id 1000. User 3000, the only fr follower, is not among the
        // first 100 loaded, so nothing passes the filter and the message shows.
        prefs().putBoolean("saved_filter_french_language1000", true).commit();
        openList();
        assertEquals(0, listView().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.userlist_message).getVisibility());
        assertEquals("No one to show among the 100 followers of @target loaded so far. Change the filter or load more.",
                text(R.id.userlist_message));

        list.findViewById(R.id.load_button).performClick();
        waitLoaded();
        assertEquals(3000, firstId()); // the French one
        assertEquals(View.GONE, list.findViewById(R.id.userlist_message).getVisibility());
    }

    @Test
    public void freeCustomerGetsTheAdLoaded() throws Exception {
        openList();
        AdView ad = (AdView) list.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getAdRequest());
    }

    @Test
    public void premiumCustomerSeesNoAd() throws Exception {
        // Granted before the list opens, so the customer is premium: the ad slot is gone and no
        // request was ever given to it.
        BillingHelper.grantPurchaseForTesting("follority_upgrade_1");
        openList();
        AdView ad = (AdView) list.findViewById(R.id.adView);
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(ad.getAdRequest());
    }
}
