package com.zalnelia.sdk.ads.mraid.internal;

import com.zalnelia.sdk.ads.core.base.web.AdHtmlProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraidHtmlProcessor {

    static final String MRAID_ENV =
            "<script>\n" +
            "window.MRAID_ENV = {\n" +
            "version: '3.0',\n" +
            "}\n" +
            "</script>";

    static final String MRAID_JS_SCRIPT_TAG =
      "<script src=\"https://engine.adengine.example/map/engine/dscript/mraid/3.0/android/1.0.0/mraid.js\"></script>";

    /**
     * Only HTML that references mraid.js is changed. When "<head" is absent, an "<html>" tag (with
     * or without attributes) must be present; otherwise find() fails and end() throws
     * IllegalStateException.
     */
    public static String processAdHtml(String adHTML) {
        String processedHtml = AdHtmlProcessor.processAdHtml(adHTML);
        if (processedHtml.contains("mraid.js")) {
            StringBuffer injectedAdHtml = new StringBuffer(processedHtml);
            if (!processedHtml.contains("<head")) {
                Matcher htmlMatcher = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE).matcher(injectedAdHtml);
                htmlMatcher.find();
                injectedAdHtml.insert(htmlMatcher.end(), "<head></head>" + "\n");
            }

            Matcher headMatcher = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE).matcher(injectedAdHtml);
            headMatcher.find();
            // Placed first in the head so window.MRAID_ENV exists before any page script runs.
            injectedAdHtml.insert(headMatcher.end(), "\n" + MRAID_ENV + "\n");

            // Every script tag with src "mraid.js" is replaced by MRAID_JS_SCRIPT_TAG.
            processedHtml = injectedAdHtml.toString().replaceAll(
                    "(?i)<(/?script src=\"mraid.js\"[^>]*>)(</script>|/>$)?",
                    MRAID_JS_SCRIPT_TAG
            );
        }
        return processedHtml;
    }

}
