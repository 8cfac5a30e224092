/*
 * Serves game configuration JSON from local storage under the key GameConfig. When that key is
 * missing, it seeds it from the bundled asset defaultGameConfigAndroid.json. getInstance creates
 * one shared instance with the first Context passed. getConfigAll and getConfigValue read the
 * stored string, processConfigJSON replaces it and notifies the config callbacks, and resetConfig
 * deletes it so the next read reseeds from the asset. requestConfig sends a ConfigEvent through
 * the SDK, and it and both read methods return early when the config feature is disabled.
 */
package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {


    private Context context;
    private final FileAssetsUtil fileAssetsUtil;
    public static final String FEATURE_NAME = "config";
    private static volatile ConfigManager mInstance = null;
    private static final Object lock = new Object();


    /**
     * Double-checked locking on the volatile field: later calls ignore their Context and return
     * the instance built with the first one.
     */
    public static ConfigManager getInstance(Context context) {
        if(mInstance == null) {
            synchronized(lock) {
                if(mInstance == null)
                    mInstance = new ConfigManager(context, PelradexSDK.getFileAssetsUtil());
            }
        }
        return mInstance;
    }


    private ConfigManager(Context context, FileAssetsUtil fileAssetsUtil) {
        this.context = context;
        this.fileAssetsUtil = fileAssetsUtil;
    }

    /**
     * Reads the whole asset in a single read sized by available(), then round-trips it through
     * JSONObject to check the text. On a JSON error it returns the raw text; on an I/O error
     * before the read completes it returns null.
     */
    private String loadGameConfigFromAssets(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfigAndroid.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            return new JSONObject(json).toString();
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Returns the androidSdkConfig entry of the file supplied by fileAssetsUtil, or null when that
     * key is absent. As in the game loader, a parse failure returns the raw file text.
     */
    private String loadSDKConfigFromAssets(Context context, FileAssetsUtil fileAssetsUtil) {
        String json = null;
        try {
            InputStream is = fileAssetsUtil.getGameConfigFileAsset(context);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            JSONObject configObject = new JSONObject(json);
            return configObject.has("androidSdkConfig") ? configObject.getString("androidSdkConfig") : null;
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Returns the whole config as a JSON string, dropping the androidSdkConfig and iosSdkConfig
     * entries unless includeSdk is true. It gives "{}" when the feature is off, and null when no
     * config can be loaded or parsed.
     */
    public String getConfigAll(boolean includeSdk) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "{}";
        }

        String config = PelradexSDK.getInstance(this.context).getStorageUtil().getString("GameConfig", null);

        if(config == null) {
            config = loadGameConfigFromAssets(context);

            if(config == null) {
                return null;
            }

            // The asset text is stored before it is parsed, so later calls take the stored branch
            // even if this parse fails.
            PelradexSDK.getInstance(this.context).getStorageUtil().putString("GameConfig", config);

            try {
                JSONObject baseConfig = new JSONObject(config);

                if(!includeSdk) {

                    if(baseConfig.has("androidSdkConfig"))
                        baseConfig.remove("androidSdkConfig");

                    if(baseConfig.has("iosSdkConfig"))
                        baseConfig.remove("iosSdkConfig");
                }

                return baseConfig.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                JSONObject baseConfig = new JSONObject(config);

                if(!includeSdk) {

                    if(baseConfig.has("androidSdkConfig"))
                        baseConfig.remove("androidSdkConfig");

                    if(baseConfig.has("iosSdkConfig"))
                        baseConfig.remove("iosSdkConfig");
                }
                return baseConfig.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Looks up one top-level key as a string. It returns "" when the feature is off and null when
     * the key is missing or no config can be loaded; a missing key also logs a warning.
     */
    public String getConfigValue(String key) {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "";
        }

        String config = PelradexSDK.getInstance(this.context).getStorageUtil().getString("GameConfig", null);


        if(config == null) {

            config = loadGameConfigFromAssets(context);


            if(config == null) {
                return null;
            }

            PelradexSDK.getInstance(context).getStorageUtil().putString("GameConfig", config);

            try {
                JSONObject baseConfig = new JSONObject(config);
                // On this first-load path, a missing androidSdkConfig key is not filled in from
                // the SDK asset the way it is in the stored branch below.
                return baseConfig.getString(key);
            } catch (JSONException e) {
                LoggingUtil.w("Error retrieving values for key: " + key);
            }
        }
        else {

            try {
                JSONObject baseConfig = new JSONObject(config);
                // Return default android sdk config
                if (key.equals("androidSdkConfig") && !baseConfig.has("androidSdkConfig") ) {
                    // For example, a stored {"a":1} queried for androidSdkConfig yields the SDK
                    // asset's entry, while a query for a missing "b" falls through to getString
                    // and the catch.
                    return loadSDKConfigFromAssets(context, fileAssetsUtil);
                }
                return baseConfig.getString(key);
            } catch (JSONException e) {
                LoggingUtil.w("Error retrieving values for key: " + key);
            }
        }
        return null;
    }

    /**
     * A null argument is ignored. Otherwise the string is stored without JSON validation, and
     * configDataUpdated fires after the write so listeners see the new value.
     */
    public void processConfigJSON(String configJson) {
        if(configJson != null) {
            StorageUtil storageUtil = PelradexSDK.getInstance(this.context).getStorageUtil();
            storageUtil.putString("GameConfig", configJson);
            PelradexSDK.getInstance(this.context).getConfigDataCallbacks().configDataUpdated();
        }
    }


    public void requestConfig() {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // The event is marked as a config request and passed to trackEvent with a null second
        // argument.
        ConfigEvent configEvent = new ConfigEvent(this.context);
        configEvent.setRequestConfig();
        PelradexSDK.getInstance(context).trackEvent(configEvent, null);
    }

    /**
     * Not gated by the feature flag. After removal, the next getConfigAll or getConfigValue
     * reloads the bundled asset and stores it again.
     */
    public void resetConfig () {

        PelradexSDK.getInstance(this.context).getStorageUtil().remove("GameConfig");
    }
}
