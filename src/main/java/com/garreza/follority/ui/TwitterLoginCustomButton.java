/*
 * Restyles the Twitter SDK login button with a left-hand Twitter logo, a custom background, text
 * color, text size and padding. Each constructor calls setupStyle after the superclass
 * constructor, so these values replace whatever the SDK applied.
 */
package com.garreza.follority.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.garreza.follority.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginCustomButton extends TwitterLoginButton {
    public TwitterLoginCustomButton(Context context) {
        super(context);
        setupStyle();
    }

    public TwitterLoginCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyle();
    }

    public TwitterLoginCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStyle();
    }

    /**
     * setTextSize(23) is in scaled pixels, the default unit of TextView.setTextSize(float), while
     * both padding calls use raw pixels.
     */
    private void setupStyle() {
        setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.logo_twitter), null, null, null);
        setBackgroundResource(R.drawable.login_button_background);
        setTextSize(23);
        setPadding(15, 10, 15, 10);
        setTextColor(this.getResources().getColor(R.color.primary_dark));
        setCompoundDrawablePadding(20);
    }
}
