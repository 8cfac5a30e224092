/*
 * Shows an image ad by letting Picasso download the image URL into this ImageView. Success,
 * download failure, clicks and layout passes are reported to an AdViewListener.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageAdView extends ImageView implements AdView {

    private AdViewListener adViewListener;

    public ImageAdView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(view -> {
            if (adViewListener != null) {
                // The view knows no click target, so the click is reported with a null URL.
                adViewListener.onAdViewClicked(null);
            }
        });
    }

    @Override
    public void loadAd(String imageUrl) {
        // The listener is read when the callback runs, so a listener set after loadAd but before
        // the download ends still hears the result.
        Picasso.get().load(Uri.parse(imageUrl)).into(this, new Callback() {
            @Override
            public void onSuccess() {
                if (adViewListener != null) {
                    adViewListener.onAdViewLoadFinished();
                }
            }

            @Override
            public void onError(Exception e) {
                if (adViewListener != null) {
                    adViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AssetDownload));
                }
            }
        });
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    @Override
    public void destroy() {
        // Only the listener is cleared; an image request still running can finish, but its
        // callback then finds no listener and does nothing.
        adViewListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adViewListener != null) {
            adViewListener.onAdViewLaidOut();
        }
    }

    @Override
    public View getAdView() {
        return this;
    }
}
