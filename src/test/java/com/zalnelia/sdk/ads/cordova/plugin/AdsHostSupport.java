package com.zalnelia.sdk.ads.cordova.plugin;

import org.junit.After;

import example.Host;
import standin.StandInServer;
import support.AppTestSupport;

/** Starts the app with the stand-in server running and the ad plugin initialised through the bridge. */
abstract class AdsHostSupport {

    protected Host host;

    protected void startApp(String initialiseOptions) throws Exception {
        AppTestSupport.resetSingletons();
        StandInServer.start();
        StandInServer.hits.clear();
        host = new Host(System.out).start();
        host.exec("ZalneliaAds", "initialise", initialiseOptions);
        host.results.clear();
    }

    @After
    public void finishApp() {
        host.finish();
    }
}
