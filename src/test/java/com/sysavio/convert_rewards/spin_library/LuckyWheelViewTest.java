/*
 * Spins LuckyWheelView to a chosen slice and checks both the listener's index and the slice drawn
 * under the pointer. With a 300 by 300 layout, the looper is advanced ten seconds so the spin
 * animation can finish. The drawn pixel is then compared to the expected item's colour.
 */
package com.sysavio.convert_rewards.spin_library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckyWheelViewTest {
    private final List<Integer> selected = new ArrayList<>();

    @Test
    public void stopsWithTheAskedSliceUnderThePointer() {
        LuckyWheelView wheel = new LuckyWheelView(RuntimeEnvironment.getApplication(), null);
        List<WheelItem> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            WheelItem item = new WheelItem();
            item.text = String.valueOf(i * 10);
            item.icon = android.R.drawable.star_on;
            // Each item gets an opaque colour with red i*20 and blue 0x80, so every slice is
            // distinct. For example, i = 3 gives 0xFF3C0080. Since 11*20 = 220, red stays within
            // one byte.
            item.color = 0xFF000000 | (i * 20 << 16) | 0x80;
            items.add(item);
        }
        wheel.setData(items);
        wheel.setRound(2);
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selected.add(index);
            }
        });
        wheel.layout(0, 0, 300, 300);

        wheel.spinToTarget(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The listener is called once, with the same number passed to spinToTarget.
        assertEquals(1, selected.size());
        assertEquals(4, (int) selected.get(0));
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(shot));
        // on the line from the centre up to the pointer: slice 4, the fourth item
        assertEquals(items.get(3).color, shot.getPixel(150, 100));
    }
}
