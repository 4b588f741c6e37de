/*
 * Skip button handler for the tutorial: it tracks the page index it was left on, then calls
 * finishTutorial on TutorialActivity before finishing that activity.
 */
package com.garreza.follority.activity;

import android.view.View;

import com.garreza.follority.App;

class SkipTutorialListener implements View.OnClickListener {

    final TutorialActivity activity;

    SkipTutorialListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        App.getInstance().trackEvent("Action", "Learn", "Tutorial: skip "
                + activity.pager.getCurrentItem());
        activity.finishTutorial();
        activity.finish();
    }

}
