/*
 * Stand-in for com.google.android.exoplayer2.ext.ima.ImaAdsLoader of ExoPlayer's IMA extension,
 * which no registry serves. It plays no ad media: once started, it reads the VAST <Duration>
 * (HH:MM:SS or HH:MM:SS.mmm) from the ad tag and, on the main looper, fires STARTED at once,
 * THIRD_QUARTILE at 3/4 of the duration and ALL_ADS_COMPLETED at the end to the AdEventListener.
 * An ad tag that can't be read or has no duration is reported as an ad load error. stop() and
 * release() cancel pending events. Only the members this project's code uses, plus the ExoPlayer
 * 2.14.2 AdsLoader interface.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSchemeDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImaAdsLoader implements AdsLoader {

    private static final Pattern DURATION = Pattern.compile(
            "<Duration>\\s*(?:<!\\[CDATA\\[)?\\s*(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d+)?)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final AdEvent.AdEventListener adEventListener;
    /** Raised by every start and cancel, so an ad tag read in the background for an older start is dropped. */
    private int session;

    private ImaAdsLoader(Context context, AdEvent.AdEventListener adEventListener) {
        this.context = context;
        this.adEventListener = adEventListener;
    }

    /** The stand-in plays nothing in the player, so it needs none. */
    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
        cancel();
    }

    /** Any content type is accepted. */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        final int startSession = ++session;
        // A data: ad tag is read at once; any other is fetched off the main thread.
        if (DataSchemeDataSource.SCHEME_DATA.equals(adTagDataSpec.uri.getScheme())) {
            playAd(startSession, readAdTag(adTagDataSpec), adTagDataSpec, eventListener);
        } else {
            new Thread(() -> {
                final Object adTag = readAdTag(adTagDataSpec);
                handler.post(() -> playAd(startSession, adTag, adTagDataSpec, eventListener));
            }).start();
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        cancel();
    }

    /** No ad media is prepared by the player, so there is nothing to handle. */
    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    /**
     * The error is dropped; the IMA extension's loader marks the failed ad in its playback state.
     */
    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    private void cancel() {
        session++;
        handler.removeCallbacksAndMessages(null);
    }

    /** @return The ad tag's text, or the IOException that reading it gave. */
    private Object readAdTag(DataSpec adTagDataSpec) {
        DataSource dataSource = new DefaultDataSourceFactory(context).createDataSource();
        try {
            dataSource.open(adTagDataSpec);
            return Util.fromUtf8Bytes(Util.readToEnd(dataSource));
        } catch (IOException e) {
            return e;
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void playAd(int startSession, Object adTag, DataSpec adTagDataSpec, EventListener eventListener) {
        if (startSession != session) {
            return;
        }

        Matcher matcher = adTag instanceof String ? DURATION.matcher((String) adTag) : null;
        if (matcher == null || !matcher.find()) {
            Exception error = adTag instanceof IOException ? (IOException) adTag : new IOException("No VAST <Duration> in the ad tag");
            eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(error), adTagDataSpec);
            return;
        }

        long durationMs = (Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60) * 1000
                + Math.round(Double.parseDouble(matcher.group(3)) * 1000);
        fire(AdEvent.AdEventType.STARTED);
        handler.postDelayed(() -> fire(AdEvent.AdEventType.THIRD_QUARTILE), durationMs * 3 / 4);
        handler.postDelayed(() -> fire(AdEvent.AdEventType.ALL_ADS_COMPLETED), durationMs);
    }

    private void fire(AdEvent.AdEventType type) {
        if (adEventListener != null) {
            adEventListener.onAdEvent(new ImaAdEvent(type));
        }
    }

    /** An event that carries only its type; the stand-in has no Ad and no log data. */
    private static final class ImaAdEvent implements AdEvent {

        private final AdEventType type;

        ImaAdEvent(AdEventType type) {
            this.type = type;
        }

        @Override
        public AdEventType getType() {
            return type;
        }

        @Override
        public Ad getAd() {
            // Null even for STARTED, where IMA supplies the playing Ad.
            return null;
        }

        @Override
        public Map<String, String> getAdData() {
            return null;
        }
    }

    public static final class Builder {

        private final Context context;
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context, adEventListener);
        }
    }
}
