/*
 * Public facade of the ads SDK. Initialization goes to a static method of InternalZalneliaAds.
 * Settings, the initialized flag and the initialization status are read from or written to its
 * singleton.
 */
package com.zalnelia.sdk.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.sdk.ads.initialization.InitializationStatus;
import com.zalnelia.sdk.ads.initialization.OnZalneliaAdsInitializationCompleted;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.utils.settings.Settings;

/**
 * Static entry point that forwards every call to the InternalZalneliaAds singleton; the getters go
 * through getInstance() and so hold no state of their own.
 */
public class ZalneliaAds {

  public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.ZalneliaAds";

  /**
   * This is the only call that does not go through getInstance(). The context, settings and
   * completion callback are passed on unchanged.
   */
  public static void initialize(@NonNull Context context,
      @Nullable Settings settings,
      @NonNull OnZalneliaAdsInitializationCompleted initializationCompleted) {
    InternalZalneliaAds.initialize(context, settings, initializationCompleted);
  }

  public static void setSettings(@Nullable Settings settings) {
    InternalZalneliaAds.getInstance().setSettings(settings);
  }

  @Nullable public static Settings getSettings() {
    return InternalZalneliaAds.getInstance().getSettings();
  }

  public static boolean isInitialized() {
    return InternalZalneliaAds.getInstance().isInitialized();
  }

  @Nullable public static InitializationStatus getInitializationStatus() {
    return InternalZalneliaAds.getInstance().getInitializationStatus();
  }
}
