/*
 * Drives the upgrade screen through Robolectric, starting from a signed-in main screen, and checks
 * three outcomes of the billing stub: no purchase, a purchase granted after the screen opens, and
 * one granted before sign-in. Both consent checkboxes must be ticked before the upgrade button is
 * enabled, so every purchase path runs tickBoth first. Only BillingHelper.grantPurchaseForTesting
 * can make a purchase answer paid. Premium state is read back from App's customer data and from
 * which views are visible.
 */
package com.garreza.follority.activity;

import android.view.View;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.AppTest;
import com.garreza.follority.R;
import com.garreza.follority.billing.BillingHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTest {

    private UpgradeActivity openUpgrade(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        // The menu action must flag the intent as coming from the main activity. Peeking leaves
        // the intent queued for next to use.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra("is_from_main_activity", false));
        return next(main, UpgradeActivity.class);
    }

    /**
     * Asserts the order rule: the button stays disabled with one box ticked and is enabled only
     * when both are ticked. It assumes both boxes start unticked, so a second call would untick
     * them.
     */
    private static void tickBoth(UpgradeActivity upgrade) {
        View button = upgrade.findViewById(R.id.upgrade_button);
        assertFalse(button.isEnabled());
        upgrade.findViewById(R.id.privacy_policy_agreement_checkbox).performClick();
        assertFalse(button.isEnabled());
        upgrade.findViewById(R.id.term_of_use_agreement_checkbox).performClick();
        assertTrue(button.isEnabled());
    }

    @Test
    public void consentEnablesButtonAndUnpaidPurchaseIsNotAvailable() throws Exception {
        // The stub lists a product's details only when this property gives its price, and the
        // button label then shows that price.
        System.setProperty("billing.price.follority_upgrade_1", "€2.99");
        UpgradeActivity upgrade = openUpgrade(next(signIn().get(), MainActivity.class));
        assertEquals("Upgrade €2.99", ((TextView) upgrade.findViewById(R.id.upgrade_button)).getText().toString());
        tickBoth(upgrade);
        // Unticking either box disables the button again, so the box is ticked back before the
        // click.
        upgrade.findViewById(R.id.privacy_policy_agreement_checkbox).performClick();
        assertFalse(upgrade.findViewById(R.id.upgrade_button).isEnabled());
        upgrade.findViewById(R.id.privacy_policy_agreement_checkbox).performClick();

        // With no grant, the stub's purchase flow answers user canceled. The test expects the
        // not-available dialog, a customer who is still free, and a button that is still visible.
        upgrade.findViewById(R.id.upgrade_button).performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(upgrade.getString(R.string.dialog_title_upgrade_not_available), title.getText().toString());
        assertTrue(App.getInstance().getCustomerData().isFreeVersion());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.upgrade_button).getVisibility());
    }

    @Test
    public void grantedPurchaseMakesTheCustomerPremium() throws Exception {
        UpgradeActivity upgrade = openUpgrade(next(signIn().get(), MainActivity.class));
        // Granted after the screen opened, so the paid answer comes from the purchase flow. The
        // screen then shows the done text and hides the commercial content.
        BillingHelper.grantPurchaseForTesting("follority_upgrade_1");
        tickBoth(upgrade);
        upgrade.findViewById(R.id.upgrade_button).performClick();
        assertFalse(App.getInstance().getCustomerData().isFreeVersion());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.upgrade_done_textview).getVisibility());
        assertEquals(View.GONE, upgrade.findViewById(R.id.upgrade_commercial_content_layout).getVisibility());
    }

    @Test
    public void purchaseInInventoryMakesMainPremiumAndUpgradeSaysAlreadyUpgraded() throws Exception {
        // Granted before sign-in, so the stub's inventory already holds the purchase and the
        // customer is premium from the start. The main title switches to the premium name, and the
        // upgrade screen says already upgraded instead of offering to buy.
        BillingHelper.grantPurchaseForTesting("follority_upgrade_1");
        MainActivity main = next(signIn().get(), MainActivity.class);
        assertFalse(App.getInstance().getCustomerData().isFreeVersion());
        assertEquals(main.getString(R.string.app_premium_name), main.getSupportActionBar().getTitle().toString());
        UpgradeActivity upgrade = openUpgrade(main);
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.already_upgraded_textview).getVisibility());
        assertEquals(View.GONE, upgrade.findViewById(R.id.upgrade_commercial_content_layout).getVisibility());
    }
}
