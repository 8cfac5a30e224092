package com.zalnelia.sdk.ads.core.banner;

import android.content.Context;

import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.utils.device.DensityUtil;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;

/**
 * A representation of a size of a banner ad in DP.
 *
 * You can pass one of those to BannerAdView to display banner ad in one of those sizes,
 * for instance: bannerAdView.setBannerAdSize(BannerAdSize.BANNER);
 *  -----------------------------------------------------------
 * | Type                     | Size in DP (width x height)    |
 * |-----------------------------------------------------------|
 * | BANNER                   | 320 x 50                       |
 * | LARGE_BANNER             | 320 x 100                      |
 * | MEDIUM_RECTANGLE         | 300 x 250                      |
 * | FULL_BANNER              | 468 x 60                       |
 * | LEADERBOARD              | 728 x 90                       |
 * | SMART_BANNER             | FULL x AUTO                    |
 *  -----------------------------------------------------------
 */
public class BannerAdSize {
    public static final BannerAdSize BANNER = new BannerAdSize(320, 50, "320x50_mb");
    public static final BannerAdSize FULL_BANNER = new BannerAdSize(468,60,"468x60_as");
    public static final BannerAdSize LARGE_BANNER = new BannerAdSize(320,100,"320x100_as");
    public static final BannerAdSize LEADERBOARD = new BannerAdSize(728,90,"728x90_as");
    public static final BannerAdSize MEDIUM_RECTANGLE = new BannerAdSize(300,250,"300x250_as");
    // -1 is full width, -2 is auto height
    public static final BannerAdSize SMART_BANNER = new BannerAdSize(-1, -2, "smart_banner");

    /**
     * Sorted ascending. getClosestWidthDpToAccepted returns the first entry, 300, whenever the
     * real width is below every entry, so 300 acts as the floor.
     */
    private static int[] bannerAcceptedWidthDps = {300, 320, 468, 728};

    private int width;
    private int height;
    private String size;
    private DensityUtil densityUtil;
    private DeviceInfo deviceInfo;


    /**
     * @param width param to define width, it can be either a specific number of DP or -1 for full width.
     * @param height param to define height, it can be either a specific number of DP or -2 for auto height.
     */
    public BannerAdSize(int width, int height) {
        // Builds the size string from the sentinels: -1 maps to "FULL" and -2 to "AUTO", so
        // (-1, -2) gives "FULLxAUTO_as" and (320, 50) gives "320x50_as".
        this(width, height,
                (width == -1 ? "FULL" : String.valueOf(width)) + "x" + (height == -2 ?  "AUTO" : String.valueOf(height)) + "_as");
    }

    /**
     * @param width param to define width, it can be either a specific number of DP or -1 for full width.
     * @param height param to define height, it can be either a specific number of DP or -2 for auto height.
     */
    BannerAdSize(int width, int height, String size) {
        // Takes its helpers from SDKDependencyProvider, so the static constants above pull them in
        // when the class is first loaded.
        this(width, height, size, SDKDependencyProvider.getDensityUtil(), SDKDependencyProvider.getDeviceInfo());
    }

    /**
     * @param width param to define width, it can be either a specific number of DP, -1 or -3.
     * @param height param to define height, it can be either a specific number of DP, -2 or -4.
     */
    public BannerAdSize(int width, int height, String size, DensityUtil densityUtil, DeviceInfo deviceInfo) {
        // The only negatives accepted are -1 and -3 for width and -2 and -4 for height. Any other
        // negative throws, and zero is allowed through.
        if (width < 0) {
            if (width != -1 && width != -3) {
                throw new IllegalArgumentException("Invalid width for AdSize: " + width);
            }
        }
        if (height < 0) {
            if (height != -2 && height != -4) {
                throw new IllegalArgumentException("Invalid height for AdSize: " + height);
            }
        }

        this.width = width;
        this.height = height;
        this.size = size;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
    }

    /**
     * A null or unknown name falls back to SMART_BANNER rather than failing, so a misspelt XML
     * adSize still yields a banner.
     */
    public static BannerAdSize getBannerAdSizeByName(String name){
        if (name == null) {
            return SMART_BANNER;
        }
        switch (name) {
            case "BANNER":
                return BANNER;
            case "FULL_BANNER":
                return FULL_BANNER;
            case "LARGE_BANNER":
                return LARGE_BANNER;
            case "LEADERBOARD":
                return LEADERBOARD;
            case "MEDIUM_RECTANGLE":
                return MEDIUM_RECTANGLE;
            default:
                return SMART_BANNER;
        }
    }

    /*
     * If width dp is not equal to any accepted widths, need to get closest width dp.
     * e.g: real width dp is 650, closest width dp is 468.
     */
    public int getClosestWidthDpToAccepted(int realWidthDp){
        // Seeds the search with the first entry so a result exists even when no accepted width
        // fits. For example, a real width of 250 returns 300.
        int closestDiff = Math.abs(bannerAcceptedWidthDps[0] - realWidthDp);
        int closestMatchingWidthDp = bannerAcceptedWidthDps[0];
        for (int bannerAcceptedWidthDp : bannerAcceptedWidthDps) {
            int diff = Math.abs(bannerAcceptedWidthDp - realWidthDp);
            // Only widths no larger than the real width can win, so the banner never exceeds the
            // screen. For 650, 728 is skipped and 468 is returned. Ties keep the earlier, smaller
            // entry.
            if (diff < closestDiff && bannerAcceptedWidthDp <= realWidthDp) {
                closestDiff = diff;
                closestMatchingWidthDp = bannerAcceptedWidthDp;
            }
        }

        return closestMatchingWidthDp;
    }

    /**
     * Convenience method that gets the width of this {@code BannerAdSize} in pixels.
     *
     * @return the width of this {@code BannerAdSize} in pixels.
     */
    public int getWidthInPixels() {
        // Only -1 is resolved against the device. A width of -3 passes through to dpToPx
        // unchanged.
        if(width == -1){
            int realWidth = deviceInfo.getDeviceWidth();
            int realWidthDp = densityUtil.pxToDp(realWidth);
            int closestWidthDp = getClosestWidthDpToAccepted(realWidthDp);
            return densityUtil.dpToPx(closestWidthDp);
        } else {
            return this.densityUtil.dpToPx(width);
        }
    }

    /**
     * Convenience method that gets the height of this {@code BannerAdSize} in pixels.
     *
     * @return the height of this {@code BannerAdSize} in pixels.
     */
    public int getHeightInPixels() {
        // Only -2 is resolved from the device height in dp. For example, 600 dp falls in the
        // middle band and gives 50 dp. A height of -4 is passed to dpToPx as it stands.
        if(height == -2) {
            // calculate according to rule of:
            // real height <= 400 : 32
            // 400 < real height <= 720 : 50
            // real height > 720 : 90
            int realHeightDp = densityUtil.pxToDp(deviceInfo.getDeviceHeight());

            if(realHeightDp <= 400){
                return densityUtil.dpToPx(32.0F);

            } else if(realHeightDp <= 720){
                return densityUtil.dpToPx(50.0F);

            } else {
                return densityUtil.dpToPx(90.0F);
            }
        } else {
            return densityUtil.dpToPx(height);
        }
    }

    /**
     * Returns dp, not pixels, matching getWidthInPixels before conversion. The context argument is
     * not used.
     */
    public int getWidth(Context context) {
        if(width == -1){
            int realWidth = deviceInfo.getDeviceWidth();
            int realWidthDp = densityUtil.pxToDp(realWidth);

            return getClosestWidthDpToAccepted(realWidthDp);

        } else {
            return width;
        }
    }

    /**
     * The dp counterpart of getHeightInPixels, with the same 400 and 720 dp thresholds. These must
     * stay in step with that method.
     */
    public int getHeight(Context context) {
        if (height == -2) {
            // calculate according to rule of:
            // real height <= 400 : 32
            // 400 < real height <= 720 : 50
            // real height > 720 : 90
            int realHeightDp = densityUtil.pxToDp(deviceInfo.getDeviceHeight());

            if (realHeightDp <= 400) {
                return 32;

            } else if (realHeightDp <= 720) {
                return 50;
            }

            return 90;
        } else {
            return height;
        }
    }

    /** Get the ad size as a string value. */
    public String getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BannerAdSize)) {
            return false;
        }

        BannerAdSize that = (BannerAdSize) o;
        // Equality ignores the size string, so two sizes with the same dimensions but different
        // labels compare equal.
        return !(width != that.width || height != that.height);
    }

    @Override
    public int hashCode() {
        int result = 7;
        // Summing width and height keeps hashCode consistent with equals, though swapped
        // dimensions collide. For example, 320x50 and 50x320 both hash to 587.
        result = 31 * result + width + height;

        return result;
    }
}
