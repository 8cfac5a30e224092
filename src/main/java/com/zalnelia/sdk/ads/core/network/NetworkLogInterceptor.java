/*
 * Writes debug logs of ad HTTP traffic through LoggingUtilAds: the request's base URL and query
 * parameters before a call, then the status with either the body or an error message after it.
 * Each String overload returns at once when debug mode, fixed at construction, is off. URLs are
 * split on "?" so the logged lines show the part before the query string.
 */
package com.zalnelia.sdk.ads.core.network;

import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class NetworkLogInterceptor {
    private LoggingUtilAds loggingUtilAds;
    private boolean isDebugModeEnabled;

    public NetworkLogInterceptor(LoggingUtilAds loggingUtilAds, boolean isDebugModeEnabled) {
        this.loggingUtilAds = loggingUtilAds;
        this.isDebugModeEnabled = isDebugModeEnabled;
    }

    public void onRequest(BaseRequest baseRequest) {
        if (!isDebugModeEnabled) return;
        String[] urlInfo = baseRequest.getUrl().split("\\?");
        loggingUtilAds.debug("--> GET " + urlInfo[0]);
        loggingUtilAds.debug(logMessageQueryParams(urlInfo));
        loggingUtilAds.debug("--> END GET");
    }

    public void onResponse(int responseCode, String responseBody, BaseRequest request) {
        if (!isDebugModeEnabled) return;
        // The query is stripped before delegating; the String overload splits again, which leaves
        // an already stripped URL unchanged.
        String url = request.getUrl().split("\\?")[0];
        onResponse(responseCode, responseBody, url);
    }

    public void onResponse(int responseCode, String responseBody, String url) {
        if (!isDebugModeEnabled) return;
        String[] urlInfo = url.split("\\?");
        loggingUtilAds.debug("<-- " + responseCode + " " + urlInfo[0]);
        loggingUtilAds.debug("Response: " + responseBody);
    }

    public void onError(int responseCode, String errorMessage, BaseRequest request) {
        // This overload has no debug check of its own; the check happens in the overload it calls,
        // so the split here runs even with logging off.
        String url = request.getUrl().split("\\?")[0];
        onError(responseCode, errorMessage, url);
    }

    public void onError(int responseCode, String errorMessage, String url) {
        if (!isDebugModeEnabled) return;
        String[] urlInfo = url.split("\\?");
        loggingUtilAds.debug("<-- " + responseCode + "  " + urlInfo[0]);
        loggingUtilAds.debug("Error: " + errorMessage);
        loggingUtilAds.debug("<-- END HTTP");
    }

    /**
     * Trace for ["u", "x=1&y"]: prints "QueryParameters: \nx : 1\ny :  \n". "x=" also lands in the
     * one-element branch because split drops trailing empty strings, and "a=b=c" (three parts) is
     * skipped. Any array length other than 2, meaning no "?" or more than one, gives "No
     * QueryParameters".
     */
    String logMessageQueryParams(String[] urlInfo) {

        if (urlInfo.length == 2) {
            String[] queryParams = urlInfo[1].split("&");
            StringBuilder builder = new StringBuilder();
            builder.append("QueryParameters: \n");
            for (String param : queryParams) {
                String[] keyValue = param.split("=");
                if (keyValue.length == 1) {
                    builder.append(keyValue[0])
                            .append(" :  \n");
                } else if (keyValue.length == 2) {
                    builder.append(keyValue[0])
                            .append(" : ")
                            .append(keyValue[1])
                            .append("\n");
                }
            }
            return builder.toString();
        }
        return "No QueryParameters";
    }
}
