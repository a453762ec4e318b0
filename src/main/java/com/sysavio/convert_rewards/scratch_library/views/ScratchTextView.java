/*
 * The grey layer is a bitmap the size of the view, drawn over the text in onDraw. Touches paint
 * clearing strokes into it, and each finger lift samples how much of it is transparent. Once the
 * text is revealed the layer stays null, so touches fall through to the TextView.
 */
package com.sysavio.convert_rewards.scratch_library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose text lies under a grey layer that a finger scratches off. Once more than half of
 * the layer is gone the rest is cleared and the listener hears {@code onReveal} (once).
 */
public class ScratchTextView extends TextView {

    public interface RevealListener {
        void onReveal(ScratchTextView tv);

        void onProgress(ScratchTextView tv, float percent);
    }

    private static final float REVEAL_SHARE = 0.5f;

    /**
     * Null before the first non-empty size and after the reveal; onTouchEvent checks it, and
     * checkProgress only runs from there.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    /**
     * Best share seen so far, from 0 to 1; progress is reported only when a new sample beats it.
     */
    private float erasedShare;
    private boolean revealed;
    private RevealListener revealListener;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes every pixel under the stroke fully transparent, and transparent pixels are
        // what checkProgress counts.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    public void setRevealListener(RevealListener listener) {
        revealListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size while the text is still hidden replaces the layer with a fresh grey one, so
        // earlier scratches and progress are lost; zero sizes keep the old state.
        if (!revealed && w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            layerCanvas.drawColor(Color.GRAY);
            erasedShare = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layer == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down only clears a round dot; later moves draw lines from the previous
                // point, so fast swipes leave no gaps.
                layerCanvas.drawPoint(x, y, erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                layerCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    checkProgress();
                }
                break;
            default:
                break;
        }
        // The position is stored after every event, including down, as the start of the next line.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void checkProgress() {
        // Samples every fourth pixel in each direction: a 100 by 80 layer gives 25 times 20 = 500
        // samples, and 260 clear samples give 0.52, which is enough to reveal.
        int step = 4, erased = 0, total = 0;
        for (int y = 0; y < layer.getHeight(); y += step) {
            for (int x = 0; x < layer.getWidth(); x += step) {
                total++;
                if (Color.alpha(layer.getPixel(x, y)) == 0) {
                    erased++;
                }
            }
        }
        float share = (float) erased / total;
        if (share <= erasedShare) {
            return;
        }
        erasedShare = share;
        if (revealListener != null) {
            revealListener.onProgress(this, share);
        }
        if (share >= REVEAL_SHARE) {
            revealed = true;
            // With the layer gone, onDraw shows only the text and onTouchEvent passes touches on,
            // and the revealed flag stops onSizeChanged from drawing a new layer.
            layer = null;
            layerCanvas = null;
            invalidate();
            if (revealListener != null) {
                revealListener.onReveal(this);
            }
        }
    }
}
