/*
 * Main screen for a signed-in user. It shows the CustomerData held by App: profile picture, names,
 * verified badge, follower and following counts, changes since a checkpoint, and the follow ratio.
 * It takes a username to search and offers upgrade, tutorial, about and sign-out actions in the
 * ActionBar. Billing is set up only for free-version customers, and the billing helper and ad view
 * are released in onDestroy. Each onStart runs CheckCustomerTask with this activity, and onPause
 * saves the customer data. When App is not initialized, onCreate only redirects to
 * ReinitializeActivity.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.R;
import com.garreza.follority.StringDecoder;
import com.garreza.follority.billing.BillingHelper;
import com.garreza.follority.billing.BillingPurchase;
import com.garreza.follority.billing.OnQueryInventoryFinishedListener;
import com.garreza.follority.task.CheckCustomerTask;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.twitter.sdk.android.Twitter;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Every use below checks for null, since onCreate sets it to null and onDestroy clears it
     * again.
     */
    AdView adView;
    // Google
    BillingHelper billingHelper;
    OnQueryInventoryFinishedListener inventoryListener = new InventoryListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getInstance().isInitialized()) {
            // restart
            Intent i = new Intent(this, ReinitializeActivity.class);
            startActivity(i);
            this.finish();
        } else {
            // Both fields start null, which keeps the null checks in onPause, onResume and
            // onDestroy valid if billing or ads are never set up.
            this.billingHelper = null;
            this.adView = null;

            setContentView(R.layout.activity_main);

            initUserInterface();

            // init billing
            initBilling();
        }
    }

    private void initUserInterface() {

        CustomerData customer = App.getInstance().getCustomerData();
        // A missing customer is logged to Crashlytics and analytics, but the search field and
        // button below are still wired.
        if (customer == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "MainActivity.initializeUserInterface", "CustomerData is null");
            App.getInstance().trackEvent("Error", "MainActivity.initializeUserInterface", "Error: CustomerData is null");
        } else {
            // Premium customers get the premium app name as the ActionBar title, while free
            // customers keep the default title.
            if (!customer.isFreeVersion()) {
                android.support.v7.app.ActionBar acb = getSupportActionBar();
                if (acb != null) {
                    acb.setTitle(getString(R.string.app_premium_name));
                }
            }

            // fill in
            ImageView imgView = (ImageView) findViewById(R.id.customer_image);
            Picasso.with(this)
                    .load(customer.getProfileImageUrl())
                    .placeholder(R.drawable.empty_profile_image)
                    .into(imgView);

            // set name
            TextView customerName = (TextView) findViewById(R.id.customer_name);
            customerName.setText(customer.getName());

            // set screen name
            TextView cusScreenName = (TextView) findViewById(R.id.customer_screen_name);
            // Prefixes the screen name with @, so the screen name example is shown as @example.
            cusScreenName.setText("@" + customer.getScreenName());
            // set verified flag
            ImageView cusVerified = (ImageView) findViewById(R.id.customer_verified_flag);
            // GONE rather than INVISIBLE, so the badge takes no space for unverified accounts.
            if (!customer.isVerified()) {
                cusVerified.setVisibility(View.GONE);
            } else {
                cusVerified.setVisibility(View.VISIBLE);
            }
            // number of followers/followings
            showCustomerStats();
        }

        TextView emptyText = (TextView) findViewById(R.id.username_empty_textview);
        final EditText usernameEditText = (EditText) findViewById(R.id.username_input);
        // Tints the text field's background with the primary color. SRC_ATOP keeps the drawable's
        // shape and paints the color over it.
        usernameEditText.getBackground().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        usernameEditText.setOnKeyListener(new SearchKeyListener(this, usernameEditText, emptyText));

        Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new ShowUserClickListener(this, emptyText));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including returns from other screens, so the customer check
        // repeats each time this screen becomes visible.
        new CheckCustomerTask(this).execute();
    }

    public void clearUsername() {
        EditText mainusername = (EditText) findViewById(R.id.username_input);
        mainusername.setText("");
    }

    public void openUserList() {
        Intent sendIntent = new Intent(getApplicationContext(), UserListActivity.class);
        startActivity(sendIntent);
    }

    /**
     * Reads the customer from App without a null check, so callers must make sure App holds
     * customer data. initUserInterface calls this only in its non-null branch.
     */
    public void showCustomerStats() {
        CustomerData customer = App.getInstance().getCustomerData();
        TextView nf = (TextView) findViewById(R.id.customer_nb_followers);
        nf.setText(String.valueOf(customer.getFollowersCount()));
        TextView nfg = (TextView) findViewById(R.id.customer_nb_followings);
        nfg.setText(String.valueOf(customer.getFollowingsCount()));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(customer.getCheckpointTime());
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added: a checkpoint in March gives MONTH 2 and is
        // shown as 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // follower/following changes since the checkpoint
        TextView fsclab = (TextView) findViewById(R.id.customer_nb_followers_since_checkpoint);
        TextView fgsclab = (TextView) findViewById(R.id.customer_nb_followings_since_checkpoint);

        // The format string receives the change count, then month, day and year. The result is
        // parsed as HTML, so markup in the string resource is rendered.
        fsclab.setText(Html.fromHtml(String.format(getString(R.string.nb_followers_since_checkpoint),
                customer.getFollowersSinceCheckpoint(),
                month, day, year)));
        fgsclab.setText(Html.fromHtml(String.format(getString(R.string.nb_followings_since_checkpoint),
                customer.getFollowingsSinceCheckpoint(),
                month, day, year)));
        // follow ratio
        TextView rtrv = (TextView) findViewById(R.id.customer_followers_followings_ratio);
        // #.## prints at most two decimals and drops trailing zeros, so a ratio of 1.2345 shows as
        // 1.23 and a ratio of 2.0 shows as 2.
        DecimalFormat df = new DecimalFormat("#.##");
        rtrv.setText(df.format(customer.getFollowersFollowingsRatio()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so every handled case returns true. Only the default case asks the
        // superclass.
        boolean bResu = true;
        switch (item.getItemId()) {
            case R.id.action_upgrade:
                // open upgrade activity
                Intent upgradeIntent = new Intent(this, UpgradeActivity.class);
                // UpgradeActivity and TutorialActivity both read this extra from their intent
                // extras in onCreate.
                upgradeIntent.putExtra("is_from_main_activity", true);
                startActivity(upgradeIntent);

                App.getInstance().trackEvent("Action", "Click ActionBar", "Click: upgrade");
                break;

            case R.id.action_tutorial:
                Intent tutorialIntent = new Intent(this, TutorialActivity.class);
                tutorialIntent.putExtra("is_from_main_activity", true);
                startActivity(tutorialIntent);
                break;

            case R.id.action_signout:
                // cookie manager
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                // logout
                Twitter.getSessionManager().clearActiveSession();
                Twitter.logOut();
                // purge
                App.getInstance().purgeData();

                App.getInstance().trackEvent("Action", "Click ActionBar", "Click: Sign out");

                Intent initIntent = new Intent(this, InitializeActivity.class);
                startActivity(initIntent);
                this.finish();

                break;

            case R.id.action_about:
                // display some text about the app
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);

                App.getInstance().trackEvent("Action", "Click ActionBar", "Click: about");
                break;

            default:
                bResu = super.onOptionsItemSelected(item);
                break;
        }
        return bResu;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Signing out drops the customer data before the screen pauses.
        if (App.getInstance().getCustomerData() != null)
        App.getInstance().getCustomerData().save(this);
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The billing helper and the ad view are released and nulled before super.onDestroy, so no
        // later code finds a stale reference through these fields.
        if (this.billingHelper != null) {
            this.billingHelper.dispose();
        }
        this.billingHelper = null;
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.adView = null;
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    // Google

    public void initBilling() {
        // Free customers only: premium users never start billing setup, so billingHelper stays
        // null for them. The setup listener is given this activity.
        if (App.getInstance().getCustomerData().isFreeVersion()) {
            this.billingHelper = new BillingHelper(this, StringDecoder.decodeThird());
            this.billingHelper.setDebugLogging(false);
            this.billingHelper.startSetup(new BillingSetupListener(this));
        }
    }

    boolean handlePurchase(BillingPurchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }
}
