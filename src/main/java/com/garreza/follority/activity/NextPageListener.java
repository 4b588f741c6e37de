package com.garreza.follority.activity;

import android.view.View;

import com.garreza.follority.App;
import com.garreza.follority.R;

class NextPageListener implements View.OnClickListener {

    final TutorialActivity activity;

    NextPageListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Advances one page. The check below reads the index after the move, so 2 means the third
        // page was just reached.
        activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
        // Index 2 is treated as the last page: next disappears and skip becomes the finish button,
        // as TutorialPageChangeListener and onBackPressed have it.
        if (activity.pager.getCurrentItem() == 2) {
            activity.nextButton.setVisibility(View.GONE);
            activity.skipButton.setText(
                    activity.getString(R.string.finish_tutorial_button));
        }
        App.getInstance().trackEvent("Action", "Learn", "Tutorial: next page "
                + activity.pager.getCurrentItem());
    }
}
