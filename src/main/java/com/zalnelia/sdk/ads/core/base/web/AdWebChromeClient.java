/*
 * A WebChromeClient that adds nothing to the platform's default behaviour.
 */
package com.zalnelia.sdk.ads.core.base.web;

import android.webkit.WebChromeClient;

public class AdWebChromeClient extends WebChromeClient {

    public AdWebChromeClient(){
        super();
    }
}
