/*
 * Updates the tutorial buttons on every scroll callback. On item index 2 the next button is hidden
 * and the skip button gets the finish text; on any other item both buttons are restored.
 */
package com.garreza.follority.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garreza.follority.R;

class TutorialPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final TutorialActivity activity;

	TutorialPageChangeListener(TutorialActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The third page is the last one of the tutorial
		if (this.activity.pager.getCurrentItem() == 2) {
			this.activity.nextButton.setVisibility(View.GONE);
			this.activity.skipButton.setText(this.activity
					.getString(R.string.finish_tutorial_button));
		} else {
			this.activity.nextButton.setVisibility(View.VISIBLE);
			this.activity.skipButton.setText(this.activity
					.getString(R.string.skip_tutorial_button));
		}
	}

}
