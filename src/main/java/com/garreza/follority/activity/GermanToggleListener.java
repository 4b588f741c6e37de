/*
 * Ties the German language switch on the filter screen to the filter settings that FilterActivity
 * holds in its settings field.
 */
package com.garreza.follority.activity;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.garreza.follority.R;

/**
 * Enabling this filter clears the summary. Disabling it shows the no-filter text only when no other
 * filter is left on; otherwise the text is untouched.
 */
class GermanToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final FilterActivity activity;
	private final TextView textView;

	GermanToggleListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.activity.settings.setGermanSelected(true);
			this.textView.setText("");
		} else {
			// The flag is cleared before hasLanguageFilter is asked, so the check already sees
			// German as off; unchecking the last selected language therefore brings back the
			// no-filter text.
			this.activity.settings.setGermanSelected(false);
			if (!this.activity.settings.hasLanguageFilter()) {
				this.textView.setText(this.activity
						.getString(R.string.filter_no_filter));
			}
		}
	}
}
