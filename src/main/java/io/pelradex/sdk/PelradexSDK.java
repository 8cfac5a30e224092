/*
 * Runs the game-services features of one SDK instance per process: device and backend ids, event
 * tracking, splash screens, localization, app-rate prompts, and an age gate followed by a privacy
 * policy. getInstance must first receive a Context; that call reads the bundled config and the
 * stored state. init must then supply the Activity and the options before any dialog can show and
 * before calls go to the chosen environment. Every backend call goes through request, which runs
 * on one background thread and hands status and JSON back on the main looper. Answers are kept in
 * StorageUtil under fixed keys and sent again with each later call through identity.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.Gson;

import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.TrackEventCallback;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.utils.assets.FileAssetsUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game-services SDK: one per process. It talks JSON over https to the chosen environment's
 * backend (off the main thread, answers handled on the main looper), keeps its state in
 * StorageUtil and shows its dialogs on the Activity given to init.
 */
public class PelradexSDK {

    private static final String DEFAULT_SPLASH_SCREEN_TYPE = "promo";
    private static final FileAssetsUtil fileAssetsUtil = new FileAssetsUtil();
    private static PelradexSDK instance;

    private Context context;
    private StorageUtil storageUtil;
    private Activity activity;
    // Until init gives the game's options, events go to no one and calls go to PRODUCTION.
    private InitializationOptions options = new InitializationOptions.Builder().build();
    /**
     * The androidSdkConfig object of the bundled game config, read once in attach. It supplies the
     * bundled features and the default locale; it stays empty when the asset is missing or not
     * JSON.
     */
    private JSONObject sdkConfig = new JSONObject();
    private JSONObject localization = new JSONObject();
    /**
     * The last splash screen answer, held until showSplashScreen uses it up; a newer successful
     * request replaces it.
     */
    private JSONObject splashScreen;
    /**
     * Dialogs now showing: show adds them and their dismiss listener removes them, so onDestroy
     * can close whatever is still open.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Daemon, so a pending call never keeps the process alive.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        // One worker thread, so backend calls run one after another in the order request queued
        // them.
        Thread thread = new Thread(r, "PelradexSDK");
        thread.setDaemon(true);
        return thread;
    });

    /** The backend's answer: status 0 when it was unreachable, body null when it was not JSON. */
    private interface Answer {
        void done(int status, JSONObject body);
    }

    /**
     * The first non-null Context is kept (as its application context); a null one is ignored.
     */
    public static synchronized PelradexSDK getInstance(Context context) {
        // Synchronized, so two threads asking at once still share one instance and attach runs at
        // most once.
        if (instance == null)
            instance = new PelradexSDK();
        if (instance.context == null && context != null)
            instance.attach(context);
        return instance;
    }

    public static FileAssetsUtil getFileAssetsUtil() {
        return fileAssetsUtil;
    }

    private PelradexSDK() {
    }

    private void attach(Context context) {
        // The application context is kept, so the instance does not hold on to a short-lived
        // Activity; a context that returns null falls back to itself.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        storageUtil = new StorageUtil(this.context);
        try (InputStream is = fileAssetsUtil.getGameConfigFileAsset(this.context)) {
            JSONObject sdk = new JSONObject(readAll(is)).optJSONObject("androidSdkConfig");
            if (sdk != null)
                sdkConfig = sdk;
        } catch (IOException | JSONException e) {
            LoggingUtil.w("No bundled SDK config: " + e);
        }
        // Localization saved by an earlier requestLocalization is usable right away, before any
        // backend call.
        localization = stored("Localization");
        // Features from the bundled config and from a previous init answer are in place before the
        // backend answers again.
        applyFeatures();
    }

    /**
     * Sends the init call, then requests the game config and reports InitializationCompleted
     * (also when the backend is unreachable); meanwhile runs the age gate and privacy policy.
     */
    public void init(Activity activity, InitializationOptions options) {
        this.activity = activity;
        this.options = options;

        // Ids passed in the options are merged over the stored ones, so an option id replaces a
        // stored id under the same partner key and the other stored ids stay.
        JSONObject externalIds = stored("ExternalIds");
        for (Map.Entry<String, String> entry : options.getExternalIds().entrySet())
            put(externalIds, entry.getKey(), entry.getValue());
        storageUtil.putString("ExternalIds", externalIds.toString());

        JSONObject plugin = new JSONObject();
        put(plugin, "name", options.getPluginName());
        put(plugin, "version", options.getPluginVersion());
        // identity is built now, on the calling thread; it creates and stores the device id on
        // first use.
        JSONObject body = identity();
        put(body, "plugin", plugin);
        request("POST", "/init", body, (status, answer) -> {
            if (status == 200 && answer != null) {
                String userId = answer.optString("userId", "");
                if (!userId.isEmpty())
                    storageUtil.putString("UserId", userId);
                JSONObject features = answer.optJSONObject("features");
                if (features != null)
                    storageUtil.putString("Features", features.toString());
                applyFeatures();
            } else {
                LoggingUtil.w("Init call failed, status " + status);
            }
            // The config request and initializationCompleted run whatever the status, so an
            // offline game still finishes init with its stored or bundled state.
            ConfigManager.getInstance(context).requestConfig();
            options.getInitializationCallbacks().initializationCompleted();
        });
        // The age gate starts at once and does not wait for the init answer; it shows dialogs, so
        // it runs on the main thread.
        runOnMain(this::runAgeGate);
    }

    public String getDeviceId() {
        String deviceId = storageUtil.getString("DeviceId", null);
        // The first call creates a random UUID and stores it, so every later call and every later
        // launch sees the same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            storageUtil.putString("DeviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * The user id the backend gave on init; "" until then.
     */
    public String getPelradexUID() {
        return storageUtil.getString("UserId", "");
    }

    public void addExternalId(String externalPartner, String id) {
        JSONObject externalIds = stored("ExternalIds");
        put(externalIds, externalPartner, id);
        storageUtil.putString("ExternalIds", externalIds.toString());
    }

    public void removeExternalId(String externalPartner) {
        JSONObject externalIds = stored("ExternalIds");
        externalIds.remove(externalPartner);
        storageUtil.putString("ExternalIds", externalIds.toString());
    }

    /**
     * Posts the event with the ids and GDPR choices. An event that requests the config gets it
     * back into ConfigManager (ConfigDataUpdated) or reports ConfigError. The callback may be null.
     */
    public void trackEvent(Event event, TrackEventCallback callback) {
        JSONObject body = identity();
        put(body, "event", event.getName());
        put(body, "parameters", event.getParameters());
        put(body, "requestConfig", event.isRequestConfig());
        request("POST", "/events", body, (status, answer) -> {
            // An event counts as tracked only on status 200 with a JSON body. A 500 reply or an
            // unreachable server gives false.
            boolean tracked = status == 200 && answer != null;
            if (event.isRequestConfig()) {
                // When the event asked for the config, a usable answer goes to ConfigManager.
                // Otherwise errorOf picks the error: a 200 answer without a "config" object
                // becomes an invalid-response error, and status 0 becomes a network error.
                JSONObject config = tracked ? answer.optJSONObject("config") : null;
                if (config != null)
                    ConfigManager.getInstance(context).processConfigJSON(config.toString());
                else
                    options.getConfigDataCallbacks().configError(errorOf(status));
            }
            if (callback != null)
                callback.eventTracked(tracked);
        });
    }

    public void trackSpecialEvent(String eventName, JSONObject parameters, TrackEventCallback callback) {
        trackEvent(new Event(eventName, parameters), callback);
    }

    /**
     * "" for a feature neither the backend nor the bundled config names.
     */
    public String getFeatureVersionId(String featureName) {
        return FeaturesUtil.getVersionId(featureName);
    }

    /**
     * Only the choices that were set are in the map.
     */
    public HashMap<String, Boolean> getGDPRSettings() {
        HashMap<String, Boolean> settings = new HashMap<>();
        JSONObject gdpr = stored("GDPRSettings");
        for (Iterator<String> keys = gdpr.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optBoolean turns a stored value that is not a boolean into false.
            settings.put(key, gdpr.optBoolean(key));
        }
        return settings;
    }

    public void setGDPRSettings(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        JSONObject gdpr = new JSONObject();
        put(gdpr, "withPersonalisedAds", withPersonalisedAds);
        put(gdpr, "withPersonalisedContent", withPersonalisedContent);
        storageUtil.putString("GDPRSettings", gdpr.toString());
    }

    public String getConfigAll(boolean includeSdk) {
        return ConfigManager.getInstance(context).getConfigAll(includeSdk);
    }

    /**
     * Asks the backend for a splash screen of the type (null: the default type) and keeps it.
     */
    public void requestSplashScreen(String type) {
        String splashType = type != null ? type : DEFAULT_SPLASH_SCREEN_TYPE;
        // The type is URL-encoded, so a type with spaces or '&' stays one query value.
        request("GET", "/splashscreen?type=" + encode(splashType), null, (status, answer) -> {
            if (status == 200 && answer != null) {
                splashScreen = answer;
                // The answer's own "type" is reported when present, else the type asked for. A 200
                // answer that was not JSON reaches the last branch and reports an invalid-response
                // error.
                options.getSplashScreenCallbacks().splashScreenAvailable(answer.optString("type", splashType));
            } else if (status == 404) {
                options.getSplashScreenCallbacks().splashScreenNotAvailable();
            } else {
                options.getSplashScreenCallbacks().splashScreenError(errorOf(status));
            }
        });
    }

    /**
     * Shows the kept splash screen once; its shop button asks the game to buy the offer.
     */
    public void showSplashScreen() {
        runOnMain(() -> {
            if (splashScreen == null || activity == null) {
                options.getSplashScreenCallbacks().splashScreenNotAvailable();
                return;
            }
            JSONObject splash = splashScreen;
            // Cleared before the dialog is built, so each kept splash screen shows at most once; a
            // second call gets splashScreenNotAvailable until a new request succeeds.
            splashScreen = null;
            AlertDialog.Builder builder = dialogBuilder()
                    .setTitle(splash.optString("title"))
                    .setMessage(splash.optString("message"))
                    .setNegativeButton("Close", null);
            String skuId = splash.optString("skuId", "");
            if (!skuId.isEmpty()) {
                // The shop button appears only when the answer names a non-empty skuId; its label
                // defaults to "Shop".
                builder.setPositiveButton(splash.optString("shopButton", "Shop"), (dialog, which) -> {
                    options.getSplashScreenCallbacks().splashScreenOpenShop();
                    options.getIapCallbacks().iapRequestPurchase(skuId, splash.optString("campaignName", ""));
                });
            }
            // splashScreenClosed fires on dismiss, after splashScreenOpen and splashScreenData,
            // which fire right after show.
            show(builder.create(), options.getSplashScreenCallbacks()::splashScreenClosed);
            options.getSplashScreenCallbacks().splashScreenOpen();
            options.getSplashScreenCallbacks().splashScreenData(splash.toString());
        });
    }

    public String getLocalization(String key, String defaultValue) {
        return localization.optString(key, defaultValue);
    }

    /**
     * Fills {0}, {1}... from args.
     */
    public String getLocalization(String key, String defaultValue, String[] args) {
        String value = getLocalization(key, defaultValue);
        if (args != null) {
            // Placeholders are replaced in index order, over the text as it stands after earlier
            // replacements. For "Level {0} of {1}" with args ["2", "5"], the result is "Level 2 of
            // 5". A null arg becomes "null".
            for (int i = 0; i < args.length; i++)
                value = value.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return value;
    }

    /**
     * Fills {name} from the map's entry for name.
     */
    public String getLocalization(String key, String defaultValue, HashMap<String, String> args) {
        String value = getLocalization(key, defaultValue);
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet())
                value = value.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return value;
    }

    /**
     * Fetches and keeps the locale's strings; a locale the backend lacks falls back to the
     * default locale when asked.
     */
    public void requestLocalization(String locale, boolean fallbackToDefaultLocale) {
        // The default locale is "en" unless the bundled config names another.
        String defaultLocale = sdkConfig.optString("defaultLocale", "en");
        request("GET", "/localization?locale=" + encode(locale), null, (status, answer) -> {
            JSONObject strings = answer != null ? answer.optJSONObject("strings") : null;
            if (status == 200 && strings != null) {
                // A found locale replaces the strings in memory and is stored, so attach loads it
                // on the next launch. The boolean tells whether it is the default locale.
                localization = strings;
                storageUtil.putString("Localization", strings.toString());
                options.getLocalizationCallbacks().localizationAvailable(locale, locale.equals(defaultLocale));
            } else if (status == 404 && fallbackToDefaultLocale && !locale.equals(defaultLocale)) {
                // Falls back once. For "de" with a 404 answer and fallback on, it requests "en"
                // with fallback off, so a second 404 ends in localizationNotAvailable and not
                // another retry.
                requestLocalization(defaultLocale, false);
            } else if (status == 404) {
                options.getLocalizationCallbacks().localizationNotAvailable();
            } else {
                options.getLocalizationCallbacks().localizationError(errorOf(status));
            }
        });
    }

    /**
     * Opens Android's settings page for this app.
     */
    public void showAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Goes through the helper, so it works without an Activity by starting a new task from the
        // application context.
        startActivity(intent);
    }

    public void showPrivacyPolicySettings() {
        // Shows the policy dialog even when the policy was answered already, so the user can
        // change the answer; the new answer is stored.
        runOnMain(this::showPrivacyPolicy);
    }

    /**
     * Counts calls; at triggerCount shows rate / later / reject. "Later" waits laterCount more
     * calls; rate (which opens the store page) and reject end it. iTunesId is iOS's, unused here.
     */
    public void showAppRatePopup(String rejectText, String laterText, String message, String iTunesId,
                                 int triggerCount, int laterCount) {
        if ("true".equals(storageUtil.getString("AppRateDone", null)))
            return;
        // The counter is stored before any other check and grows on every call, also when no
        // dialog can be shown.
        int count = Integer.parseInt(storageUtil.getString("AppRateCount", "0")) + 1;
        storageUtil.putString("AppRateCount", String.valueOf(count));
        // Until "Later" stores a threshold, the threshold is triggerCount. With triggerCount 3 and
        // laterCount 5, calls 1 and 2 return here and call 3 shows the dialog. "Later" stores 8,
        // so calls 4 to 7 return and call 8 shows it again.
        int next = Integer.parseInt(storageUtil.getString("AppRateNext", String.valueOf(triggerCount)));
        if (count < next)
            return;
        runOnMain(() -> {
            if (activity == null) {
                LoggingUtil.w("showAppRatePopup needs init first");
                return;
            }
            // Not cancelable, so only a button ends it. If onDestroy dismisses it instead, nothing
            // is stored and the next call shows it again.
            AlertDialog dialog = dialogBuilder()
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Rate", (d, which) -> {
                        storageUtil.putString("AppRateDone", "true");
                        openStorePage();
                    })
                    .setNeutralButton(laterText, (d, which) ->
                            storageUtil.putString("AppRateNext", String.valueOf(count + laterCount)))
                    .setNegativeButton(rejectText, (d, which) ->
                            storageUtil.putString("AppRateDone", "true"))
                    .create();
            show(dialog, null);
        });
    }

    // Sessions are tracked on resume and pause.
    public void onStart() {
    }

    public void onResume() {
        // Every resume posts session_start and every pause posts session_end, with no callback.
        trackEvent(new Event("session_start", null), null);
    }

    public void onPause() {
        trackEvent(new Event("session_end", null), null);
    }

    /**
     * Dismisses the SDK's open dialogs.
     */
    public void onDestroy() {
        // Iterates a copy, because each dialog's dismiss listener removes it from the list.
        for (Dialog dialog : new ArrayList<>(dialogs))
            dialog.dismiss();
        dialogs.clear();
        // Without an Activity, later dialogs are skipped until init runs again.
        activity = null;
    }

    // The SDK asks for no permissions.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public Gson getGson() {
        return gson;
    }

    public StorageUtil getStorageUtil() {
        return storageUtil;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return options.getConfigDataCallbacks();
    }

    // Age gate, then privacy policy.

    private void runAgeGate() {
        // The age gate runs only when it is both enabled and auto-processed; otherwise the privacy
        // policy step comes next.
        if (!(options.isWithAgeGate() && options.isAutoProcessAgeGate())) {
            runPrivacyPolicy();
            return;
        }
        String keptAge = storageUtil.getString("AgeGateAge", null);
        // An age stored by an earlier answer is reused without asking again.
        if (keptAge != null) {
            ageGateAnswered(keptAge);
            return;
        }
        // Without an Activity the flow stops here, and the privacy policy is not reached either.
        if (activity == null)
            return;
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Age");
        AlertDialog dialog = dialogBuilder()
                .setTitle("Age check")
                .setMessage("How old are you?")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create();
        show(dialog, null);
        // Set after show so that an empty entry keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String age = input.getText().toString().trim();
            if (!age.matches("\\d{1,3}")) {
                input.setError("Please enter your age");
                return;
            }
            dialog.dismiss();
            storageUtil.putString("AgeGateAge", age);
            ageGateAnswered(age);
        });
    }

    private void ageGateAnswered(String age) {
        InitializationOptions.AgeGateOptions ageGate = options.getAgeGateOptions();
        // Stored ages always match 1 to 3 digits, so the parse succeeds. With required age 13 and
        // age "12", passed is false; blocking then depends on shouldBlock.
        boolean passed = Integer.parseInt(age) >= ageGate.getRequiredAge();
        boolean blocked = !passed && ageGate.shouldBlock();
        // A blocked user never gets the privacy policy; ageGateStatus reports this through its
        // third argument.
        boolean checkPrivacyPolicy = !blocked && options.isWithPrivacyPolicy() && options.isAutoProcessPrivacyPolicy();
        options.getAgeGateCallbacks().ageGateStatus(passed, age, checkPrivacyPolicy);
        if (blocked) {
            // No way out: the game stays blocked.
            if (activity != null) {
                // A dialog with no buttons that cannot be cancelled, so it stays until the
                // Activity's dialogs are dismissed.
                show(dialogBuilder()
                        .setTitle("Age check")
                        .setMessage("Sorry, you must be at least " + ageGate.getRequiredAge() + " to play.")
                        .setCancelable(false)
                        .create(), null);
            }
        } else if (checkPrivacyPolicy) {
            runPrivacyPolicy();
        }
    }

    private void runPrivacyPolicy() {
        if (!(options.isWithPrivacyPolicy() && options.isAutoProcessPrivacyPolicy()))
            return;
        String kept = storageUtil.getString("PrivacyPolicyAccepted", null);
        // An answer stored earlier is reported again without showing the dialog.
        if (kept != null)
            options.getPrivacyPolicyCallbacks().privacyPolicyStatus(Boolean.parseBoolean(kept));
        else
            showPrivacyPolicy();
    }

    private void showPrivacyPolicy() {
        if (activity == null) {
            LoggingUtil.w("The privacy policy needs init first");
            return;
        }
        AlertDialog dialog = dialogBuilder()
                .setTitle("Privacy Policy")
                .setMessage("We use your data to run the game and improve it. Do you accept our privacy policy?")
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> privacyPolicyAnswered(true))
                .setNegativeButton("Decline", (d, which) -> privacyPolicyAnswered(false))
                .create();
        show(dialog, null);
    }

    private void privacyPolicyAnswered(boolean accepted) {
        storageUtil.putString("PrivacyPolicyAccepted", String.valueOf(accepted));
        options.getPrivacyPolicyCallbacks().privacyPolicyStatus(accepted);
    }

    // Helpers.

    private AlertDialog.Builder dialogBuilder() {
        // Callers check that activity is non-null first, since the builder needs an Activity for
        // its window.
        return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /** Shows the dialog and tracks it until it is dismissed; onDismiss may be null. */
    private void show(Dialog dialog, Runnable onDismiss) {
        // The listener must be set before show, so every dismissal, by button or by onDestroy,
        // takes the dialog off the list.
        dialog.setOnDismissListener(d -> {
            dialogs.remove(dialog);
            if (onDismiss != null)
                onDismiss.run();
        });
        dialogs.add(dialog);
        dialog.show();
    }

    private void openStorePage() {
        String packageName = context.getPackageName();
        try {
            // Tries the store app's market scheme first and falls back to the store's web page
            // when no app handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // A non-Activity context may start an Activity only in a new task, hence the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, so callbacks fire before the call returns;
        // from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler.post(runnable);
    }

    /** Backend features over the bundled ones, feature by feature. */
    private void applyFeatures() {
        JSONObject features = new JSONObject();
        JSONObject bundled = sdkConfig.optJSONObject("features");
        JSONObject fromBackend = stored("Features");
        // Bundled first and backend second, so a backend entry overwrites a bundled one by key.
        // Bundled {a:1, b:1} with backend {b:2} gives {a:1, b:2}.
        for (JSONObject source : new JSONObject[]{bundled, fromBackend}) {
            if (source == null)
                continue;
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(features, key, source.opt(key));
            }
        }
        FeaturesUtil.setFeatures(features);
    }

    /** The ids and choices sent with every call. */
    private JSONObject identity() {
        JSONObject body = new JSONObject();
        put(body, "deviceId", getDeviceId());
        put(body, "userId", getPelradexUID());
        // Stored values are read at each call, so ids and GDPR choices changed since the last call
        // are included.
        put(body, "externalIds", stored("ExternalIds"));
        put(body, "gdpr", stored("GDPRSettings"));
        return body;
    }

    /** A JSON object kept in storage, or an empty one. */
    private JSONObject stored(String key) {
        try {
            // A missing key reads as "{}"; a value that is not valid JSON also gives an empty
            // object.
            return new JSONObject(storageUtil.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Calls https://<environment host>/v1<path> off the main thread; answers on the main looper. */
    private void request(String method, String path, JSONObject body, Answer answer) {
        // The host is read when the call is queued, so calls before init use the default
        // environment.
        String url = "https://" + options.getEnvironment().getHost() + "/v1" + path;
        executor.execute(() -> {
            int status = 0;
            JSONObject json = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(body.toString().getBytes("UTF-8"));
                    }
                }
                status = connection.getResponseCode();
                // The error stream holds the body for status 400 and up. An empty or missing body
                // becomes {}, so a 404 with no body still has status 404 and a non-null body.
                InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = is != null ? readAll(is) : "";
                json = new JSONObject(text.isEmpty() ? "{}" : text);
            } catch (IOException e) {
                LoggingUtil.w(method + " " + url + " failed: " + e);
            } catch (JSONException e) {
                LoggingUtil.w(method + " " + url + " answered no JSON");
            }
            int finalStatus = status;
            JSONObject finalJson = json;
            // The answer always reaches the main looper, also after a failure, so every caller's
            // handler runs exactly once per request.
            mainHandler.post(() -> answer.done(finalStatus, finalJson));
        });
    }

    private static ErrorCodes errorOf(int status) {
        // Status 0 means the server was not reached. A 200 only reaches here when the body lacked
        // what the caller needed, so it counts as an invalid response; any other status is a
        // server error.
        if (status == 0)
            return ErrorCodes.NETWORK_ERROR;
        return status == 200 ? ErrorCodes.INVALID_RESPONSE : ErrorCodes.SERVER_ERROR;
    }

    private static String readAll(InputStream is) throws IOException {
        // Closes the stream it was given, also when reading fails.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static String encode(String value) {
        try {
            // Gives the value unencoded only if UTF-8 is unsupported.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            // JSONObject.put throws a checked exception for a null key or a non-finite number;
            // that key is logged and skipped, and the rest of the object is kept.
            object.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.w("Cannot put " + key + ": " + e);
        }
    }
}
