package com.garreza.follority.activity;

import android.widget.TextView;

import com.garreza.follority.ui.comparatorbar.ComparatorBar;
import com.garreza.follority.ui.comparatorbar.ComparatorBarListener;

class ActivityBarListener implements ComparatorBarListener {
	private final FilterActivity activity;
	private final TextView textView;

	ActivityBarListener(FilterActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onValuesChanged(ComparatorBar bar, int value1, int value2) {
		this.activity.settings.setMinActivityIndex(value1);
		this.activity.settings.setMaxActivityIndex(value2);
		this.textView.setText(this.activity.settings.describeActivity(activity));
	}
}
