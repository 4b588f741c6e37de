/*
 * Keeps the filter's account age range in step with the range bar and refreshes the summary text
 * on each move.
 */
package com.garreza.follority.activity;

import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;

class AccountAgeBarListener implements RangeBar.OnRangeBarChangeListener {
	private final FilterActivity activity;
	private final TextView textView;

	AccountAgeBarListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onIndexChangeListener(RangeBar bar, int value1, int value2) {
		// Both ends are stored before describeAccountAge runs, so the text reflects the new pair
		// of indices.
		this.activity.settings.setMinAccountAgeIndex(value1);
		this.activity.settings.setMaxAccountAgeIndex(value2);
		this.textView.setText(this.activity.settings.describeAccountAge(activity));
	}
}
