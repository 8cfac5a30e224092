/*
 * Builds small JSON events and hands them to a Cordova CallbackContext as kept-alive plugin
 * results, so one JavaScript callback can receive many events over time. Callers reach the shared
 * instance through getInstance and pick a sender by status: success, error with an object message,
 * or error with a text message. Every sender formats its payload through createEvent, which puts
 * the name and message into a two-entry map, serializes it with Gson and logs it. If Gson throws
 * JsonIOException on an object message, the success and object-error senders fall back to the text
 * sender with the same event name and the exception's message.
 */
package com.zalnelia.sdk.ads.cordova.plugin;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Helper class for easily managing Zalnelia Ads callback events.
 */
public class CallbackContextHelper {

    private static CallbackContextHelper callbackContextHelper;
    private Gson gson = new Gson();

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static CallbackContextHelper getInstance() {

        if (CallbackContextHelper.callbackContextHelper != null) {
            return CallbackContextHelper.callbackContextHelper;
        }

        CallbackContextHelper.callbackContextHelper = new CallbackContextHelper();
        return CallbackContextHelper.callbackContextHelper;
    }

    /**
     * Send event with success status.
     */
    public void sendSuccessEvent(String eventName, Object eventMessage, CallbackContext callbackContext) {
        try {

            PluginResult result = new PluginResult(PluginResult.Status.OK, createEvent(eventName, eventMessage));
            // Keeping the callback stops Cordova from retiring it after this result, so later ad
            // events still reach the same JavaScript callback.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (JsonIOException jsonIOException) {
            sendErrorEventWithPlainTextMessage(eventName, jsonIOException.getMessage(), callbackContext);
        }
    }

    /**
     * Send event with an error status and an error message using JsonObject type.
     */
    public void sendErrorEventWithJsonObject(String eventName, Object eventMessage, CallbackContext callbackContext) {
        try {

            PluginResult result = new PluginResult(PluginResult.Status.ERROR, createEvent(eventName, eventMessage));
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (JsonIOException jsonIOException) {
            sendErrorEventWithPlainTextMessage(eventName, jsonIOException.getMessage(), callbackContext);
        }
    }

    /**
     * Send event with an error status and an error message using plain text.
     */
    public void sendErrorEventWithPlainTextMessage(String eventName, String eventMessage, CallbackContext callbackContext) {
        // No catch here, because this is the fallback target of the other two senders and its
        // message is already a plain string.
        PluginResult result = new PluginResult(PluginResult.Status.ERROR, createEvent(eventName, eventMessage));
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    private String createEvent(String eventName, Object eventMessage) {

        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put(ZalneliaAdsCordovaConstant.EVENT_NAME_KEY, eventName);
        eventMap.put(ZalneliaAdsCordovaConstant.EVENT_MESSAGE_KEY, eventMessage);

        // For example, createEvent("InterstitialOnAdLoaded", "") yields a JSON object with name
        // "InterstitialOnAdLoaded" and message "", with key order set by the HashMap.
        String eventJsonMessage = gson.toJson(eventMap);

        Log.d(ZalneliaAdsCordovaConstant.TAG, eventJsonMessage);

        return eventJsonMessage;
    }
}
