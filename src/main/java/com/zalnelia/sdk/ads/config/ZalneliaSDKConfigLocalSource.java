/*
 * Loads the SDK config bundled in the app's assets and parses it with Gson. The file name given at
 * construction is used when an asset of that name exists. Otherwise it falls back to
 * sdk_config.json.
 */
package com.zalnelia.sdk.ads.config;

import android.content.Context;

import com.zalnelia.sdk.ads.config.models.ZalneliaSDKConfig;
import com.zalnelia.sdk.ads.utils.file.FileUtils;
import com.google.gson.Gson;

public class ZalneliaSDKConfigLocalSource {

  private Gson gson;
  private String defaultSDKConfigFileName;

  public ZalneliaSDKConfigLocalSource(Gson gson, String defaultSDKConfigFileName) {
    this.gson = gson;
    this.defaultSDKConfigFileName = defaultSDKConfigFileName;
  }

  public ZalneliaSDKConfig loadSDKConfig(Context context) {
    String sdkConfigFileName = "sdk_config.json";
    if (FileUtils.isAssetFileExist(context, "", defaultSDKConfigFileName)) {
      sdkConfigFileName = defaultSDKConfigFileName;
    }
    String configJsonString = FileUtils.readFileAsString(context, sdkConfigFileName);
    return gson.fromJson(configJsonString, ZalneliaSDKConfig.class);
  }
}
