package com.garreza.follority.ui.comparatorbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.garreza.follority.R;

/**
 * A horizontal bar with tickCount ticks (layout attribute app:tickCount, at least 2) and two
 * thumbs sitting on ticks, left never past right. Dragging a thumb snaps it to the nearest tick
 * and tells the listener whenever an index changes.
 */
public class ComparatorBar extends View {

    private static final int BAR_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFF1DA1F2;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int tickCount;
    private int leftIndex;
    private int rightIndex;
    /** The thumb being dragged: -1 none, 0 left, 1 right. */
    private int dragged = -1;
    private ComparatorBarListener listener;

    public ComparatorBar(Context context) {
        this(context, null);
    }

    public ComparatorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComparatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComparatorBar, defStyleAttr, 0);
        tickCount = Math.max(2, a.getInt(R.styleable.ComparatorBar_tickCount, 2));
        a.recycle();
        rightIndex = tickCount - 1;
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(BAR_COLOR);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(RANGE_COLOR);
        rangePaint.setStrokeWidth(4 * density);
    }

    public void setOnRangeBarChangeListener(ComparatorBarListener listener) {
        this.listener = listener;
    }

    /** Places both thumbs without telling the listener; indices are clamped and ordered. */
    public void setThumbIndices(int left, int right) {
        int l = clamp(left);
        int r = clamp(right);
        leftIndex = Math.min(l, r);
        rightIndex = Math.max(l, r);
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float startX() {
        return getPaddingLeft() + thumbRadius();
    }

    private float tickX(int index) {
        float width = getWidth() - getPaddingRight() - thumbRadius() - startX();
        return startX() + width * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        float width = getWidth() - getPaddingRight() - thumbRadius() - startX();
        if (width <= 0) {
            return 0;
        }
        return clamp(Math.round((x - startX()) * (tickCount - 1) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float tick = 4 * density;
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawLine(tickX(i), y - tick, tickX(i), y + tick, barPaint);
        }
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, rangePaint);
        canvas.drawCircle(tickX(leftIndex), y, thumbRadius(), rangePaint);
        canvas.drawCircle(tickX(rightIndex), y, thumbRadius(), rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                // When both thumbs share a tick, the side of the touch decides.
                dragged = toLeft < toRight || (toLeft == toRight && x < tickX(leftIndex)) ? 0 : 1;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDragged(nearestTick(x));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged >= 0) {
                    moveDragged(nearestTick(x));
                    performClick();
                }
                dragged = -1;
                setPressed(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragged(int index) {
        int l = leftIndex;
        int r = rightIndex;
        if (dragged == 0) {
            l = Math.min(index, rightIndex);
        } else if (dragged == 1) {
            r = Math.max(index, leftIndex);
        }
        if (l != leftIndex || r != rightIndex) {
            leftIndex = l;
            rightIndex = r;
            invalidate();
            if (listener != null) {
                listener.onValuesChanged(this, leftIndex, rightIndex);
            }
        }
    }
}
