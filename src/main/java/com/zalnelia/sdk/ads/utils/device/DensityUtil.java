package com.zalnelia.sdk.ads.utils.device;

/**
 * DensityUtil. Converts dp to px and vice versa.
 */
public class DensityUtil {

    private float density;

    /**
     * DensityUtil constructor.
     *
     * @param density The density of the window.
     */
    public DensityUtil(float density) {
        this.density = density;
    }

    /**
     * Converts Density-independent Pixels' value to Pixels.
     *
     * @param dp Density-independent Pixels' value.
     * @return Pixels' value.
     */
    public int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input. For
        // example, 10dp at density 2.625 gives 26.25 + 0.5, which becomes 26. For negative input
        // the result is rounded toward zero.
        return (int) (dp * this.density + 0.5f);
    }

    /**
     * Converts Pixels' value to Density-independent Pixels' value.
     *
     * @param px Pixel's value.
     * @return Density-independent Pixels' value.
     */
    public int pxToDp(float px) {
        // A density of 0 makes the division produce infinity, which the cast clamps to
        // Integer.MAX_VALUE.
        return (int) (px / this.density + 0.5f);
    }

}
