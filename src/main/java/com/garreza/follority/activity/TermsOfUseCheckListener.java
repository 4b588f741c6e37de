/*
 * Backs the terms checkbox on the upgrade screen; this listener and PrivacyPolicyCheckListener
 * write separate flags on the same UpgradeActivity, and each recomputes the button from both.
 */
package com.garreza.follority.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Mirrors the terms checkbox into termsAgreed. The button is enabled only while both termsAgreed
 * and privacyAgreed are true.
 */
class TermsOfUseCheckListener implements View.OnClickListener {
	private final UpgradeActivity activity;
	private final CheckBox checkBox;
	private final Button button;

	TermsOfUseCheckListener(UpgradeActivity activity, CheckBox checkBox,
			Button button) {
		super();
		this.activity = activity;
		this.checkBox = checkBox;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// isChecked is read in onClick, after the checkbox has already toggled, so it gives the
		// new state.
		this.activity.termsAgreed = this.checkBox.isChecked();
		this.button.setEnabled(this.activity.privacyAgreed
				&& this.activity.termsAgreed);
	}
}
