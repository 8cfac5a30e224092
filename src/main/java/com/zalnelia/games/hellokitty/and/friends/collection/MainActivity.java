package com.zalnelia.games.hellokitty.and.friends.collection;

import android.os.Bundle;

import com.zenbevio.vz.Helper;

import org.apache.cordova.CordovaActivity;

/**
 * Starts the app: Cordova reads res/xml/config.xml (the plugins and the launch page) and this
 * Activity loads that page.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already read config.xml and set launchUrl; Helper.init runs before
        // the page loads.
        Helper.init(this);
        loadUrl(launchUrl);
    }
}
