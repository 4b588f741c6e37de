package com.garreza.follority.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A circular progress arc. Determinate (mode 0): the arc covers the progress, over a fainter arc
 * for the secondary progress. Indeterminate (mode 1): an arc that grows, shrinks and turns while
 * running.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private static final long FRAME_MS = 16;
    private static final long TURN_MS = 1333;
    private static final long SWEEP_MS = 2000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float thickness;
    private int alpha = 255;

    private int progressMode = MODE_INDETERMINATE;
    private float progress;
    private float secondaryProgress;
    private boolean running;
    private long startTime;

    public ProgressDrawable(int color, float thicknessPx) {
        thickness = thicknessPx;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thicknessPx);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height()) - thickness;
        if (size <= 0) {
            return;
        }
        arcBounds.set(b.exactCenterX() - size / 2, b.exactCenterY() - size / 2,
                b.exactCenterX() + size / 2, b.exactCenterY() + size / 2);
        int color = paint.getColor();
        int a = Color.alpha(color) * alpha / 255;
        if (progressMode == MODE_INDETERMINATE) {
            long t = running ? SystemClock.uptimeMillis() - startTime : 0;
            float turn = 360f * (t % TURN_MS) / TURN_MS;
            float sweep = 30f + 240f * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * (t % SWEEP_MS) / SWEEP_MS));
            paint.setAlpha(a);
            canvas.drawArc(arcBounds, turn - 90f, sweep, false, paint);
        } else {
            paint.setAlpha(a / 3);
            canvas.drawArc(arcBounds, -90f, 360f * secondaryProgress, false, paint);
            paint.setAlpha(a);
            canvas.drawArc(arcBounds, -90f, 360f * progress, false, paint);
        }
        paint.setColor(color);
    }

    /** One animation frame: redraw and schedule the next. */
    @Override
    public void run() {
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, startTime + FRAME_MS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public int getProgressMode() {
        return progressMode;
    }

    public void setProgressMode(int progressMode) {
        this.progressMode = progressMode == MODE_DETERMINATE ? MODE_DETERMINATE : MODE_INDETERMINATE;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidateSelf();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = clamp(secondaryProgress);
        invalidateSelf();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
