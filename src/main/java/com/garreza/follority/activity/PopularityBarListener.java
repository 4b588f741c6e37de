/*
 * Keeps the filter's popularity range in step with the range bar and refreshes the summary text on
 * each move.
 */
package com.garreza.follority.activity;

import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;

class PopularityBarListener implements RangeBar.OnRangeBarChangeListener {
	private final FilterActivity activity;
	private final TextView textView;

	PopularityBarListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onIndexChangeListener(RangeBar bar, int bottom, int top) {
		// Both ends are stored before describePopularity runs, so the text reflects the new pair
		// of indices.
		this.activity.settings.setMinPopularityIndex(bottom);
		this.activity.settings.setMaxPopularityIndex(top);
		this.textView.setText(this.activity.settings.describePopularity(activity));
	}
}
