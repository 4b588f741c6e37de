/*
 * Sells the premium version. The upgrade button shows the price from App and is enabled only when
 * both the privacy policy and terms of use checkboxes are ticked, which is tracked in
 * privacyAgreed and termsAgreed. Billing is started in onCreate before the views are set up.
 * Activity results go to BillingHelper, and the helper is disposed in onDestroy. Premium customers
 * see an already-upgraded message instead of the offer. The screen needs the is_from_main_activity
 * extra and redirects to ReinitializeActivity when App is not initialized.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.StringDecoder;
import com.garreza.follority.billing.BillingHelper;
import com.garreza.follority.billing.BillingPurchase;
import com.garreza.follority.billing.BillingPurchaseCallback;

public class UpgradeActivity extends android.support.v7.app.AppCompatActivity {

    BillingPurchaseCallback purchaseObserver = new PurchaseFinishedListener(this);
    // Google
    BillingHelper billingHelper;
    private boolean fromMainActivity;
    /**
     * These flags mirror the two checkboxes. The check listeners are given this activity and the
     * upgrade button, and both flags must be true to enable the button.
     */
    boolean termsAgreed;
    boolean privacyAgreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getInstance().isInitialized()) {
            // restart
            Intent i = new Intent(this, ReinitializeActivity.class);
            startActivity(i);
            this.finish();
        } else {

            fromMainActivity = getIntent().getExtras().getBoolean("is_from_main_activity");

            // Both flags start false, so on a fresh start the button stays disabled until both
            // boxes are ticked.
            privacyAgreed = false;
            termsAgreed = false;

            setContentView(R.layout.activity_upgrade);

            // init billing
            initBilling();
            // setup views
            setupViews();

        }

    }

    private void setupViews() {
        // enable the ActionBar home button
        android.support.v7.app.ActionBar acb = getSupportActionBar();
        if (acb != null) {
            acb.setDisplayHomeAsUpEnabled(true);
        }

        // enable upgrade button if the two conditions are enabled
        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setEnabled(this.privacyAgreed && this.termsAgreed);
        // The price from App fills the placeholder in the upgrade_button string.
        upgradeButton.setText(String.format(this.getString(R.string.upgrade_button), App.getInstance().getUpgradePrice()));

        // invert layout if customer is premium
        if (!App.getInstance().getCustomerData().isFreeVersion()) {
            LinearLayout upl = (LinearLayout) findViewById(R.id.upgrade_commercial_content_layout);
            upl.setVisibility(View.GONE);

            TextView already = (TextView) findViewById(R.id.upgrade_done_textview);
            already.setVisibility(View.GONE);

            already = (TextView) findViewById(R.id.already_upgraded_textview);
            already.setVisibility(View.VISIBLE);
        } else {
            upgradeButton.setOnClickListener(new UpgradeButtonListener(this, upgradeButton));
        }

        CheckBox privacyCheckBox = (CheckBox) findViewById(R.id.privacy_policy_agreement_checkbox);
        privacyCheckBox.setOnClickListener(new PrivacyPolicyCheckListener(this, privacyCheckBox, upgradeButton));

        TextView privacyPolicyLink = (TextView) findViewById(R.id.privacy_policy_link_text);
        privacyPolicyLink.setText(Html.fromHtml(getString(R.string.upgrade_privacy_policy_link)));
        // LinkMovementMethod makes the links in the HTML-parsed text respond to taps rather than
        // only render.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox termsOfUseCheckBox = (CheckBox) findViewById(R.id.term_of_use_agreement_checkbox);
        termsOfUseCheckBox.setOnClickListener(new TermsOfUseCheckListener(this, termsOfUseCheckBox, upgradeButton));

        TextView termsOfUseLink = (TextView) findViewById(R.id.term_of_use_link_text);
        termsOfUseLink.setText(Html.fromHtml(getString(R.string.upgrade_terms_of_use_link)));
        termsOfUseLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // super restores the checked state of the boxes, but onCreate has already reset both flags
        // to false. The flags and the button's enabled state are therefore rebuilt from the
        // restored boxes, so a recreated screen does not show ticked boxes next to a disabled
        // button.
        super.onRestoreInstanceState(savedInstanceState);
        CheckBox privacyCheckBox = (CheckBox) findViewById(R.id.privacy_policy_agreement_checkbox);
        CheckBox termsOfUseCheckBox = (CheckBox) findViewById(R.id.term_of_use_agreement_checkbox);
        this.privacyAgreed = privacyCheckBox.isChecked();
        this.termsAgreed = termsOfUseCheckBox.isChecked();

        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setEnabled(this.privacyAgreed && this.termsAgreed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResu = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bResu = true;
                break;
            default:
                bResu = super.onOptionsItemSelected(item);
                break;
        }
        return bResu;
    }

    // Google

    private void initBilling() {

        // Unlike MainActivity.initBilling, this runs for premium customers too.
        // UpgradeBillingSetupListener is given this activity.
        billingHelper = new BillingHelper(this, StringDecoder.decodeThird());
        billingHelper.setDebugLogging(false);

        billingHelper.startSetup(new UpgradeBillingSetupListener(this));
    }

    // Handle the purchase

    boolean handlePurchase(BillingPurchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because billingHelper is never created when onCreate redirected to
        // ReinitializeActivity.
        if (billingHelper != null) {
            this.billingHelper.dispose();
            this.billingHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            // Only results the helper does not claim (a false return) reach the superclass. When
            // there is no helper, nothing is forwarded.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
