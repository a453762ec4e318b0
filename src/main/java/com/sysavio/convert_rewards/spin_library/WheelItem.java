/*
 * Plain holder whose fields LuckyWheelView reads directly.
 */
package com.sysavio.convert_rewards.spin_library;

/**
 * One slice of the {@link LuckyWheelView}: its label, a drawable resource id drawn beside it, and its fill colour.
 */
public class WheelItem {
    public String text;
    /**
     * 0 means no icon; setData loads nothing for it.
     */
    public int icon;
    public int color;
}
