/*
 * Lets the user edit the FilterSettings object obtained from the App singleton through three
 * RangeBar pairs (popularity, activity, account age) and twelve language toggles. setupFilters
 * seeds each control and its summary label from the settings, then attaches a listener that is
 * given this activity and the label for that section. The settings object is the state all those
 * listeners share. onPause writes it to preferences, so edits persist whenever the screen is left.
 * When the app is not initialized, onCreate redirects to ReinitializeActivity instead.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garreza.follority.App;
import com.garreza.follority.FilterSettings;
import com.garreza.follority.R;
import com.edmodo.rangebar.RangeBar;

public class FilterActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Set only in the initialized branch of onCreate, so it stays null when this screen was
     * redirected to ReinitializeActivity.
     */
    FilterSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getInstance().isInitialized()) {
            Intent i = new Intent(this, ReinitializeActivity.class);
            startActivity(i);
            this.finish();
        } else {

            setContentView(R.layout.activity_filter);
            android.support.v7.app.ActionBar acb = getSupportActionBar();
            if (acb != null) {
                acb.setDisplayHomeAsUpEnabled(true);
            }

            // Must be assigned before setupFilters, which reads it for every control.
            settings = App.getInstance().getFilterSettings();
            setupFilters();
        }
    }

    private void setupFilters() {

        // popularity
        TextView fromtotext = (TextView) findViewById(R.id.filter_popularity_value);
        RangeBar rbPop = (RangeBar) findViewById(R.id.filter_popularity_comparatorbar);
        // Each range section keeps the same order: label text, then thumb positions, then
        // listener. Positioning the thumbs before attaching the listener means the listener only
        // reacts to changes made after setup.
        fromtotext.setText(settings.describePopularity(this));
        // Thumb indices come from the stored minimum and maximum, so a saved range reopens where
        // it was left.
        rbPop.setThumbIndices(
                settings.getMinPopularityIndex(),
                settings.getMaxPopularityIndex());
        PopularityBarListener poprbl = new PopularityBarListener(this, fromtotext);
        rbPop.setOnRangeBarChangeListener(poprbl);

        // activity
        TextView actFromToText = (TextView) findViewById(R.id.filter_activity_value);
        RangeBar rbAct = (RangeBar) findViewById(R.id.filter_activity_comparatorbar);
        actFromToText.setText(settings.describeActivity(this));
        rbAct.setThumbIndices(
                settings.getMinActivityIndex(),
                settings.getMaxActivityIndex());
        ActivityBarListener actrbl = new ActivityBarListener(this, actFromToText);
        rbAct.setOnRangeBarChangeListener(actrbl);

        // account age
        TextView accFromToText = (TextView) findViewById(R.id.filter_account_age_value);
        RangeBar rbAcc = (RangeBar) findViewById(R.id.filter_account_age_comparatorbar);
        accFromToText.setText(settings.describeAccountAge(this));
        rbAcc.setThumbIndices(
                settings.getMinAccountAgeIndex(),
                settings.getMaxAccountAgeIndex());
        AccountAgeBarListener ageRbl = new AccountAgeBarListener(this, accFromToText);
        rbAcc.setOnRangeBarChangeListener(ageRbl);

        // language
        TextView lvalue = (TextView) findViewById(R.id.filter_language_value);
        // The label gets text here only when no language is filtered. Otherwise it keeps the text
        // from the layout.
        if (!settings.hasLanguageFilter()) {
            lvalue.setText(getString(R.string.filter_no_filter));
        }
        ToggleButton ben = (ToggleButton) findViewById(R.id.filter_language_english);
        // setChecked runs before the listener is attached, so restoring the saved state fires no
        // OnCheckedChangeListener. All twelve toggles share the same label, lvalue.
        ben.setChecked(settings.isEnglishSelected());
        ben.setOnCheckedChangeListener(new EnglishToggleListener(this, lvalue));
        ToggleButton bfr = (ToggleButton) findViewById(R.id.filter_language_french);
        bfr.setChecked(settings.isFrenchSelected());
        bfr.setOnCheckedChangeListener(new FrenchToggleListener(this, lvalue));
        ToggleButton bja = (ToggleButton) findViewById(R.id.filter_language_japanese);
        bja.setChecked(settings.isJapaneseSelected());
        bja.setOnCheckedChangeListener(new JapaneseToggleListener(this, lvalue));
        ToggleButton bpo = (ToggleButton) findViewById(R.id.filter_language_portuguese);
        bpo.setChecked(settings.isPortugueseSelected());
        bpo.setOnCheckedChangeListener(new PortugueseToggleListener(this, lvalue));
        ToggleButton bar = (ToggleButton) findViewById(R.id.filter_language_arabic);
        bar.setChecked(settings.isArabicSelected());
        bar.setOnCheckedChangeListener(new ArabicToggleListener(this, lvalue));
        ToggleButton btu = (ToggleButton) findViewById(R.id.filter_language_turkish);
        btu.setChecked(settings.isTurkishSelected());
        btu.setOnCheckedChangeListener(new TurkishToggleListener(this, lvalue));
        ToggleButton bko = (ToggleButton) findViewById(R.id.filter_language_korean);
        bko.setChecked(settings.isKoreanSelected());
        bko.setOnCheckedChangeListener(new KoreanToggleListener(this, lvalue));
        ToggleButton bru = (ToggleButton) findViewById(R.id.filter_language_russian);
        bru.setChecked(settings.isRussianSelected());
        bru.setOnCheckedChangeListener(new RussianToggleListener(this, lvalue));
        ToggleButton bsp = (ToggleButton) findViewById(R.id.filter_language_spanish);
        bsp.setChecked(settings.isSpanishSelected());
        bsp.setOnCheckedChangeListener(new SpanishToggleListener(this, lvalue));
        ToggleButton bge = (ToggleButton) findViewById(R.id.filter_language_german);
        bge.setChecked(settings.isGermanSelected());
        bge.setOnCheckedChangeListener(new GermanToggleListener(this, lvalue));
        ToggleButton bit = (ToggleButton) findViewById(R.id.filter_language_italian);
        bit.setChecked(settings.isItalianSelected());
        bit.setOnCheckedChangeListener(new ItalianToggleListener(this, lvalue));
        ToggleButton bfi = (ToggleButton) findViewById(R.id.filter_language_finnish);
        bfi.setChecked(settings.isFinnishSelected());
        bfi.setOnCheckedChangeListener(new FinnishToggleListener(this, lvalue));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause stores the edits each time the screen leaves the foreground, not only
        // when it is destroyed.
        settings.saveToPreferences(this);
    }
}
