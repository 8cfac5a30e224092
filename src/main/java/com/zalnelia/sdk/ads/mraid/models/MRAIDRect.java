package com.zalnelia.sdk.ads.mraid.models;

/**
 * A rectangle by its edges, in pixels.
 */
public class MRAIDRect {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * An empty rectangle at 0, 0.
     */
    public MRAIDRect() {
        this(0, 0, 0, 0);
    }

    public MRAIDRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        // For example, (10, 20, 110, 70) gives width 100 and height 50. Inverted edges give a
        // negative width, so check isEmpty first.
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * A rectangle with no area is empty.
     */
    public boolean isEmpty() {
        // This is also true for inverted edges, such as left 50 and right 10.
        return left >= right || top >= bottom;
    }
}
