/*
 * Drives ScratchTextView with synthetic horizontal swipes. It checks that every stroke reports
 * progress, that the reveal fires once when half the view is cleared, and that it does not fire
 * again.
 */
package com.sysavio.convert_rewards.scratch_library.views;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTextViewTest {
    private final List<Float> progress = new ArrayList<>();
    private int reveals;

    /**
     * Each swipe makes one down, move and up gesture across x from 0 to 200 at a fixed y, which
     * spans the 200-pixel width. Each swipe produces one progress callback.
     */
    private void swipe(ScratchTextView view, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
    }

    @Test
    public void revealsOnceWhenHalfIsScratched() {
        ScratchTextView view = new ScratchTextView(RuntimeEnvironment.getApplication(), null);
        view.setRevealListener(new ScratchTextView.RevealListener() {
            @Override
            public void onReveal(ScratchTextView tv) {
                reveals++;
            }

            @Override
            public void onProgress(ScratchTextView tv, float percent) {
                progress.add(percent);
            }
        });
        // The view needs a size for scratched area to be measured, here 200 by 100.
        view.layout(0, 0, 200, 100);

        // One stroke near the top clears more than a tenth but less than half of the view.
        swipe(view, 12);
        assertEquals(1, progress.size());
        assertTrue(progress.get(0) > 0.1f && progress.get(0) < 0.5f);
        assertEquals(0, reveals);

        // Strokes at y 36, 60 and 84 are 24 pixels apart, so the four strokes together push
        // coverage to at least half.
        swipe(view, 36);
        swipe(view, 60);
        swipe(view, 84);
        assertEquals(1, reveals);
        assertTrue(progress.get(progress.size() - 1) >= 0.5f);
        // Another stroke after the reveal leaves the count at one.
        swipe(view, 50);
        assertEquals(1, reveals);
    }
}
