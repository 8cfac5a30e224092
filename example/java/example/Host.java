package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.zalnelia.games.hellokitty.and.friends.collection.MainActivity;
import com.zalnelia.sdk.ads.core.banner.BannerAdView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Plays the page's part under Robolectric: boots the app's Activity, sends calls through Cordova's
 * own bridge (the _cordovaNative interface and its prompt handshake, as cordova.js does), pumps the
 * loopers, starts the Activities the app asks for and decodes every result the bridge hands back.
 */
public class Host {

    /** One plugin result: the call it answers, its status and its payload as text. */
    public static class Result {
        /**
         * The call this result answers, as "service action", or the raw callbackId when it matches
         * no sent call.
         */
        public final String call;
        /**
         * True only for Cordova status 1 (OK); every other status counts as an error.
         */
        public final boolean ok;
        public final String payload;

        Result(String call, boolean ok, String payload) {
            this.call = call;
            this.ok = ok;
            this.payload = payload;
        }

        /** The "name" of an event payload, or null for a plain result. */
        public String event() {
            try {
                // A payload that is not a JSON object, such as a plain string, makes this throw
                // and gives null.
                return new JSONObject(payload).optString("name", null);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return "<- " + call + (ok ? " OK " : " ERROR ") + payload;
        }
    }

    /**
     * Every result in arrival order, including banner events from layout().
     */
    public final List<Result> results = new ArrayList<>();
    /**
     * Intents naming no Activity class of this app; they are recorded here, not started.
     */
    public final List<Intent> outsideIntents = new ArrayList<>();
    /**
     * The Activity in front is at the head; MainActivity sits at the bottom and step() never pops
     * it.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Maps each callbackId to "service action" so a result can name the call it answers.
     */
    private final Map<String, String> calls = new HashMap<>();
    private final PrintStream out;
    private WebView webView;
    private ExposedJsApi bridge;
    /**
     * Set by the gap_init handshake in start(); every exec and retrieveJsMessages must pass it.
     */
    private int secret;
    /**
     * Never reset, not even by restart(), so callbackIds stay unique for the whole run.
     */
    private int nextCallbackId = 1;
    private Dialog shownDialog;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** Boots MainActivity and opens the bridge the way cordova.js does on page load. */
    public Host start() throws Exception {
        // Clears the ad WebView left from an earlier start, so page-finished never reaches it.
        LoadedWebViewShadow.last = null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activities.push(main);
        webView = find(main.get().getWindow().getDecorView(), WebView.class);
        // what the engine reports as it loads the launch page (else Cordova's load timeout shows an error)
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult promptResult = new JsPromptResult(result -> { });
        // "gap_init:0": the native-to-JS queue is polled through retrieveJsMessages
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", promptResult);
        // The prompt answer is the bridge secret, written into promptResult during onJsPrompt.
        secret = Integer.parseInt(promptResult.getStringResult());
        // Runs what the page load posted before the first call is sent.
        settle();
        return this;
    }

    /** Ends the app as the end of its process would: destroys its Activities, so none lives on. */
    public void finish() {
        // Only the Activity in front is paused here; startActivity already paused each one below
        // it.
        for (boolean top = true; !activities.isEmpty(); top = false) {
            ActivityController<? extends Activity> activity = activities.pop();
            (top ? activity.pause() : activity).stop().destroy();
        }
    }

    public Activity top() {
        return activities.peek().get();
    }

    /** Sends one call, as cordova.exec(success, error, service, action, [options]) would. */
    public void exec(String service, String action, String options) throws Exception {
        // For example the first call to service "Device" gets the callbackId "Device1".
        String callbackId = service + nextCallbackId++;
        calls.put(callbackId, service + " " + action);
        // No options gives "[]"; options {"a":1} become [{"a":1}], the single-argument array
        // cordova.exec sends.
        String args = options == null || options.isEmpty() ? "[]" : "[" + options + "]";
        out.println("-> " + service + " " + action + " " + args);
        String answer = bridge.exec(secret, service, action, callbackId, args);
        // exec may answer at once; that answer is decoded before settle pumps for later ones.
        decode(answer);
        settle();
    }

    /** Lets the app run for ms of Android time, handing real time to background threads. */
    public void waitFor(long ms) throws Exception {
        // Android time advances in slices of at most 100 ms: 250 ms runs as 100, 100, 50. Each
        // slice also gives 20 ms of real time to background threads.
        for (long passed = 0; passed < ms; passed += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, ms - passed), java.util.concurrent.TimeUnit.MILLISECONDS);
            step(20);
        }
        settle();
    }

    /** Clicks the view with this id name in the Activity in front. */
    public void click(String idName) throws Exception {
        Activity activity = top();
        // getIdentifier returns 0 for an unknown name, so findViewById is skipped.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            out.println("no view " + idName);
            return;
        }
        view.performClick();
        settle();
    }

    public void back() throws Exception {
        top().onBackPressed();
        settle();
    }

    /** What the WebView engine reports once an ad's content is loaded; Robolectric renders none. */
    public void pageFinished() throws Exception {
        // Set by LoadedWebViewShadow when a WebView is given content; null when none has been.
        WebView adWebView = LoadedWebViewShadow.last;
        if (adWebView != null && shadowOf(adWebView).getWebViewClient() != null) {
            // The URL given is always this fixed one, whatever content was loaded.
            shadowOf(adWebView).getWebViewClient().onPageFinished(adWebView, "https://adserver.example/");
        }
        settle();
    }

    /**
     * Adds one of the app's layouts to the Activity in front and loads the BannerAdView it
     * declares, as an app does; its events are results of the call "BannerAdView <layout>".
     */
    public void layout(String name) throws Exception {
        Activity activity = top();
        View content = LayoutInflater.from(activity)
                .inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), null);
        activity.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout must declare a BannerAdView; the listener is set before loadAd so no event is
        // missed.
        BannerAdView banner = find(content, BannerAdView.class);
        String call = "BannerAdView " + name;
        out.println("-> " + call + " loadAd");
        banner.setBannerAdEventListener(new BannerAdView.BannerAdEventListener() {
            @Override
            public void onAdLoaded(BannerAdView view) {
                report(new Result(call, true, "{\"name\":\"onAdLoaded\"}"));
            }

            @Override
            public void onAdFailedToLoad(BannerAdView view, ZalneliaAdsError error) {
                report(new Result(call, false, "{\"name\":\"onAdFailedToLoad\",\"message\":\"" + error.getErrorCodes() + "\"}"));
            }

            @Override
            public void onAdDisplayed(BannerAdView view) {
                report(new Result(call, true, "{\"name\":\"onAdDisplayed\"}"));
            }
        });
        banner.loadAd();
        settle();
    }

    /** Types into the EditText of the dialog in front (an AlertDialog's own view). */
    public void type(String text) throws Exception {
        Dialog dialog = shownDialog();
        // Only an AlertDialog whose own view is an EditText can be typed into.
        View view = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getView() : null;
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            out.println("no text field");
        }
        settle();
    }

    /** Presses the button with this text on the dialog in front. */
    public void press(String text) throws Exception {
        Dialog dialog = shownDialog();
        // BUTTON_NEUTRAL is -3 and BUTTON_POSITIVE is -1, so this tries neutral, negative and
        // positive.
        for (int which = DialogInterface.BUTTON_NEUTRAL; which <= DialogInterface.BUTTON_POSITIVE; which++) {
            Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
            // Hidden buttons are skipped; text must match exactly, case included.
            if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                button.performClick();
                settle();
                // A button whose handler keeps the dialog open is reported, not treated as a
                // failure.
                if (dialog.isShowing()) {
                    out.println("   dialog still shown");
                }
                return;
            }
        }
        out.println("no button " + text);
    }

    /** The person leaves the app and comes back: the Activity is paused and stopped, then resumed. */
    public void away() throws Exception {
        activities.peek().pause().stop();
        settle();
        // Restarted and resumed only after the stop has settled, as when the person returns later.
        activities.peek().restart().resume();
        settle();
    }

    /** The person closes the app and opens it again: a new MainActivity with a new bridge. */
    public Host restart() throws Exception {
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        // Lets the old Activities' posted work run before the new bridge is opened.
        settle();
        return start();
    }

    /** The dialog shown last that is still showing, or null. */
    public static Dialog shownDialog() {
        // This list keeps dismissed dialogs too, in the order they were shown, so it is scanned
        // from the end.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs host lines: "<service> <action> [json]", "wait <ms>", "click <id>", "back", "page-finished",
     * "layout <name>", "type <text>", "press <button text>", "away", "restart", "server stop|start". */
    public void run(BufferedReader lines) throws Exception {
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most three parts, so JSON options containing spaces stay whole in parts[2].
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                case "wait":
                    // Commands that take an argument throw when it is missing.
                    waitFor(Long.parseLong(parts[1]));
                    break;
                case "click":
                    click(parts[1]);
                    break;
                case "back":
                    back();
                    break;
                case "page-finished":
                    pageFinished();
                    break;
                case "layout":
                    layout(parts[1]);
                    break;
                case "type":
                    // Taken from the raw line, so text with spaces keeps them; "type" with nothing
                    // after types "".
                    type(line.substring(4).trim());
                    break;
                case "press":
                    press(line.substring(5).trim());
                    break;
                case "away":
                    away();
                    break;
                case "restart":
                    restart();
                    break;
                case "server":
                    // Any word other than "stop" starts the server.
                    if (parts[1].equals("stop")) {
                        StandInServer.stop();
                    } else {
                        StandInServer.start();
                    }
                    break;
                default:
                    // Any other first word is a service; an action is required, the options are
                    // optional.
                    exec(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            }
        }
    }

    /** Pumps until nothing new has happened for a second of real time (15 s at most). */
    public void settle() throws Exception {
        // Each quiet step extends the wait, but it ends after 15 s of real time even if work keeps
        // coming.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            if (step(25)) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** One round of pumping; true when anything happened. */
    private boolean step(long sleepMs) throws Exception {
        Thread.sleep(sleepMs);
        // Read before idle(), which empties the queue this looks at.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        busy |= decode(bridge.retrieveJsMessages(secret, false));
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            busy = true;
            startActivity(intent);
        }
        Dialog dialog = shownDialog();
        if (dialog != shownDialog) {
            shownDialog = dialog;
            out.println(dialog == null ? "   dialog closed" : "   dialog: " + describe(dialog));
        }
        // A finishing Activity is destroyed and the one below it resumed; MainActivity is never
        // popped here.
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            busy = true;
            out.println("   closed " + activities.peek().get().getClass().getSimpleName());
            activities.pop().pause().stop().destroy();
            activities.peek().resume();
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> type = null;
        try {
            if (intent.getComponent() != null) {
                // The class must load in this process; an unknown class or a missing component
                // counts as outside the app.
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            }
        } catch (ClassNotFoundException ignored) {
        }
        if (type == null) {
            // another app's Activity, such as a browser for a click URL
            outsideIntents.add(intent);
            out.println("   opened outside the app: " + intent.getAction() + " " + intent.getData());
            return;
        }
        out.println("   started " + type.getSimpleName());
        // The Activity in front is paused before the new one starts, as on a device.
        activities.peek().pause();
        activities.push(Robolectric.buildActivity(type, intent).setup());
        // the ad Activity may build its player in onResume: let its posts run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Decodes the bridge's encoded message batch ("<length> <message>" ...). */
    private boolean decode(String batch) throws IllegalAccessException {
        // This text, like an empty or null batch, carries no messages.
        if (batch == null || batch.isEmpty() || batch.equals("@Null arguments.")) {
            return false;
        }
        int at = 0;
        // A batch is "<length> <message>" repeated, with no separator: "3 abc2 de" holds "abc" and
        // "de". A '*' in place of a length ends the batch.
        while (at < batch.length() && batch.charAt(at) != '*') {
            int space = batch.indexOf(' ', at);
            int length = Integer.parseInt(batch.substring(at, space));
            String message = batch.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            if (message.charAt(0) != 'S' && message.charAt(0) != 'F') {
                continue; // JavaScript to evaluate, not a plugin result
            }
            // S|F, keep-callback flag, status, ' ', callbackId, ' ', payload
            int idEnd = message.indexOf(' ', message.indexOf(' ') + 1);
            // For "S11 Device1 sdone": status "1" (OK), callbackId "Device1", payload "done".
            int status = Integer.parseInt(message.substring(2, message.indexOf(' ')));
            String callbackId = message.substring(message.indexOf(' ') + 1, idEnd);
            String payload = message.substring(idEnd + 1);
            // A leading 's' marks a string payload and is stripped; other encodings are kept as
            // they come.
            if (payload.startsWith("s")) {
                payload = payload.substring(1);
            }
            report(new Result(calls.getOrDefault(callbackId, callbackId), status == 1, payload));
        }
        // A trailing '*' means more messages wait, so they are fetched and decoded at once.
        if (batch.endsWith("*")) {
            decode(bridge.retrieveJsMessages(secret, false));
        }
        // True even when the batch held only JavaScript to evaluate.
        return true;
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            // With no title only the message is shown.
            return (title == null || title.length() == 0 ? "" : title + ": ") + shadowOf((AlertDialog) dialog).getMessage();
        }
        return dialog.getClass().getSimpleName();
    }

    private void report(Result result) {
        results.add(result);
        out.println(result);
    }

    /** The first view of this type under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and in child order; the given view itself is checked first.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
