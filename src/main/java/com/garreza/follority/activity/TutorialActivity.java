/*
 * Runs a three-page tutorial in a ViewPager, with Skip and Next buttons and a page-change listener
 * that all receive this activity. The is_from_main_activity extra decides where the tutorial
 * leads: when opened from MainActivity, finishTutorial starts nothing; otherwise it launches the
 * manifest parent with its back stack. Back steps to the previous page and leaves only from the
 * first one.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.tutorial.TutorialPage1Fragment;
import com.garreza.follority.tutorial.TutorialPage2Fragment;
import com.garreza.follority.tutorial.TutorialPage3Fragment;
import com.garreza.follority.tutorial.TutorialPagerAdapter;

import java.util.List;
import java.util.Vector;

public class TutorialActivity extends FragmentActivity {

    ViewPager pager;
    private PagerAdapter pagerAdapter;

    // buttons
    Button nextButton;
    Button skipButton;

    private boolean fromMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getInstance().isInitialized()) {
            // restart
            Intent i = new Intent(this, ReinitializeActivity.class);
            startActivity(i);
            this.finish();
        } else {

            // getExtras() is read without a null check, so every caller must supply this extra.
            // MainActivity passes true.
            fromMainActivity = getIntent().getExtras().getBoolean("is_from_main_activity");

            setContentView(R.layout.activity_tutorial);
            setupPages();
        }
    }

    private void setupPages() {

        // pages
        List<Fragment> lfrag = new Vector<>();
        // The order of this list is the page order, and onBackPressed relies on index 0 being the
        // first page.
        lfrag.add(Fragment.instantiate(this, TutorialPage1Fragment.class.getName()));
        lfrag.add(Fragment.instantiate(this, TutorialPage2Fragment.class.getName()));
        lfrag.add(Fragment.instantiate(this, TutorialPage3Fragment.class.getName()));

        this.pagerAdapter = new TutorialPagerAdapter(this.getSupportFragmentManager(), lfrag);

        this.pager = (ViewPager) findViewById(R.id.tutorial_viewpager);
        this.pager.setAdapter(this.pagerAdapter);

        skipButton = (Button) findViewById(R.id.skip_tutorial_button);
        skipButton.setOnClickListener(new SkipTutorialListener(this));

        nextButton = (Button) findViewById(R.id.next_tutorial_button);
        nextButton.setOnClickListener(new NextPageListener(this));

        this.pager.addOnPageChangeListener(new TutorialPageChangeListener(this));

    }

    final void finishTutorial() {
        if (!this.fromMainActivity) {
            // go to the parent activity declared in the manifest
            Intent parIntent = NavUtils.getParentActivityIntent(this);
            if (parIntent != null) {
                // Starts the parent together with its declared ancestors, so Back from there
                // follows the manifest hierarchy. Nothing starts if no parent is declared.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(parIntent)
                        .startActivities();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // get current page
        if (this.pager.getCurrentItem() == 0) {
            // On the first page, finishTutorial runs before super.onBackPressed finishes this
            // activity, so the parent is launched first when needed.
            finishTutorial();
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
            // With three pages, stepping back always lands on page 0 or 1 and never on the last
            // page, so Next is shown again and Skip gets its normal label.
            this.nextButton.setVisibility(View.VISIBLE);
            this.skipButton.setText(this.getString(R.string.skip_tutorial_button));

            // Logs the page just moved to: backing up from index 2 records previous page 1.
            App.getInstance().trackEvent("Action", "Learn", "Tutorial: previous page " + this.pager.getCurrentItem());
        }
    }
}
