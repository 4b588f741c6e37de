package com.garreza.follority.activity;

import android.widget.TextView;

import com.garreza.follority.ui.comparatorbar.ComparatorBar;
import com.garreza.follority.ui.comparatorbar.ComparatorBarListener;

class PopularityBarListener implements ComparatorBarListener {
	private final FilterActivity activity;
	private final TextView textView;

	PopularityBarListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onValuesChanged(ComparatorBar bar, int bottom, int top) {
		this.activity.settings.setMinPopularityIndex(bottom);
		this.activity.settings.setMaxPopularityIndex(top);
		this.textView.setText(this.activity.settings.describePopularity(activity));
	}
}
