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
        // Index 2 is treated as the last page: skip disappears and next becomes the finish button.
        if (activity.pager.getCurrentItem() == 2) {
            activity.skipButton.setVisibility(View.GONE);
            activity.nextButton.setText(
                    activity.getString(R.string.finish_tutorial_button));
        }
        App.getInstance().trackEvent("Action", "Learn", "Tutorial: next page "
                + activity.pager.getCurrentItem());
    }
}
