package com.zalnelia.sdk.ads.core.base.web;

import java.util.Locale;

/**
 * Prepares ad markup for a web view: a fragment without an html tag is wrapped in a full document.
 */
public class AdHtmlProcessor {

    /**
     * Markup that already has an html tag is returned unchanged.
     */
    public static String processAdHtml(String adHTML) {
        // Locale.ROOT keeps the case folding the same on every device locale, so "<HTML>" is found
        // too. Null markup throws.
        if (adHTML.toLowerCase(Locale.ROOT).contains("<html")) {
            return adHTML;
        }
        return "<html><body>" + adHTML + "</body></html>";
    }
}
