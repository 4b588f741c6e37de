/*
 * Ties the Spanish switch on the filter screen to FilterActivity's settings: checking it sets the
 * flag and clears the summary text.
 */
package com.garreza.follority.activity;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.garreza.follority.R;

class SpanishToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final FilterActivity activity;
	private final TextView textView;

	SpanishToggleListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.activity.settings.setSpanishSelected(true);
			this.textView.setText("");
		} else {
			// The flag is cleared before hasLanguageFilter is asked, so the no-filter text appears
			// only when no other language is still selected.
			this.activity.settings.setSpanishSelected(false);
			if (!this.activity.settings.hasLanguageFilter()) {
				this.textView.setText(this.activity
						.getString(R.string.filter_no_filter));
			}
		}
	}
}
