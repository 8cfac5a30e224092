/*
 * Sends blocking GET requests with HttpURLConnection and packs the outcome into a Response: the
 * status code, the body for 2xx, and a ZalneliaAdsError for known failures. makeRequestCall does
 * not throw; any exception becomes code 400 with an UnKnown error. Callers check isSuccessful,
 * then read getResponse or getException.
 */
package com.zalnelia.sdk.ads.core.network;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ZalneliaAdsHttpClient {
    /**
     * Filled field by field by makeRequestCall through the no-argument constructor.
     */
    public static class Response {
        private int responseCode;
        private String response;
        private ZalneliaAdsError zalneliaAdsError;

        public Response() {

        }

        public Response(int responseCode, String response,
                        ZalneliaAdsError zalneliaAdsError) {
            this.responseCode = responseCode;
            this.response = response;
            this.zalneliaAdsError = zalneliaAdsError;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponse() {
            return response;
        }

        /**
         * Null on success and for non-2xx codes other than 401, 502, 503 and 504, so a null error
         * alone does not mean success.
         */
        public ZalneliaAdsError getException() {
            return zalneliaAdsError;
        }

        public boolean isSuccessful() {
            // Any 2xx code counts as success, and makeRequestCall reads its body.
            return responseCode >= 200 && responseCode <= 299;
        }
    }

    public Response makeRequestCall(String url) {
        Response response = new Response();
        HttpURLConnection urlConnection = null;
        try {
            // A null or empty URL gives 400 with InvalidUrl, and no connection is opened.
            if (url == null || url.isEmpty()) {
                response.responseCode = 400;
                response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.InvalidUrl,
                        "Url can't be null or empty");
            } else {
                URL requestUrl = new URL(url);
                urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                // Exceeding the 8-second read or 4-second connect timeout throws, which the catch
                // below turns into 400 UnKnown.
                urlConnection.setReadTimeout(8000);
                urlConnection.setConnectTimeout(4000);
                urlConnection.setDoInput(true);

                // Reading the code is what sends the request and waits for the status line.
                int responseCode = urlConnection.getResponseCode();
                response.responseCode = responseCode;
                if (response.isSuccessful()) {
                    response.response = readInputStreamToString(urlConnection);
                    // A null body means the read failed; throwing routes it to the catch, so a 2xx
                    // code is never returned without a body.
                    if (response.response == null) {
                        throw new IOException("Error reading InputStream");
                    }
                } else {
                    // For other codes the error stream is read whole: the "\\Z" delimiter makes
                    // next() return everything up to end of input; no body gives "".
                    InputStream in = urlConnection.getErrorStream();
                    Scanner s = new Scanner(in != null ? in : new ByteArrayInputStream(new byte[0]));
                    s.useDelimiter("\\Z");
                    String error = s.hasNext() ? s.next() : "";
                    // Only these codes get an error object; a 404, for example, returns code 404
                    // with null body and null error, and the error text read above is dropped.
                    if (responseCode == 401) {
                        response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.UnAuthorized, error);
                    } else if (responseCode == 502 || responseCode == 503 || responseCode == 504) {
                        response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.ConnectionError, error);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed URLs or timeouts, is reported as 400 with UnKnown,
            // overwriting any code already set.
            response.responseCode = 400;
            response.zalneliaAdsError = new ZalneliaAdsError(ErrorCodes.UnKnown, e.getMessage());
        } finally {
            try {
                // The inner catch keeps any exception from disconnect from escaping, so the built
                // response is still returned.
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Joins lines without separators, so "a\nb" comes back as "ab"; an empty body gives "" and any
     * read exception gives null.
     */
    private String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                sb.append(inputLine);
            }
            result = sb.toString();
        } catch (Exception e) {
            LoggingUtilAds.i("Error reading InputStream");
        } finally {
            if (inputStream != null) {
                try {
                    // Closing the buffered wrapper also closes the connection's input stream
                    // beneath it.
                    inputStream.close();
                } catch (IOException e) {
                    LoggingUtilAds.i("Error closing InputStream");
                }
            }
        }
        return result;
    }
}
