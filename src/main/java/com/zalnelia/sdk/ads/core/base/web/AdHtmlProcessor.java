package com.zalnelia.sdk.ads.core.base.web;

import java.util.Locale;

/**
 * Prepares ad markup for a web view: a fragment without an html tag is wrapped in a full
 * document whose head holds a viewport, so it renders at device width without page margins.
 */
public class AdHtmlProcessor {

    static final String HEAD =
            "<head>\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
            "<style>html, body { margin: 0; padding: 0; }</style>\n" +
            "</head>";

    /**
     * Markup that already has an html tag is returned unchanged.
     */
    public static String processAdHtml(String adHTML) {
        if (adHTML.toLowerCase(Locale.ROOT).contains("<html")) {
            return adHTML;
        }
        return "<html>" + HEAD + "<body>" + adHTML + "</body></html>";
    }
}
