/*
 * Holds a user-list filter as min/max index pairs into three resource arrays (follower counts,
 * tweets per day, account age in days) plus twelve language flags, and uses it to decide whether a
 * UserInfo is hidden. loadValues must run first: it fills the arrays that the range setters,
 * describe methods, loadFromPreferences and excludes all read, and it opens every range to full.
 * The state is saved per customer id in the default SharedPreferences and restored with a range
 * check. The describe methods build short labels that saveToPreferences also sends as tracking
 * events.
 */
package com.garreza.follority;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.garreza.follority.userlist.UserInfo;

/**
 * A new instance has null arrays and zero indices until loadValues is called.
 */
public class FilterSettings {

	/**
	 * These are indices, not counts. Each min/max pair selects entries of the matching array, and
	 * the pair 0 and length-1 means no restriction on that axis.
	 */
	private int minPopularityIndex;
	private int maxPopularityIndex;

	private int minActivityIndex;
	private int maxActivityIndex;

	private int minAccountAgeIndex;
	private int maxAccountAgeIndex;
	
	/**
	 * The language flags all start false, and while none is set, excludes applies no language
	 * test.
	 */
	private boolean englishSelected;
	private boolean frenchSelected;
	private boolean japaneseSelected;
	private boolean koreanSelected;
	private boolean arabicSelected;
	private boolean turkishSelected;
	private boolean portugueseSelected;
	private boolean russianSelected;
	private boolean italianSelected;
	private boolean spanishSelected;
	private boolean germanSelected;
	private boolean finnishSelected;
	
	/**
	 * Filled by loadValues from integer array resources and null until then.
	 */
	private int[] popularityValues;
	/**
	 * Stored as doubles because the integer resource holds hundredths, as shown in loadValues.
	 */
	private double[] activityThresholds;
	private int[] accountAgeValues;
		
	/**
	 * Leaves everything unset, so callers must call loadValues before using the range setters,
	 * describe methods, loadFromPreferences or excludes.
	 */
	public FilterSettings() {
		
	}

	/**
	 * Reads the three threshold arrays and resets every range to its full extent, so calling it
	 * again discards any ranges already set. The language flags are left unchanged.
	 */
	public void loadValues(Context context) {
		Resources res = context.getResources();
		popularityValues = res.getIntArray(R.array.filter_popularity_values);
		int[] ativ = res.getIntArray(R.array.filter_activity_thresholds);
		accountAgeValues = res.getIntArray(R.array.filter_account_age_values);
				
		// For example, a resource entry of 150 becomes 1.5 tweets per day.
		activityThresholds = new double[ativ.length];
		for (int i=0; i<ativ.length; i++) {
			activityThresholds[i] = ativ[i]/100d;
		}
		
		minPopularityIndex = 0;
		maxPopularityIndex = popularityValues.length-1;
		
		minActivityIndex = 0;
		maxActivityIndex = activityThresholds.length-1;
		
		minAccountAgeIndex = 0;
		maxAccountAgeIndex = accountAgeValues.length-1;
	}
	
	/**
	 * Clamps the index into 0..length-1, so -1 becomes 0 and 99 becomes the last index. It is not
	 * compared with the max index; that check happens only in loadFromPreferences.
	 */
	public void setMinPopularityIndex(int minIndex) {
		this.minPopularityIndex = minIndex;
		if (minPopularityIndex < 0) {
			minPopularityIndex = 0;
		} else if (minPopularityIndex > popularityValues.length-1) {
			minPopularityIndex = popularityValues.length-1;
		}
	}

	/**
	 * Clamps the same way as the min setter and is likewise not compared with the other bound.
	 */
	public void setMaxPopularityIndex(int maxIndex) {
		this.maxPopularityIndex = maxIndex;
		if (maxPopularityIndex < 0) {
			maxPopularityIndex = 0;
		} else if (maxPopularityIndex > popularityValues.length-1) {
			maxPopularityIndex = popularityValues.length-1;
		}
	}

	public int getMinPopularityIndex() {
		return minPopularityIndex;
	}

	public int getMaxPopularityIndex() {
		return maxPopularityIndex;
	}

	/**
	 * A raised minimum takes precedence over a lowered maximum, so only one bound ever appears in
	 * the label. For example, min 2 with max 3 on a longer array gives "> " plus literal 2. Only
	 * the full range gives the no-filter text.
	 */
	public String describePopularity(Context context) {
		
		// Indexed at the same positions as popularityValues, so the two resource arrays have to
		// line up entry for entry.
		String[] values = context.getResources().getStringArray(R.array.filter_popularity_literal_values);
		String desc = "";
		
		if (minPopularityIndex > 0) {
			desc = "> " + values[minPopularityIndex]; 
		} else if (maxPopularityIndex < popularityValues.length-1) {
			desc = "< " + values[maxPopularityIndex];
		} else {
			desc = App.getInstance().getString(R.string.filter_no_filter);
		}
		
		return desc;
	}

	/**
	 * Activity indices are clamped against activityThresholds, and min and max are set
	 * independently.
	 */
	public void setMinActivityIndex(int minIndex) {
		this.minActivityIndex = minIndex;
		if (minActivityIndex < 0) {
			minActivityIndex = 0;
		} else if (minActivityIndex > activityThresholds.length-1) {
			minActivityIndex = activityThresholds.length-1;
		}
	}

	public void setMaxActivityIndex(int maxIndex) {
		this.maxActivityIndex = maxIndex;
		if (maxActivityIndex < 0) {
			maxActivityIndex = 0;
		} else if (maxActivityIndex > activityThresholds.length-1) {
			maxActivityIndex = activityThresholds.length-1;
		}
	}

	public int getMinActivityIndex() {
		return minActivityIndex;
	}

	public int getMaxActivityIndex() {
		return maxActivityIndex;
	}

	/**
	 * Follows the same precedence as describePopularity, reading the activity literals at the
	 * activity indices.
	 */
	public String describeActivity(Context context) {
		
		String[] values = context.getResources().getStringArray(R.array.filter_activity_literal_values);
		String desc = "";
		
		if (minActivityIndex > 0) {
			desc = "> " + values[minActivityIndex];
		} else if (maxActivityIndex < activityThresholds.length-1) {
			desc = "< " + values[maxActivityIndex];
		} else {
			desc = App.getInstance().getString(R.string.filter_no_filter);
		}
		
		return desc;
	}

	/**
	 * Account age indices are clamped against accountAgeValues, and min and max are set
	 * independently.
	 */
	public void setMinAccountAgeIndex(int minIndex) {
		this.minAccountAgeIndex = minIndex;
		if (minAccountAgeIndex < 0) {
			minAccountAgeIndex = 0;
		} else if (minAccountAgeIndex > accountAgeValues.length-1) {
			minAccountAgeIndex = accountAgeValues.length-1;
		}
	}

	public void setMaxAccountAgeIndex(int maxIndex) {
		this.maxAccountAgeIndex = maxIndex;
		if (maxAccountAgeIndex < 0) {
			maxAccountAgeIndex = 0;
		} else if (maxAccountAgeIndex > accountAgeValues.length-1) {
			maxAccountAgeIndex = accountAgeValues.length-1;
		}
	}

	public int getMinAccountAgeIndex() {
		return minAccountAgeIndex;
	}

	public int getMaxAccountAgeIndex() {
		return maxAccountAgeIndex;
	}

	/**
	 * Follows the same precedence as describePopularity, reading the account age literals.
	 */
	public String describeAccountAge(Context context) {
		
		String[] values = context.getResources().getStringArray(R.array.filter_account_age_literal_values);
		String desc = "";
		
		if (minAccountAgeIndex > 0) {
			desc = "> " + values[minAccountAgeIndex];
		} else if (maxAccountAgeIndex < accountAgeValues.length-1) {
			desc = "< " + values[maxAccountAgeIndex];
		} else {
			desc = App.getInstance().getString(R.string.filter_no_filter);
		}
		
		return desc;
	}

	/**
	 * Each language setter only records the choice; hasLanguageFilter and excludes read the flags
	 * later.
	 */
	public void setEnglishSelected(boolean selected) {
		englishSelected = selected;
	}

	public boolean isEnglishSelected() {
		return englishSelected;
	}

	public void setFrenchSelected(boolean selected) {
		frenchSelected = selected;
	}

	public boolean isFrenchSelected() {
		return frenchSelected;
	}

	public void setJapaneseSelected(boolean selected) {
		japaneseSelected = selected;
	}

	public boolean isJapaneseSelected() {
		return japaneseSelected;
	}
	
	public void setKoreanSelected(boolean selected) {
		koreanSelected = selected;
	}

	public boolean isKoreanSelected() {
		return koreanSelected;
	}
	
	public void setArabicSelected(boolean selected) {
		arabicSelected = selected;
	}

	public boolean isArabicSelected() {
		return arabicSelected;
	}
	
	public void setPortugueseSelected(boolean selected) {
		portugueseSelected = selected;
	}

	public boolean isPortugueseSelected() {
		return portugueseSelected;
	}
	
	public void setTurkishSelected(boolean selected) {
		turkishSelected = selected;
	}

	public boolean isTurkishSelected() {
		return turkishSelected;
	}
	
	public void setRussianSelected(boolean selected) {
		russianSelected = selected;
	}

	public boolean isRussianSelected() {
		return russianSelected;
	}
	
	public void setGermanSelected(boolean selected) {
		germanSelected = selected;
	}

	public boolean isGermanSelected() {
		return germanSelected;
	}
	
	public void setSpanishSelected(boolean selected) {
		spanishSelected = selected;
	}

	public boolean isSpanishSelected() {
		return spanishSelected;
	}
	
	public void setItalianSelected(boolean selected) {
		italianSelected = selected;
	}

	public boolean isItalianSelected() {
		return italianSelected;
	}
	
	public void setFinnishSelected(boolean selected) {
		finnishSelected = selected;
	}

	public boolean isFinnishSelected() {
		return finnishSelected;
	}
	
	/**
	 * Writes all six indices and twelve flags in one editor batch. Each key is a resource string
	 * with the customer id appended, so a uid of 42 turns the min popularity key into that string
	 * followed by "42".
	 */
	public void saveToPreferences(Context context) {
		// Save the filter state, keyed per user
		long uid = App.getInstance().getCustomerData().getId();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putInt(context.getString(R.string.saved_filter_min_popularity_indice) + uid, minPopularityIndex);
		editor.putInt(context.getString(R.string.saved_filter_max_popularity_indice) + uid, maxPopularityIndex);
		editor.putInt(context.getString(R.string.saved_filter_min_activity_indice) + uid, minActivityIndex);
		editor.putInt(context.getString(R.string.saved_filter_max_activity_indice) + uid, maxActivityIndex);
		editor.putInt(context.getString(R.string.saved_filter_min_account_age_indice) + uid, minAccountAgeIndex);
		editor.putInt(context.getString(R.string.saved_filter_max_account_age_indice) + uid, maxAccountAgeIndex);
		editor.putBoolean(context.getString(R.string.saved_filter_english_language) + uid, englishSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_french_language) + uid, frenchSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_japanese_language) + uid, japaneseSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_korean_language) + uid, koreanSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_arabic_language) + uid, arabicSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_turkish_language) + uid, turkishSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_portuguese_language) + uid, portugueseSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_russian_language) + uid, russianSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_italian_language) + uid, italianSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_spanish_language) + uid, spanishSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_german_language) + uid, germanSelected);
		editor.putBoolean(context.getString(R.string.saved_filter_finnish_language) + uid, finnishSelected);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later loadFromPreferences sees these values.
		editor.apply();
		
		// Sends four events per save. The language event lists two-letter tags, each followed by a
		// space, such as "EN FI ", and has nothing after "set to " when no language is chosen.
		App.getInstance().trackEvent("Action", "Filter", "Filter: popularity is set to " + describePopularity(context));
		App.getInstance().trackEvent("Action", "Filter", "Filter: activity is set to " + describeActivity(context));
		App.getInstance().trackEvent("Action", "Filter", "Filter: account Age is set to " + describeAccountAge(context));
		App.getInstance().trackEvent("Action", "Filter", "Filter: language is set to " + 
				( englishSelected ? "EN " : "" ) +
				( frenchSelected ? "FR " : "" ) +
				( japaneseSelected ? "JP " : "" ) +
				( koreanSelected ? "KR " : "" ) +
				( arabicSelected ? "AR " : "" ) +
				( turkishSelected ? "TR " : "" ) +
				( portugueseSelected ? "PT " : "" ) +
				( russianSelected ? "RU " : "" ) +
				( italianSelected ? "IT " : "" ) +
				( spanishSelected ? "ES " : "" ) +
				( germanSelected ? "DE " : "" ) +
				( finnishSelected ? "FI " : "" ) 
				);
	}
	
	/**
	 * Restores the state saved for the current customer id. Missing keys fall back to the full
	 * range and no languages. loadValues must run first because both the defaults and the checks
	 * use the array lengths.
	 */
	public void loadFromPreferences(Context context) {
		// Find saved preferences
		long uid = App.getInstance().getCustomerData().getId();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		minPopularityIndex = sharedPref.getInt(context.getString(R.string.saved_filter_min_popularity_indice) + uid, 0);		
		maxPopularityIndex = sharedPref.getInt(context.getString(R.string.saved_filter_max_popularity_indice) + uid, popularityValues.length-1);
		minActivityIndex = sharedPref.getInt(context.getString(R.string.saved_filter_min_activity_indice) + uid, 0);		
		maxActivityIndex = sharedPref.getInt(context.getString(R.string.saved_filter_max_activity_indice) + uid, activityThresholds.length-1);
		minAccountAgeIndex = sharedPref.getInt(context.getString(R.string.saved_filter_min_account_age_indice) + uid, 0);		
		maxAccountAgeIndex = sharedPref.getInt(context.getString(R.string.saved_filter_max_account_age_indice) + uid, accountAgeValues.length-1);

		englishSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_english_language) + uid, false);
		frenchSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_french_language) + uid, false);
		japaneseSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_japanese_language) + uid, false);
		koreanSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_korean_language) + uid, false);
		arabicSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_arabic_language) + uid, false);
		turkishSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_turkish_language) + uid, false);
		portugueseSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_portuguese_language) + uid, false);
		russianSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_russian_language) + uid, false);
		germanSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_german_language) + uid, false);
		spanishSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_spanish_language) + uid, false);
		italianSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_italian_language) + uid, false);
		finnishSelected = sharedPref.getBoolean(context.getString(R.string.saved_filter_finnish_language) + uid, false);
		
		// Check that saved values are OK
		if (minPopularityIndex < 0 || minPopularityIndex > popularityValues.length-1 || minPopularityIndex > maxPopularityIndex) {
			// An out-of-range max such as -1 also makes min > max true here, so min resets to 0
			// before max is reset below.
			minPopularityIndex = 0;
		}
		// The min check runs first and may already have reset min to 0, so this min > max test
		// sees the new min. For example, a saved min 3 and max 1 becomes min 0 and max 1, not the
		// full range.
		if (maxPopularityIndex < 0 || maxPopularityIndex > popularityValues.length-1 || minPopularityIndex > maxPopularityIndex) {
			maxPopularityIndex = popularityValues.length-1;
		}
		
		// Activity uses the same two-step check, so its min is always repaired before its max.
		if (minActivityIndex < 0 || minActivityIndex > activityThresholds.length-1 || minActivityIndex > maxActivityIndex) {
			minActivityIndex = 0;
		}
		if (maxActivityIndex < 0 || maxActivityIndex > activityThresholds.length-1 || minActivityIndex > maxActivityIndex) {
			maxActivityIndex = activityThresholds.length-1;
		}
		
		// Account age uses the same two-step check as popularity and activity.
		if (minAccountAgeIndex < 0 || minAccountAgeIndex > accountAgeValues.length-1 || minAccountAgeIndex > maxAccountAgeIndex) {
			minAccountAgeIndex = 0;
		}
		if (maxAccountAgeIndex < 0 || maxAccountAgeIndex > accountAgeValues.length-1 || minAccountAgeIndex > maxAccountAgeIndex) {
			maxAccountAgeIndex = accountAgeValues.length-1;
		}		
	}

	/**
	 * True when at least one of the twelve language flags is set.
	 */
	public boolean hasLanguageFilter() {
		return englishSelected || frenchSelected || japaneseSelected || arabicSelected || koreanSelected || russianSelected || portugueseSelected || turkishSelected || germanSelected || spanishSelected || italianSelected || finnishSelected;
	}
	
	// Returns true when the user falls outside the popularity, account age or activity
	// ranges, or when a language filter is set and none of the selected languages apply.
	public boolean excludes(UserInfo user) {
		
		// Each axis test is inclusive at both ends, so a user with exactly popularityValues[min]
		// followers passes. The first failing axis returns at once and later axes are not checked.
		long popularity = user.getFollowersCount();
		if (popularity < popularityValues[minPopularityIndex] || popularity > popularityValues[maxPopularityIndex]) {
			return true;
		}
		
		// Age in days is compared directly with the raw resource values, which are not scaled.
		long accountAge = user.getAccountAgeDays();
		if (accountAge < accountAgeValues[minAccountAgeIndex] || accountAge > accountAgeValues[maxAccountAgeIndex]) {
			return true;
		}
		
		// Compared with the scaled thresholds; for example, 0.8 tweets per day fails a minimum of
		// 1.0.
		double activity = user.getTweetsPerDay();
		if (activity < activityThresholds[minActivityIndex] || activity > activityThresholds[maxActivityIndex]) {
			return true;
		}
		
		String lang = user.getLanguage();
		// Language codes match by prefix, so "en-gb" counts as English and "pt-br" as Portuguese.
		if (hasLanguageFilter()) {
			if ( (lang.startsWith("en") && englishSelected) || 
					(lang.startsWith("fr") && frenchSelected) || 
					(lang.startsWith("ja") && japaneseSelected) || 
					(lang.startsWith("ko") && koreanSelected) ||
					(lang.startsWith("pt") && portugueseSelected) ||
					(lang.startsWith("tr") && turkishSelected) ||
					(lang.startsWith("ar") && arabicSelected) ||
					(lang.startsWith("ru") && russianSelected) ||
					(lang.startsWith("de") && germanSelected) ||
					(lang.startsWith("es") && spanishSelected) ||
					(lang.startsWith("it") && italianSelected) ||
					(lang.startsWith("fi") && finnishSelected)
					) {
				// One selected language matching the prefix is enough to keep the user.
				return false;
			}			
		} else {
			// With no language selected there is no language test, so a user who passed the three
			// ranges is kept.
			return false;
		}
		
		// Reached only when a language filter is set and none of the selected codes is a prefix of
		// the user's language.
		return true;
	}
}
