/*
 * Shows one full-screen interstitial or rewarded ad, taken from the static ad set through
 * setInterstitialAd or setRewardedVideoAd before the activity starts and chosen by the intent's
 * adType extra. onCreate checks the extras, finds every view group and renders images, HTML and
 * progressive video at once. VAST only records its markup there; renderVastPlayer builds it from
 * onStart or onResume, and releaseVastPlayer tears it down in onPause or onStop, depending on the
 * Android version. Each format reports display, failure, click-out, reward and close to a
 * mediation listener, and finishes the activity when the ad ends or is closed. One shared
 * countdown timer reveals the close buttons, and onDestroy releases players, timers and listeners
 * and clears the static ads, so each new show needs them set again.
 */
package com.zalnelia.sdk.ads.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.sdk.ads.R;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.base.web.AdHtmlProcessor;
import com.zalnelia.sdk.ads.core.base.web.AdWebChromeClient;
import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.core.base.web.AdWebViewClient;
import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdListener;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * Activity that is used for rendering interstitial and rewarded video ads.
 */
public class ZalneliaAdsActivity extends Activity {

    /**
     * Runs on the main looper. It posts the delayed reveal of the video close button and delivers
     * the AdsMediaSource events, and onDestroy removes the pending reveal before setting it to
     * null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every layout's countdown. setupCountdownForCloseButton cancels the previous timer
     * before it starts a new one, and onDestroy cancels whatever is still running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Built in renderVastPlayer and kept across player releases. A later render releases the old
     * loader before replacing it, and onDestroy releases the last one.
     */
    private ImaAdsLoader adsLoader;

    /**
     * Delay in milliseconds before a close button appears. The countdown starts its label at 5000
     * / 1000 = 5. The video close-button runnable uses the same delay.
     */
    private final long countdownStartTime = 5000;
    private final long countdownInterval = 1000;
    /**
     * Read from the rewardedValue extra and 0 when it is absent. A value above 0 becomes a
     * RewardItem; otherwise the reward callback gets null.
     */
    private int rewardedValue;
    /**
     * Points at this instance and is set to null in onDestroy, which is why the callbacks check it
     * before calling finish.
     */
    private ZalneliaAdsActivity activity;
    /**
     * Only "interstitial" and "rewardedVideo" select a static ad and listener; any other value
     * renders nothing.
     */
    private String adType;
    /**
     * Selects the privacy-policy badge, label and page in configurePrivacyPolicy.
     */
    private AdProvider provider;
    /**
     * Listener for progressive video, set only when renderVideo finds one. The player callbacks,
     * the click and close buttons and onBackPressed read it.
     */
    private MediationAdListener mediationAdListenerForVideo;
    /**
     * Listener for VAST, set by renderVastPlayer before the markup is checked, so a missing markup
     * can still be reported to it.
     */
    private MediationAdListener mediationAdListenerForVast;
    /**
     * Created anew on each renderVastPlayer run and set to null by releaseVastPlayer, so null
     * means no VAST player is live.
     */
    private SimpleExoPlayer simpleVastPlayer;
    private SimpleExoPlayer simpleVideoPlayer;
    private Runnable runnable;

    /**
     * Becomes true only when the VAST ad reaches its third quartile. The VAST completion reads it
     * to decide whether the reward listener is called, so a video skipped earlier earns nothing.
     */
    private boolean shouldGiveReward;

    //Interstitial ad shown by this activity
    private static ZalneliaMediationInterstitialAd interstitialAd;
    //Rewarded video ad shown by this activity
    private static ZalneliaMediationRewardedVideoAd rewardedVideoAd;
    /**
     * Billing tracking URL of the shown ad. In this class it is sent only after a static image has
     * loaded.
     */
    private String burl;
    /**
     * VAST markup taken from the ad's adm. It is kept across lifecycle calls so renderVastPlayer
     * can rebuild the player after a release.
     */
    private String vastContent;
    /**
     * Set in onCreate for VAST ads. While it is false, renderVastPlayer and releaseVastPlayer do
     * nothing.
     */
    private boolean shouldRenderVAST;
    /**
     * When false, the STARTED event skips the countdown, so the countdown never reveals the VAST
     * close button.
     */
    private boolean shouldShowVideoCloseButton;
    /**
     * Subscription to the billing tracking request. onDestroy disposes it if it is still pending.
     */
    private Disposable disposable;
    /**
     * Set just before renderVideo is called, because renderVideo returns early when it is false.
     */
    private boolean shouldRenderVideo;
    /**
     * Registered with the shared cache proxy for the video URL, and unregistered in onDestroy.
     */
    private CacheListener videoPlayerCacheListener;

    private RelativeLayout staticImageLayout;
    private AdWebView adWebView;
    private ImageView staticImageView;
    private TextView staticCountdownTextView;
    private ImageButton staticImageCloseButton;
    private RelativeLayout htmlLayout;
    private TextView htmlCountdownTextView;
    private ImageButton htmlCloseButton;
    private RelativeLayout vastLayout;
    private PlayerView vastPlayer;
    private ImageButton vastCloseButton;
    private TextView vastCountdownTextView;
    private RelativeLayout videoLayout;
    private PlayerView videoPlayer;
    private Button videoPlayerClickButton;
    private TextView videoCountdownTextView;
    private ImageButton videoCloseButton;
    private RelativeLayout privacyPolicy;
    private ImageView privacyPolicyImage;
    private TextView privacyPolicyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zalnelia_ads);
        try {
            // Any exception from the transition call is ignored so the ad is still shown.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception ignored) {
        }

        activity = this;

        // verifyActivityParameters fills adType, provider and rewardedValue. It must run before
        // configurePrivacyPolicy and the adType switch below, because both read those fields.
        if (!verifyActivityParameters(getIntent().getExtras())) {
            LoggingUtilAds.e("Activity parameters are null when showing ad");
            activity.finish();
            return;
        }

        //Find views for static image
        staticImageLayout = findViewById(R.id.staticImageLayout);
        staticImageView = findViewById(R.id.staticImageView);
        staticCountdownTextView = findViewById(R.id.staticCountdownTextView);
        staticImageCloseButton = findViewById(R.id.staticImageCloseButton);

        //Find views for HTML
        htmlLayout = findViewById(R.id.htmlLayout);
        adWebView = findViewById(R.id.htmlWebView);
        htmlCountdownTextView = findViewById(R.id.htmlCountdownTextView);
        htmlCloseButton = findViewById(R.id.htmlCloseButton);

        //Find views for VAST
        vastLayout = findViewById(R.id.vastLayout);
        vastPlayer = findViewById(R.id.vastPlayer);
        vastCloseButton = findViewById(R.id.vastCloseButton);
        vastCountdownTextView = findViewById(R.id.vastCountdownTextView);

        //Find views for Video player
        videoLayout = findViewById(R.id.videoLayout);
        videoPlayer = findViewById(R.id.videoPlayer);
        videoPlayerClickButton = findViewById(R.id.videoPlayerClickButton);
        videoCountdownTextView = findViewById(R.id.videoCountdownTextView);
        videoCloseButton = findViewById(R.id.videoCloseButton);

        //Find views for privacy policy
        privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicyImage = findViewById(R.id.privacyPolicyImage);
        privacyPolicyText = findViewById(R.id.privacyPolicyText);
        // Runs after the privacy views are found, because it sets their image, text and click
        // listener.
        configurePrivacyPolicy();

        // Image, HTML and progressive video render here. VAST only stores its markup and
        // close-button flag, because its player is built later in onStart or onResume.
        switch (adType) {
            case "interstitial":
                if (interstitialAd == null) {
                    LoggingUtilAds.e("Interstitial ad is null when showing ad");
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                final AdData adData = interstitialAd.getAdData();
                burl = adData.getBurl();
                // Interstitials accept image, html, vast and video. The adm field holds the image
                // URI, the HTML markup, the VAST markup or the video URL, depending on the type.
                switch (adData.getType()) {
                    case "image":
                        renderStaticImage(adData);
                        break;
                    case "html":
                        renderHTML(adData);
                        break;
                    case "vast":
                        vastContent = adData.getAdm();
                        shouldShowVideoCloseButton = adData.isWithVideoCloseButton();
                        shouldRenderVAST = true;
                        break;
                    case "video":
                        // The flag must be set first, because renderVideo returns at once when it
                        // is false.
                        shouldRenderVideo = true;
                        renderVideo(adData);
                        break;
                    default:
                        // An unknown format is reported to the ad as an invalid response, and the
                        // activity closes before anything is shown.
                        interstitialAd.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.InvalidResponse, ErrorCodes.InvalidResponse.getMessage(), ZalneliaMediationInterstitialAd.ERROR_CONTEXT));
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                }
                break;
            case "rewardedVideo":
                if (rewardedVideoAd == null) {
                    LoggingUtilAds.e("Rewarded Video ad is null when showing ad");
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                final AdData rewardedAdData = rewardedVideoAd.getAdData();
                burl = rewardedAdData.getBurl();
                // Rewarded ads accept only VAST and progressive video. An image or HTML type ends
                // as an invalid response.
                switch (rewardedAdData.getType()) {
                    case "vast":
                        vastContent = rewardedAdData.getAdm();
                        shouldRenderVAST = true;
                        shouldShowVideoCloseButton = rewardedAdData.isWithVideoCloseButton();
                        break;
                    case "video":
                        shouldRenderVideo = true;
                        renderVideo(rewardedAdData);
                        break;
                    default:
                        rewardedVideoAd.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.InvalidResponse, ErrorCodes.InvalidResponse.getMessage(), ZalneliaMediationRewardedVideoAd.ERROR_CONTEXT));
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                }
                break;
            default:
        }
    }

    /**
     * Shows the image layout, starts the close countdown and loads adm as the image URI. Display
     * and billing are reported only once the image has loaded, and a failed load ends the
     * activity.
     */
    private void renderStaticImage(final AdData adData) {
        staticImageLayout.setVisibility(View.VISIBLE);

        setupCountdownForCloseButton(staticCountdownTextView, staticImageCloseButton, countdownStartTime, countdownInterval);

        // onAdLeftApplication is reported before the browser starts, so it is reported even when
        // no activity handles the click URL. A null URL, a null ad or a missing browser is caught
        // and only printed.
        staticImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    interstitialAd.onAdLeftApplication();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl()));
                    activity.startActivity(browserIntent);
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        //This Picasso callback will be invoked when an image has been loaded (or failed while loading)
        final Callback picassoCallback = new Callback() {
            @Override
            public void onSuccess() {
                if (interstitialAd != null) {
                    interstitialAd.onAdDisplayed();
                }

                // A failed send is queued on the shared resender and the resender is started, so
                // the billing request is retried later instead of being dropped.
                if (burl != null) {
                    final TrackingRequest request = new TrackingRequest(activity, burl);
                    disposable = SDKDependencyProvider.getZalneliaAdsTracker().send(request)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    s -> LoggingUtilAds.d(s), e -> {
                                        LoggingUtilAds.e("Interstitial image burl tracking failed");
                                        TrackingRequestResender trackingRequestResender = SDKDependencyProvider.getTrackingRequestResender();
                                        trackingRequestResender.addFailedTrackRequest(request);
                                        trackingRequestResender.start();
                                    });

                }
            }

            @Override
            public void onError(Exception e) {
                // A failed image download is reported as AssetDownload and the activity closes,
                // since there is nothing to show.
                if (interstitialAd != null) {
                    interstitialAd.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.AssetDownload, ErrorCodes.AssetDownload.getMessage(), ZalneliaMediationInterstitialAd.ERROR_CONTEXT));
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        };

        // Picasso delivers the callback on the main thread when the load ends. onDestroy cancels
        // the request if the activity goes away first.
        Picasso.get().load(Uri.parse(adData.getAdm())).into(staticImageView, picassoCallback);

        staticImageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null) {
                    interstitialAd.onAdClosed();
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Used only for interstitials. The web view client receives interstitialAd together with the
     * shared tracker and resender, and handles the page's own events.
     */
    private void renderHTML(final AdData adData) {
        htmlLayout.setVisibility(View.VISIBLE);
        // processAdHtml turns the adm markup into the page loaded below.
        String html = AdHtmlProcessor.processAdHtml(adData.getAdm());
        adWebView.setWebViewClient(new AdWebViewClient(activity, interstitialAd, SDKDependencyProvider.getZalneliaAdsTracker(), SDKDependencyProvider.getTrackingRequestResender()));
        adWebView.setWebChromeClient(new AdWebChromeClient());
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.setVerticalScrollBarEnabled(false);
        // A base URL is passed so that relative links in the markup resolve against it. The markup
        // itself is loaded as UTF-8 HTML.
        adWebView.loadDataWithBaseURL("https://adserver.example/", html, "text/html", "UTF-8", null);

        // The countdown starts as soon as loading is requested, not when the page finishes.
        setupCountdownForCloseButton(htmlCountdownTextView, htmlCloseButton, countdownStartTime, countdownInterval);

        htmlCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null) {
                    interstitialAd.onAdClosed();
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Plays adm as a progressive video through the shared cache proxy. The close button comes from
     * a delayed runnable or from the countdown, and reaching the end pays any reward and closes
     * the activity.
     */
    private void renderVideo(final AdData adData) {
        if (!shouldRenderVideo) {
            return;
        }
        videoLayout.setVisibility(View.VISIBLE);
        // Reveals the close button after countdownStartTime even if the player never becomes
        // ready, so a stalled video can still be closed.
        runnable = new Runnable() {
            @Override
            public void run() {
                videoCloseButton.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, countdownStartTime);

        MediationAdListener mediationAdListener = null;
        switch (adType) {
            case "interstitial":
                if (interstitialAd != null) {
                    mediationAdListener = interstitialAd.getAdListener();
                }
                break;
            case "rewardedVideo":
                if (rewardedVideoAd != null) {
                    mediationAdListener = rewardedVideoAd.getAdListener();
                }
                break;
            default:
        }

        // With no listener, the layout and the delayed close button still appear, but no player is
        // built, so nothing plays.
        if (mediationAdListener == null) {
            return;
        }
        mediationAdListenerForVideo = mediationAdListener;

        videoPlayer.setUseController(false);
        HttpProxyCacheServer proxy = SDKDependencyProvider.getHttpProxyCacheServer();
        videoPlayerCacheListener = new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            }
        };
        // Its callback is empty; onDestroy unregisters it from the proxy.
        proxy.registerCacheListener(videoPlayerCacheListener, adData.getAdm());
        // The player reads this proxy URL instead of the remote adm address, so the download goes
        // through the cache.
        String proxyUrl = proxy.getProxyUrl(adData.getAdm());

        simpleVideoPlayer = new SimpleExoPlayer.Builder(activity).build();
        simpleVideoPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
                if (mediationAdListenerForVideo != null) {
                    mediationAdListenerForVideo.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.PlayerError));
                }
            }

            @Override
            public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                if (mediationAdListenerForVideo != null) {
                    mediationAdListenerForVideo.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.AssetDownload));
                }
            }

            @Override
            public void onPlaybackStateChanged(EventTime eventTime, int state) {
                // For example, a rewardedValue extra of 10 gives RewardItem(10), while a missing
                // extra leaves 0 and the reward is reported with null. Unlike VAST, there is no
                // quartile check here.
                if (state == Player.STATE_READY) {
                    // STATE_READY can be reported again after rebuffering. Each time starts a new
                    // countdown in place of the running one.
                    setupCountdownForCloseButton(videoCountdownTextView, videoCloseButton, countdownStartTime, countdownInterval);
                } else if (state == Player.STATE_ENDED) {
                    if (mediationAdListenerForVideo != null) {
                        // A progressive video played to its end earns the reward.
                        if (mediationAdListenerForVideo instanceof MediationRewardedVideoListener) {
                            MediationRewardedVideoListener rewardedVideoAdListener = (MediationRewardedVideoListener) mediationAdListenerForVideo;
                            if (rewardedValue > 0) {
                                rewardedVideoAdListener.onUserRewardEarned(new RewardItem(rewardedValue));
                            } else {
                                rewardedVideoAdListener.onUserRewardEarned(null);
                            }
                        }
                        mediationAdListenerForVideo.onAdClosed();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        } );

        videoPlayer.setPlayer(simpleVideoPlayer);

        //Prepare the data source factory and generate the media source for the simple exo player
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ZalneliaAdsInfo"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder()
                        .setUri(Uri.parse(proxyUrl))
                        .build());

        videoPlayerClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the image click, onAdLeftApplication comes after startActivity, so it is
                // skipped when no browser handles the URL or the URL is null.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl()));
                    activity.startActivity(browserIntent);
                    mediationAdListenerForVideo.onAdLeftApplication();
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Closing here reports onAdClosed without a reward, even for a rewarded ad.
        videoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediationAdListenerForVideo != null) {
                    mediationAdListenerForVideo.onAdClosed();
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        // Calling setPlayWhenReady before prepare starts playback as soon as enough is buffered.
        // STATE_READY then starts the countdown.
        simpleVideoPlayer.setMediaSource(mediaSource);
        simpleVideoPlayer.setPlayWhenReady(true);
        simpleVideoPlayer.prepare();
    }

    /**
     * Builds an IMA ads loader and an ExoPlayer that play the stored VAST markup over a
     * placeholder asset. It can run again after releaseVastPlayer, and each run looks up the
     * listener again and builds a new loader and player.
     */
    private void renderVastPlayer() {
        if (!shouldRenderVAST) {
            return;
        }

        MediationAdListener mediationAdListener = null;
        switch (adType) {
            case "interstitial":
                if (interstitialAd != null) {
                    mediationAdListener = interstitialAd.getAdListener();
                }
                break;
            case "rewardedVideo":
                if (rewardedVideoAd != null) {
                    mediationAdListener = rewardedVideoAd.getAdListener();
                }
                break;
            default:
        }

        // Returns quietly when the ad or its listener is missing, leaving vastLayout as it was.
        if (mediationAdListener == null) {
            return;
        }
        mediationAdListenerForVast = mediationAdListener;

        // Missing markup is reported as EmptyAdData to the listener found above, and the activity
        // closes.
        if (vastContent == null) {
            mediationAdListenerForVast.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.EmptyAdData));
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        try {
            ImaAdsLoader.Builder adsLoaderBuilder = new ImaAdsLoader.Builder(activity);
            adsLoaderBuilder.setAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    // The IMA events drive the UI. STARTED starts the countdown when allowed and
                    // reports display, THIRD_QUARTILE marks the reward as earned, and
                    // ALL_ADS_COMPLETED pays any earned reward, then closes and finishes.
                    switch (adEvent.getType()) {
                        case STARTED:
                            if (shouldShowVideoCloseButton) {
                                setupCountdownForCloseButton(vastCountdownTextView, vastCloseButton, countdownStartTime, countdownInterval);
                            }
                            if (mediationAdListenerForVast != null) {
                                mediationAdListenerForVast.onAdDisplayed();
                            }
                            break;
                        case THIRD_QUARTILE:
                            shouldGiveReward = true;
                            break;
                        case ALL_ADS_COMPLETED:
                            vastPlayer.setVisibility(View.INVISIBLE);
                            // Only a rewarded listener is paid, and only after THIRD_QUARTILE. An
                            // interstitial listener goes straight to onAdClosed.
                            if (shouldGiveReward && mediationAdListenerForVast instanceof MediationRewardedVideoListener) {
                                MediationRewardedVideoListener mediationRewardedVideoListener = (MediationRewardedVideoListener) mediationAdListenerForVast;
                                if (rewardedValue > 0) {
                                    mediationRewardedVideoListener.onUserRewardEarned(new RewardItem(rewardedValue));
                                } else {
                                    mediationRewardedVideoListener.onUserRewardEarned(null);
                                }
                            }
                            if (mediationAdListenerForVast != null) {
                                mediationAdListenerForVast.onAdClosed();
                            }
                            if (activity != null) {
                                activity.finish();
                            }
                            break;
                        default:
                    }
                }
            });
            // A loader left from an earlier run is released before a new one replaces it, because
            // releaseVastPlayer keeps the loader alive.
            if (adsLoader != null) {
                adsLoader.release();
            }
            adsLoader = adsLoaderBuilder.build();

            vastLayout.setVisibility(View.VISIBLE);
            vastPlayer.setUseController(false);
            simpleVastPlayer = new SimpleExoPlayer.Builder(this).build();
            vastPlayer.setPlayer(simpleVastPlayer);
            // The loader gets the same player the view shows, so it can insert the ad into that
            // player's playback.
            adsLoader.setPlayer(simpleVastPlayer);

            //Prepare the data source factory and generate the media source for the simple exo player
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "PelradexAdsInfo"));
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            // The placeholder asset is the content stream that AdsMediaSource wraps; the ad itself
            // comes from the tag built below.
            ProgressiveMediaSource placeHolderMediaSource = mediaSourceFactory.createMediaSource(new MediaItem.Builder()
                    .setUri(Uri.parse("asset:///placeholder.mp4"))
                    .build());

            //Provide the vast tag here instead of the uri
            final DataSpec adTagDataSpec = new DataSpec.Builder()
                    .setUri(Util.getDataUriForString("video/mp4", vastContent))
                    .build();

            // vastPlayer serves as the ad view, and the fixed string identifies this source's ad
            // playback state.
            AdsMediaSource adsMediaSource = new AdsMediaSource(placeHolderMediaSource, adTagDataSpec, "ZalneliaAdsId", mediaSourceFactory, adsLoader, vastPlayer);
            // Events arrive on the main-thread handler. Only a load error acts: it reports
            // PlayerError and finishes the activity.
            adsMediaSource.addEventListener(handler, new MediaSourceEventListener() {

                @Override
                public void onLoadStarted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onLoadCompleted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onLoadCanceled(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onLoadError(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean b) {
                    if (mediationAdListenerForVast != null) {
                        mediationAdListenerForVast.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.PlayerError));
                    }

                    if (activity != null) {
                        activity.finish();
                    }
                }

                @Override
                public void onUpstreamDiscarded(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

                }

                @Override
                public void onDownstreamFormatChanged(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

                }
            });

            // Closing here skips ALL_ADS_COMPLETED, so a rewarded VAST ad closed early gets
            // onAdClosed but no reward callback.
            vastCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediationAdListenerForVast != null) {
                        mediationAdListenerForVast.onAdClosed();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

            // Playback begins once the player is prepared, and IMA then fires STARTED, which
            // starts the countdown.
            simpleVastPlayer.setMediaSource(adsMediaSource);
            simpleVastPlayer.setPlayWhenReady(true);
            simpleVastPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            if (mediationAdListenerForVast != null) {
                mediationAdListenerForVast.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.EmptyAdData));
            }

            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * This method will check the intent which should contain key-value pairs with adType(String),
     * provider(String), rewardedValue(int).
     */
    private boolean verifyActivityParameters(Bundle bundle) {
        if (bundle != null) {
            // A missing adType is the only failing case. provider and rewardedValue fall back to
            // their defaults.
            this.adType = bundle.getString("adType", null);
            // When the extra is missing, the provider name defaults to "PELRADEX".
            this.provider = AdProvider.fromName(bundle.getString("provider", "PELRADEX"));
            this.rewardedValue = bundle.getInt("rewardedValue", 0);

            // The error goes to whichever static ad is set, checking the interstitial first. If
            // neither is set, no ad is told.
            if (this.adType == null) {
                if (interstitialAd != null) {
                    interstitialAd.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.EmptyAdData, ErrorCodes.EmptyAdData.getMessage(), ZalneliaMediationInterstitialAd.ERROR_CONTEXT));
                } else if (rewardedVideoAd != null) {
                    rewardedVideoAd.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.EmptyAdData, ErrorCodes.EmptyAdData.getMessage(), ZalneliaMediationRewardedVideoAd.ERROR_CONTEXT));
                }
                return false;
            }
            return true;
        }

        // With no extras there is no ad type, so there is no ad to tell of the failure.
        return false;
    }

    /**
     * Picks the badge drawable, label and policy page from provider. Every provider except the one
     * listed case shares the default set.
     */
    private void configurePrivacyPolicy() {
        Drawable drawable;
        String text;
        String url;
        switch (provider) {
            case IMPROVE_DIGITAL:
                drawable = activity.getResources().getDrawable(R.drawable.ic_improve_digital);
                text = "Ads by Partner Exchange";
                url = "https://partner-exchange.example/privacy-policy/";
                break;
            default:
                drawable = activity.getResources().getDrawable(R.drawable.ic_close);
                text = "Ads by Default Network";
                url = "https://default-network.example/business/mobile-apps-privacy-policy.html";
                break;
        }

        privacyPolicyImage.setBackground(drawable);
        privacyPolicyText.setText(text);
        final String finalUrl = url;

        // The policy page opens over the ad without closing it. A failure to start a browser is
        // only printed.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                    activity.startActivity(browserIntent);
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On API 24 and above, the VAST player is built here and released in onStop, because from that
     * level a paused activity can still be visible in multi-window. Older levels use onResume and
     * onPause instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            renderVastPlayer();
            if (vastPlayer != null) {
                vastPlayer.onResume();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the ad is immersive full screen again after the user
        // returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        try {
            // Locks the screen to the current orientation family. A portrait start allows only the
            // two portrait rotations, and anything else allows only the two landscape ones.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On API 23 and below this is the only build point. On newer levels it runs only when
        // onStart left simpleVastPlayer null; for non-VAST ads renderVastPlayer returns at once.
        if (Util.SDK_INT <= 23 || (simpleVastPlayer == null)) {
            renderVastPlayer();
            if (vastPlayer != null) {
                vastPlayer.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases here on older API levels to pair with the build in onResume.
        if (Util.SDK_INT <= 23) {
            if (vastPlayer != null) {
                vastPlayer.onPause();
            }
            releaseVastPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the build in onStart for API 24 and above.
        if (Util.SDK_INT > 23) {
            if (vastPlayer != null) {
                vastPlayer.onPause();
            }
            releaseVastPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending reveal is removed before the handler is dropped, so it cannot fire after
        // teardown.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // The loader and both players are released here, because releaseVastPlayer never frees the
        // loader and the video player has no other release point.
        if (adsLoader != null) {
            adsLoader.release();
        }

        if (simpleVastPlayer != null) {
            simpleVastPlayer.release();
        }
        if (simpleVideoPlayer != null) {
            simpleVideoPlayer.release();
        }

        if (videoPlayerCacheListener != null) {
            HttpProxyCacheServer proxy = SDKDependencyProvider.getHttpProxyCacheServer();
            proxy.unregisterCacheListener(videoPlayerCacheListener);
        }

        if (adWebView != null) {
            adWebView.cleanUp();
            adWebView = null;
        }
        // Click listeners are cleared so these views stop holding anonymous classes that capture
        // this activity.
        if (htmlCloseButton != null) {
            htmlCloseButton.setOnClickListener(null);
        }
        if (staticImageCloseButton != null) {
            staticImageCloseButton.setOnClickListener(null);
        }
        if (staticImageView != null) {
            Picasso.get().cancelRequest(staticImageView);
            staticImageView.setOnClickListener(null);
        }
        if (vastCloseButton != null) {
            vastCloseButton.setOnClickListener(null);
        }
        if (videoPlayerClickButton != null) {
            videoPlayerClickButton.setOnClickListener(null);
        }
        if (videoCloseButton != null) {
            videoCloseButton.setOnClickListener(null);
        }
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(null);
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Clearing the static ads ends this show, so the next show needs setInterstitialAd or
        // setRewardedVideoAd called again. Later callbacks find null listeners and skip their
        // calls.
        mediationAdListenerForVast = null;
        mediationAdListenerForVideo = null;
        interstitialAd = null;
        rewardedVideoAd = null;
        adType = null;
        vastContent = null;
        shouldRenderVAST = false;
        activity = null;
        provider = null;
        runnable = null;
        super.onDestroy();
    }

    /**
     * Back closes the ad in any state. Each listener that was set gets onAdClosed, a static
     * interstitial gets it too, and then super.onBackPressed finishes the activity. No reward is
     * paid on this path.
     */
    @Override
    public void onBackPressed() {
        if (mediationAdListenerForVideo != null) {
            mediationAdListenerForVideo.onAdClosed();
        }
        if (mediationAdListenerForVast != null) {
            mediationAdListenerForVast.onAdClosed();
        }
        if (interstitialAd != null && interstitialAd.isStatic()) {
            interstitialAd.onAdClosed();
        }
        super.onBackPressed();
    }

    /**
     * Releases only the player. adsLoader stays alive until the next render replaces it or
     * onDestroy. Does nothing while renderVastPlayer has built no player.
     */
    private void releaseVastPlayer() {
        if (!shouldRenderVAST || simpleVastPlayer == null) {
            return;
        }

        // The loader and view are detached first so neither keeps referring to the released
        // player. The next render attaches a new one.
        adsLoader.setPlayer(null);
        vastPlayer.setPlayer(null);
        simpleVastPlayer.release();
        simpleVastPlayer = null;
    }

    /**
     * Hides the close button and shows a whole-second countdown that swaps to the button when the
     * timer ends. A timer still running is cancelled first, so only one runs.
     */
    private void setupCountdownForCloseButton(TextView countDownTimerTextView, ImageButton closeButton, long countDownTime, long interval) {
        final TextView countdownTextView = countDownTimerTextView;
        closeButton.setVisibility(View.INVISIBLE);
        countdownTextView.setVisibility(View.VISIBLE);
        // The first label shows whole seconds before the first tick; for example, 5000 / 1000 = 5.
        countdownTextView.setText(String.valueOf(countDownTime / 1000));

        final ImageButton imageButton = closeButton;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDownTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1 rounds the label up. At 4990 ms it shows 4 + 1 = 5, and at 990 ms it
                // shows 0 + 1 = 1, so 0 never appears before onFinish.
                long remainingTime = (millisUntilFinished / 1000) + 1;
                countdownTextView.setText(String.valueOf(remainingTime));
            }

            @Override
            public void onFinish() {
                countdownTextView.setVisibility(View.INVISIBLE);
                imageButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Android creates activities through this no-argument constructor.
     */
    public ZalneliaAdsActivity() {
    }

    /**
     * Must be called before the activity starts. onCreate reads this static ad, and onDestroy sets
     * it back to null.
     */
    public static void setInterstitialAd(ZalneliaMediationInterstitialAd interstitialAd) {
        ZalneliaAdsActivity.interstitialAd = interstitialAd;
    }

    /**
     * Must be called before the activity starts for a rewarded show. onCreate reads it, and
     * onDestroy clears it.
     */
    public static void setRewardedVideoAd(ZalneliaMediationRewardedVideoAd rewardedVideoAd) {
        ZalneliaAdsActivity.rewardedVideoAd = rewardedVideoAd;
    }
}
