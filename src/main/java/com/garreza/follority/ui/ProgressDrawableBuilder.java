package com.garreza.follority.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.garreza.follority.R;

/**
 * Builds an indeterminate ProgressDrawable whose colour and thickness come from a style
 * (cpd_color, cpd_thickness).
 */
public class ProgressDrawableBuilder {

    private final Context context;
    private final int styleRes;

    public ProgressDrawableBuilder(Context context, int styleRes) {
        this.context = context;
        this.styleRes = styleRes;
    }

    public ProgressDrawable build() {
        float defaultThickness = 4 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.ProgressDrawable);
        int color = a.getColor(R.styleable.ProgressDrawable_cpd_color, Color.GRAY);
        float thickness = a.getDimension(R.styleable.ProgressDrawable_cpd_thickness, defaultThickness);
        a.recycle();
        ProgressDrawable drawable = new ProgressDrawable(color, thickness);
        drawable.setProgressMode(ProgressDrawable.MODE_INDETERMINATE);
        return drawable;
    }
}
