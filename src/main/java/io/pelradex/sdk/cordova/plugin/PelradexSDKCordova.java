/*
 * Bridges a Cordova JavaScript layer to the native SDK singleton returned by
 * PelradexSDK.getInstance. Calls from JavaScript enter through execute, which reads one options
 * object from the first argument and dispatches on the action name. Helpers turn that JSON into
 * SDK calls, and getters send a JSON or string result back on the same call's callback. Events
 * flow the other way: initialize builds listener wrappers once, initialiseSDK hands them to the
 * SDK, and each listener forwards its event through cordovaSendMessage on the callback kept from
 * the "initialise" action. Activity lifecycle events and permission results are also passed on to
 * the SDK.
 */
package io.pelradex.sdk.cordova.plugin;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.OnConfigDataListener;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.initialization.OnIntializationData;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.localization.OnLocalizationListener;
import io.pelradex.sdk.splashscreen.OnSplashScreenListener;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.OnIAPListener;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.agegate.OnAgeGateListener;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.privacy.OnPrivacyPolicyListener;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PelradexSDKCordova class is the entry point of the plugin application.
 */

public class PelradexSDKCordova extends CordovaPlugin {
    /**
     * Long-lived event channel: the callback of the most recent "initialise" call, reused by
     * cordovaSendMessage for every SDK event; while it is null, events are dropped.
     */
    private CallbackContext connectionCallbackContext;
    /**
     * Set only by the "initialise" action; the lifecycle overrides read cordova.getContext()
     * directly instead of this field.
     */
    private Context context;


    /**
     * The wrappers are static, so all instances of this class share them. setupSDKCallbacks
     * replaces them on each initialize, and their anonymous listeners call cordovaSendMessage on
     * the instance that created them.
     */
    private static InitializationDataCallbacks initializationDataCallbacks;
    private static AgeGateCallbacks ageGateCallbacks;
    private static PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private static ConfigDataCallbacks configDataCallbacks;
    private static SplashScreenCallbacks splashScreenCallbacks;
    private static IAPCallbacks iapCallbacks;
    private static LocalizationCallbacks localizationCallbacks;

    /**
     * Called after plugin construction and fields have been initialized.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Building the wrappers here means the static fields are set by the time initialiseSDK
        // passes them to the options builder.
        setupSDKCallbacks();
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject options;
        // Every action needs a JSON object as the first argument, including actions that ignore
        // options. For example, exec with [] or ["x"] reports an error on the callback and returns
        // false, so callers pass {} when nothing is needed.
        try {
            options = args.getJSONObject(0);
        } catch (JSONException e) {
            callbackContext.error("Error encountered: " + e.getMessage());
            return false;
        }

        // Helper failures, such as a missing required key, throw JSONException out of execute.
        // Actions that only trigger SDK work return true without sending any result on
        // callbackContext.
        switch (action) {
            case "initialise":
                // The context is only set here. Actions that use the context field before
                // "initialise" call PelradexSDK.getInstance with null.
                context = cordova.getContext();
                // This callback gets no direct reply; it stays open and later receives each SDK
                // event from cordovaSendMessage. A second "initialise" replaces it, so events then
                // reach only the newest JavaScript callback.
                connectionCallbackContext = callbackContext;
                initialiseSDK(options);
                return true;

            case "getPelradexDeviceId":
                callbackContext.success(PelradexSDK.getInstance(context).getDeviceId());
                return true;

            case "getPelradexUserId":
                callbackContext.success(PelradexSDK.getInstance(context).getPelradexUID());
                return true;

            case "addExternalId":
                addExternalId(options);
                return true;

            case "removeExternalId":
                removeExternalId(options);
                return true;

            case "trackEvent":
                trackEvent(options);
                return true;

            case "getFeatureVersionId":
                callbackContext.success(getFeatureVersionId(options));
                return true;

            case "getGDPRSettings":
                callbackContext.success(getGDPRSettings());
                return true;

            case "setGDPRSettings":
                setGDPRSettings(options);
                return true;

            case "getConfig":
                // The map from getConfigAll(false) is wrapped in a JSON object and sent as the
                // result.
                callbackContext.success(new JSONObject(PelradexSDK.getInstance(context).getConfigAll(false)));
                return true;

            case "showSplashScreen":
                PelradexSDK.getInstance(context).showSplashScreen();
                return true;

            case "requestSplashScreen":
                requestSplashScreen(options);
                return true;

            case "getLocalization":
                callbackContext.success(getLocalization(options));
                return true;

            case "getLocalizationArgs":
                callbackContext.success(getLocalizationArgs(options));
                return true;

            case "getLocalizationMap":
                callbackContext.success(getLocalizationMap(options));
                return true;

            case "requestLocalization":
                requestLocalization(options);
                return true;

            case "showAppSettings":
                PelradexSDK.getInstance(context).showAppSettings();
                return true;

            case "requestATTPermission":
                // Android has no such permission request, so this replies with a fixed success
                // string and does not call the SDK.
                callbackContext.success("ATT Permission is not supported on Android");
                return true;

            case "showPrivacyPolicySettings":
                PelradexSDK.getInstance(context).showPrivacyPolicySettings();
                return true;

            case "showAppRatePopup":
                showAppRatePopup(options);
                return true;

            // No result is sent on the callback here; the false return value is the only signal of
            // an unknown action.
            default:
                // error invalid action
                return false;
        }
    }


    /**
     * Each lifecycle override calls the superclass first and then forwards to the SDK. It uses
     * cordova.getContext() rather than the context field, so it works even before "initialise".
     */
    @Override
    public void onStart() {
        super.onStart();
        PelradexSDK.getInstance(cordova.getContext()).onStart();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        PelradexSDK.getInstance(cordova.getContext()).onResume();

    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        PelradexSDK.getInstance(cordova.getContext()).onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PelradexSDK.getInstance(cordova.getContext()).onDestroy();

    }

    /**
     * The request code and both arrays go to the SDK unchanged, after the superclass has handled
     * them.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        PelradexSDK.getInstance(cordova.getContext()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds one wrapper per SDK event family. Each forwarded event is named after its listener
     * method, and any extra fields are packed into a JSON string payload or omitted.
     */
    private void setupSDKCallbacks() {
        initializationDataCallbacks = new InitializationDataCallbacks(new OnIntializationData() {
            @Override
            public void InitializationCompleted() {
                cordovaSendMessage("InitializationCompleted", null);
            }

            @Override
            public void UserIdChangeRequest(String payload) {
                // The SDK's payload string is forwarded as it is, not wrapped in a JSON object
                // like the payloads of the other events.
                cordovaSendMessage("UserIdChangeRequest", payload);
            }

            @Override
            public void UserIdChangeCompleted() {
                cordovaSendMessage("UserIdChangeCompleted", null);
            }

            @Override
            public void GameVersionStatus(String payload) {

            }
        });
        ageGateCallbacks = new AgeGateCallbacks(new OnAgeGateListener() {

            @Override
            public void AgeGateStatus(boolean allowedToGoBeyond, String age, boolean defaultBehaviour) {
                // Example: allowedToGoBeyond true, age "15" and defaultBehaviour false give the
                // payload {"passed":true,"age":"15","checkPrivacyPolicy":false}. The JSONException
                // branch only logs, and the partly filled object is still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("passed", allowedToGoBeyond);
                    json.put("age", age);
                    json.put("checkPrivacyPolicy", defaultBehaviour);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("AgeGateStatus", json.toString());

            }
        });
        privacyPolicyCallbacks = new PrivacyPolicyCallbacks(new OnPrivacyPolicyListener() {
            @Override
            public void PrivacyPolicyStatus(boolean hasAccepted) {
                JSONObject json = new JSONObject();
                try {
                    json.put("accepted", hasAccepted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("PrivacyPolicyStatus", json.toString());
            }
        });
        configDataCallbacks = new ConfigDataCallbacks(new OnConfigDataListener() {
            @Override
            public void ConfigError(ErrorCodes errorCode) {
                // The error code is not included, so JavaScript only learns that a config error
                // happened.
                cordovaSendMessage("ConfigError", null);
            }

            @Override
            public void FirebaseRemoteConfigUpdated() {
                cordovaSendMessage("FirebaseRemoteConfigUpdated",null);
            }

            @Override
            public void ConfigDataUpdated() {
                cordovaSendMessage("ConfigDataUpdated", null);
            }
        });
        splashScreenCallbacks = new SplashScreenCallbacks(new OnSplashScreenListener() {
            @Override
            public void SplashScreenOpenShop() {
                cordovaSendMessage("SplashScreenOpenShop", null);
            }

            @Override
            public void SplashScreenOpen() {
                cordovaSendMessage("SplashScreenOpen", null);
            }

            @Override
            public void SplashScreenClosed() {
                cordovaSendMessage("SplashScreenClosed", null);
            }

            @Override
            public void SplashScreenAvailable(String type) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("SplashScreenAvailable", json.toString());
            }

            @Override
            public void SplashScreenNotAvailable() {
                cordovaSendMessage("SplashScreenNotAvailable", null);
            }

            @Override
            public void SplashScreenData(String s) {
                // The SDK's data string goes under "payload", so JavaScript sees a string inside
                // the JSON string, e.g. {"payload":"..."}.
                JSONObject json = new JSONObject();
                try {
                    json.put("payload", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("SplashScreenData", json.toString());
            }

            @Override
            public void SplashScreenError(ErrorCodes errorCode) {
                // As with the config error, only the event name is sent; the error code stays on
                // the native side.
                cordovaSendMessage("SplashScreenError", null);
            }
        });
        iapCallbacks = new IAPCallbacks(new OnIAPListener() {

            @Override
            public void IAPValid(String skuId) {
                // The sku id is dropped, and IAPInvalid drops the reason too, so JavaScript
                // receives only the event name.
                cordovaSendMessage("IAPValid", null);

            }

            @Override
            public void IAPInvalid(String skuId, String reason) {
                cordovaSendMessage("IAPInvalid", null);
            }

            @Override
            public void IAPServerError(ErrorCodes errorCode) {
                cordovaSendMessage("IAPServerError", null);

            }

            @Override
            public void IAPRequestPurchase(String skuId, String campaignName) {
                // Unlike IAPValid and IAPInvalid, this event carries both the sku id and the
                // campaign name to JavaScript.
                JSONObject json = new JSONObject();
                try {
                    json.put("skuId", skuId);
                    json.put("campaignName", campaignName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("IAPRequestPurchase", json.toString());

            }
        });

        localizationCallbacks = new LocalizationCallbacks(new OnLocalizationListener() {
            @Override
            public void LocalizationAvailable(String locale, boolean isDefaultLocale) {
                // Example: locale "fr" and isDefaultLocale false give the payload
                // {"locale":"fr","isDefaultLocale":false}.
                JSONObject json = new JSONObject();
                try {
                    json.put("locale", locale);
                    json.put("isDefaultLocale", isDefaultLocale);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cordovaSendMessage("LocalizationAvailable", json.toString());
            }

            @Override
            public void LocalizationError(ErrorCodes errorCode) {
                cordovaSendMessage("LocalizationError", null);
            }

            @Override
            public void LocalizationNotAvailable() {
                cordovaSendMessage("LocalizationNotAvailable", null);
            }
        });

    }

    /**
     * Sends one event to JavaScript as a JSON string of the form {"name": event, "message":
     * payload}. The payload is itself a JSON string, so the message is encoded twice and
     * JavaScript must parse it again; a null payload becomes the string "{}". Example:
     * ("PrivacyPolicyStatus", "{\"accepted\":true}") sends
     * {"name":"PrivacyPolicyStatus","message":"{\"accepted\":true}"}.
     */
    private void cordovaSendMessage(String event, String payload) {

        PluginResult result;

        // Until "initialise" has stored a callback, events are discarded rather than queued.
        if (connectionCallbackContext != null) {
            try {
                JSONObject messageObject = new JSONObject();

                messageObject.put("name", event);
                if(payload != null)
                    messageObject.put("message", payload);
                else
                    messageObject.put("message", "{}");

                result = new PluginResult(PluginResult.Status.OK, messageObject.toString());
            } catch (JSONException e) {
                // A JSON failure still produces a result, with JSON_EXCEPTION status and no
                // message, and it keeps the channel open like any other result.
                result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            }
            // Keeping the callback lets the same JavaScript success handler receive every later
            // event; without it Cordova releases the callback after the first result.
            result.setKeepCallback(true);
            connectionCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Turns the JavaScript options into InitializationOptions and starts the SDK with the current
     * Activity. A present key switches that feature's auto-processing on whatever its value;
     * absent keys leave the defaults below.
     */
    private void initialiseSDK(JSONObject options) throws JSONException {
        boolean isPrivacyPolicyAutoProcessed = false;
        boolean isAgeGateAutoProcessed = false;
        boolean withAgeGate = false;
        boolean withPrivacyPolicy = false;

        // Default age gate options, used unless age gating is enabled and ageGateOptions is
        // supplied.
        InitializationOptions.AgeGateOptions ageGateOptions = new InitializationOptions.AgeGateOptions(
                false, 12);

        if (options.has("withAgeGate")) {
            // The key's presence alone enables auto-processing: {"withAgeGate": false} still sets
            // isAgeGateAutoProcessed to true, with withAgeGate false.
            isAgeGateAutoProcessed = true;
            withAgeGate = options.getBoolean("withAgeGate");

            // ageGateOptions
            if (withAgeGate && options.has("ageGateOptions")) {
                JSONObject ageGate = options.getJSONObject("ageGateOptions");
                // Once ageGateOptions is present, both shouldBlock and requiredAge are required; a
                // missing one throws JSONException before the SDK starts. Example: {"shouldBlock":
                // true, "requiredAge": 16} replaces the default (false, 12).
                ageGateOptions = new InitializationOptions.AgeGateOptions(
                        ageGate.getBoolean("shouldBlock"), ageGate.getInt("requiredAge")
                );
            }
        }
        if (options.has("withPrivacyPolicy")) {
            isPrivacyPolicyAutoProcessed = true;
            withPrivacyPolicy = options.getBoolean("withPrivacyPolicy");
        }
        PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
        if (options.has("environment")) {

            String env = options.getString("environment");
            // Only an exact match with the staging environment's name selects staging. Any other
            // string, including one that differs in case, keeps production.
            if (env.equals(PelradexEnvironment.STAGING.getName())) {
                environment = PelradexEnvironment.STAGING;
            }
        }
        HashMap<String, String> externalIds = new HashMap<>();
        if (options.has("externalIds")) {

            JSONArray jsonArray = options.getJSONArray("externalIds");
            // Each array element must be an object with provider and id. A repeated provider keeps
            // the last id: [{provider:"a",id:"1"},{provider:"a",id:"2"}] maps a to "2".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                externalIds.put(jsonObject.getString("provider"), jsonObject.getString("id"));
            }
        }


        // All seven listener wrappers come from the static fields built in setupSDKCallbacks.
        InitializationOptions initializationOptions = new InitializationOptions.Builder()
                .setInitializationCallbacks(initializationDataCallbacks)
                .setAgeGateCallbacks(ageGateCallbacks)
                .setPrivacyPolicyCallbacks(privacyPolicyCallbacks)
                .setConfigDataCallbacks(configDataCallbacks)
                .setSplashScreenCallbacks(splashScreenCallbacks)
                .setIapCallbacks(iapCallbacks)
                .setLocalizationCallbacks(localizationCallbacks)
                  .setWithAgeGate(withAgeGate, ageGateOptions)
                  .setAutoProcessAgeGate(isAgeGateAutoProcessed)
                  .setWithPrivacyPolicy(withPrivacyPolicy)
                  .setAutoProcessPrivacyPolicy(isPrivacyPolicyAutoProcessed)
                .setEnvironment(environment)
                .setExternalIds(externalIds)
                .setPluginInformation("Cordova", "5.0.0")
                .build();

        // Uses the context set just before in execute, together with the current Activity.
        PelradexSDK.getInstance(context).init(cordova.getActivity(), initializationOptions);
    }

    private void trackEvent(JSONObject options) throws JSONException {
        String eventName = options.getString("eventName");
        JSONObject parameters = options.getJSONObject("parameters");
        // parameters must be a JSON object, not a string or an array; the third argument is always
        // null here.
        PelradexSDK.getInstance(context).trackSpecialEvent(eventName, parameters, null);
    }

    private JSONObject getFeatureVersionId(JSONObject options) throws JSONException {
        JSONObject json = new JSONObject();
        String name = options.getString("featureName");
        json.put("featureVersionId", PelradexSDK.getInstance(context).getFeatureVersionId(name));
        return json;
    }

    private void setGDPRSettings(JSONObject options) throws JSONException {
        // getBoolean also accepts the strings "true" and "false" in any case; any other value
        // throws.
        Boolean withPersonalisedAds = options.getBoolean("withPersonalisedAds");
        Boolean withPersonalisedContent = options.getBoolean("withPersonalisedContent");
        PelradexSDK.getInstance(context).setGDPRSettings(withPersonalisedAds, withPersonalisedContent);
    }

    private JSONObject getGDPRSettings() throws JSONException {
        // A key missing from the SDK's map gives null, and putting null removes that key, so the
        // result then lacks that field.
        HashMap<String, Boolean> map = PelradexSDK.getInstance(context).getGDPRSettings();
        JSONObject json = new JSONObject();
        json.put("withPersonalisedAds", map.get("withPersonalisedAds"));
        json.put("withPersonalisedContent", map.get("withPersonalisedContent"));
        return json;
    }

    private void addExternalId(JSONObject options) throws JSONException {
        String externalPartner = options.getString("externalPartner");
        String id = options.getString("id");
        PelradexSDK.getInstance(context).addExternalId(externalPartner, id);
    }
    private void removeExternalId(JSONObject options) throws JSONException {
        String externalPartner = options.getString("externalPartner");
        PelradexSDK.getInstance(context).removeExternalId(externalPartner);
    }
    private void requestSplashScreen(JSONObject options) throws JSONException {
        // Without a type key the SDK is called with null; a present value is read as a string.
        if (options.has("type")) {
            String type = options.getString("type");
            PelradexSDK.getInstance(context).requestSplashScreen(type);
        } else {
            PelradexSDK.getInstance(context).requestSplashScreen(null);
        }
    }

    private void requestLocalization(JSONObject options) throws JSONException {
        String locale = options.getString("locale");
        boolean fallbackToDefaultLocale = options.getBoolean("fallbackToDefaultLocale");
        PelradexSDK.getInstance(context).requestLocalization(locale, fallbackToDefaultLocale);
    }

    private JSONObject getLocalization(JSONObject options) throws JSONException {
        String key = options.getString("key");
        String defaultValue = options.getString("defaultValue");
        JSONObject json = new JSONObject();
        json.put("value", PelradexSDK.getInstance(context).getLocalization(key, defaultValue));
        return json;
    }

    private JSONObject getLocalizationArgs(JSONObject options) throws JSONException {
        String key = options.getString("key");
        String defaultValue = options.getString("defaultValue");
        // args is a JSON array encoded as a string, e.g. "[\"apples\",\"3\"]", which Gson turns
        // into {"apples","3"} for the formatted lookup. The key is required, because getString
        // throws when it is absent.
        String args = options.getString("args");

        // The anonymous TypeToken subclass carries the target type at runtime so Gson knows what
        // to build.
        Type type = new TypeToken<String[]>() {
        }.getType();

        String[] valueArgs = PelradexSDK.getInstance(context).getGson().fromJson(args, type);

        JSONObject json = new JSONObject();
        json.put("value", PelradexSDK.getInstance(context).getLocalization(key, defaultValue, valueArgs));
        return json;
    }

    private JSONObject getLocalizationMap(JSONObject options) throws JSONException {
        String key = options.getString("key");
        String defaultValue = options.getString("defaultValue");
        // args must be a JSON object encoded as a string, e.g. "{\"count\":\"3\"}", which Gson
        // turns into a map from count to "3". getString throws when the key is absent.
        String args = options.getString("args");

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        HashMap<String, String> valueArgs = new HashMap<>();
        if (args != null) {
            valueArgs = PelradexSDK.getInstance(context).getGson().fromJson(args, type);
        }

        JSONObject json = new JSONObject();
        json.put("value", PelradexSDK.getInstance(context).getLocalization(key, defaultValue, valueArgs));
        return json;
    }
    /**
     * All six keys are required. The feedbackUrl value is passed as the fourth argument, and both
     * counts are read with getInt, which also accepts numeric strings.
     */
    private void showAppRatePopup(JSONObject options) throws JSONException {
        String rejectText = options.getString("rejectText");
        String laterText = options.getString("laterText");
        String message = options.getString("message");
        String iTunesId = options.getString("feedbackUrl");
        int triggerCount = options.getInt("triggerCount");
        int laterCount = options.getInt("laterCount");
        PelradexSDK.getInstance(context).showAppRatePopup(rejectText, laterText, message, iTunesId, triggerCount, laterCount);
    }
}
