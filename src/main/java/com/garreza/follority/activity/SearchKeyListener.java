/*
 * Watches key events on a search field and hides a companion text view once the field holds text.
 * It never shows that view again.
 */
package com.garreza.follority.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class SearchKeyListener implements View.OnKeyListener {
	private final MainActivity activity;
	private final EditText editText;
	private final TextView textView;

	SearchKeyListener(MainActivity activity, EditText editText,
			TextView emptyText) {
		this.activity = activity;
		this.editText = editText;
		this.textView = emptyText;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Hide the label once the field holds text
		if (this.editText.getText().length() > 0) {
			this.textView.setVisibility(View.GONE);
		}
		// Returning false leaves the key unconsumed, so the field still handles it normally.
		return false;
	}
}
