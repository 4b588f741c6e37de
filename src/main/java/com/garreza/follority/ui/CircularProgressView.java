/*
 * Shows a circular progress indicator by making a CircularProgressDrawable the view's background.
 * Layout attributes choose the drawable style, falling back to R.style.CircularProgress, and may
 * set an initial mode, progress and secondary progress. With autoStart, which defaults to true,
 * the animation starts when the view is attached while visible or becomes visible. It stops when
 * the view goes GONE or INVISIBLE or is detached.
 */
package com.garreza.follority.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garreza.follority.R;
import com.rey.material.drawable.CircularProgressDrawable;
import com.rey.material.widget.ProgressView;

/**
 * The view's background is a CircularProgressDrawable built from a style, and all progress getters
 * and setters forward to it.
 */
public class CircularProgressView extends View {

    /**
     * Defaults to true when the attribute is absent; it gates every lifecycle start and stop
     * below.
     */
    private boolean autoStart;
    /**
     * A value of 0 means no style attribute was given, and it is replaced with the default style.
     */
    private int styleRes;

    private Drawable progressDrawable;

    public CircularProgressView(Context context) {
        this(context, null, 0, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * super gets only three arguments, so defStyleRes reaches obtainStyledAttributes and nowhere
     * else.
     */
    @TargetApi(16)
    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This TypedArray must be recycled once read, which happens after the last attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView, defStyleAttr, defStyleRes);
        autoStart = a.getBoolean(R.styleable.CircularProgressView_cpv_autoStart, true);
        styleRes = a.getResourceId(R.styleable.CircularProgressView_cpv_style, 0);
        if (styleRes == 0) {
            styleRes = R.style.CircularProgress;
        }
        // Built before the progress attributes are read, because the setters below write into this
        // drawable.
        progressDrawable = new CircularProgressDrawable.Builder(context, styleRes).build();
        // The mode is set only when the attribute is present; otherwise the style given to the
        // builder decides it.
        if (a.hasValue(R.styleable.CircularProgressView_cpv_progressMode)) {
            // The casts here and in the accessors assume the builder returns a
            // CircularProgressDrawable.
            CircularProgressDrawable pd = ((CircularProgressDrawable) progressDrawable);
            pd.setProgressMode(a.getInt(R.styleable.CircularProgressView_cpv_progressMode, ProgressView.MODE_INDETERMINATE));
        }
        if (a.hasValue(R.styleable.CircularProgressView_cpv_progress)) {
            setProgress(a.getFloat(R.styleable.CircularProgressView_cpv_progress, 0f));
        }
        if (a.hasValue(R.styleable.CircularProgressView_cpv_secondaryProgress)) {
            setSecondaryProgress(a.getFloat(R.styleable.CircularProgressView_cpv_secondaryProgress, 0f));
        }
        a.recycle();
        //setup background
        setBackgroundCompat(this, progressDrawable);
    }

    /**
     * setBackground exists from API 16 on; older versions fall back to setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes; only changes to this
        // view itself start or stop the animation.
        if (changedView == this && autoStart) {
            if (visibility == GONE || visibility == INVISIBLE) {
                stopProgress();
            } else {
                startProgress();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when the view is VISIBLE at attach time; a hidden view waits for a later
        // visibility change.
        if (getVisibility() == VISIBLE && autoStart) {
            startProgress();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is stopped before super detaches the view, so it does not keep running
        // off-window.
        if (autoStart) {
            stopProgress();
        }
        super.onDetachedFromWindow();
    }

    public int getProgressMode() {
        CircularProgressDrawable pd = (CircularProgressDrawable)progressDrawable;
        return pd.getProgressMode();
    }

    public float getProgress() {
        CircularProgressDrawable pd = (CircularProgressDrawable)progressDrawable;
        return pd.getProgress();
    }

    public float getSecondaryProgress() {
        CircularProgressDrawable pd = (CircularProgressDrawable)progressDrawable;
        return pd.getSecondaryProgress();
    }

    public void setProgress(float progress) {
        CircularProgressDrawable pd = (CircularProgressDrawable)progressDrawable;
        pd.setProgress(progress);
    }

    public void setSecondaryProgress(float progress) {
        CircularProgressDrawable pd = (CircularProgressDrawable)progressDrawable;
        pd.setSecondaryProgress(progress);
    }

    public void startProgress() {
        // Casting to Animatable assumes the built drawable implements it.
        if (progressDrawable != null) {
            ((Animatable)progressDrawable).start();
        }
    }

    public void stopProgress() {
        if (progressDrawable != null) {
            ((Animatable)progressDrawable).stop();
        }
    }
}
