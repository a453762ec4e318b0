/*
 * Every slice is drawn rotated by the angle field, so spinning only animates that angle.
 * spinToTarget works out an end angle that leaves the requested slice under the pointer and
 * reports it to the listener when the animation ends. setData keeps the items and their loaded
 * icons at matching indexes for onDraw.
 */
package com.sysavio.convert_rewards.spin_library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of {@link WheelItem} slices, the first starting at the top and following clockwise, with a
 * fixed pointer at the top. Slices are counted from 1.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<WheelItem> items = new ArrayList<>();
    /**
     * Same length and order as items; a null entry means the slice has no icon.
     */
    private Drawable[] icons = new Drawable[0];
    private int round = 3;
    /**
     * Clockwise turn of the whole wheel in degrees; after a spin it can be well above 360.
     */
    private float angle = 0;
    private ValueAnimator animator;
    private LuckyRoundItemSelectedListener listener;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path pointer = new Path();

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFF4E342E);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setData(List<WheelItem> items) {
        // The list is kept, not copied, and icons is sized from it now, so the list must not grow
        // later or onDraw would index past the end of icons.
        this.items = items;
        icons = new Drawable[items.size()];
        for (int i = 0; i < icons.length; i++) {
            if (items.get(i).icon != 0) {
                icons[i] = ContextCompat.getDrawable(getContext(), items.get(i).icon);
            }
        }
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Spins {@code round} whole turns and stops with slice {@code index} (from 1) under the pointer.
     */
    public void spinToTarget(final int index) {
        // With no slices, or with a spin still running, the call is ignored, so a running spin is
        // never redirected.
        if (items.isEmpty() || (animator != null && animator.isRunning())) {
            return;
        }
        float sweep = 360f / items.size();
        float start = angle % 360;
        // The middle of slice k sits at angle + (k - 0.5) * sweep from the top, so the pointer
        // needs that sum to be whole turns. With 8 slices, round 3 and index 2: 1080 + 360 - 1.5 *
        // 45 = 1372.5, and 1372.5 + 67.5 = 1440, which is four turns.
        float end = round * 360f + 360f - (index - 0.5f) * sweep;
        // With round at least 1 and index in range, end is already past 360, so this adds a turn
        // only for smaller round values.
        if (end <= start) {
            end += 360f;
        }
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // The requested index is passed on, not one measured from the final angle.
                    listener.onItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps 5% of the half-size free around the rim, where the pointer's base sits 3.5% of the
        // radius outside the wheel.
        float radius = Math.min(cx, cy) * 0.95f;
        if (n == 0 || radius <= 0) {
            return;
        }
        float sweep = 360f / n;
        box.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setTextSize(radius * 0.11f);
        int half = (int) (radius * 0.08f);
        for (int i = 0; i < n; i++) {
            WheelItem item = items.get(i);
            canvas.save();
            // turn the canvas so that this slice's middle points straight up
            canvas.rotate(angle + (i + 0.5f) * sweep, cx, cy);
            slicePaint.setColor(item.color);
            // Starting at -90 minus half the sweep centres the slice on straight up; the second
            // draw outlines it in white.
            canvas.drawArc(box, -90 - sweep / 2, sweep, true, slicePaint);
            canvas.drawArc(box, -90 - sweep / 2, sweep, true, linePaint);
            if (item.text != null) {
                // The text baseline lies at 75% of the radius above the centre, and the icon is
                // centred at 55% in a square 16% of the radius wide.
                canvas.drawText(item.text, cx, cy - radius * 0.75f, textPaint);
            }
            if (icons[i] != null) {
                int iy = (int) (cy - radius * 0.55f);
                icons[i].setBounds((int) cx - half, iy - half, (int) cx + half, iy + half);
                icons[i].draw(canvas);
            }
            canvas.restore();
        }
        float p = radius * 0.07f;
        pointer.reset();
        pointer.moveTo(cx - p, cy - radius - p / 2);
        pointer.lineTo(cx + p, cy - radius - p / 2);
        // The tip ends 1.5 p inside the rim, so the pointer overlaps the slice it marks.
        pointer.lineTo(cx, cy - radius + 1.5f * p);
        pointer.close();
        slicePaint.setColor(0xFFD32F2F);
        canvas.drawPath(pointer, slicePaint);
    }
}
