/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer of the videocache library, which no
 * registry serves. It caches nothing: getProxyUrl hands back the URL it is given, so the player
 * reads the video straight from its source, and no listener is ever called. Only the members this
 * project's code uses.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {

    /**
     * Unlike the library, no public constructor taking a Context.
     */
    private HttpProxyCacheServer() {
    }

    /**
     * @return The url itself, since nothing is cached or proxied.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    /**
     * With no cache, the listener is never told of cached data.
     */
    public void registerCacheListener(CacheListener cacheListener, String url) {
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Accepted for the callers' sake; with no cache, nothing is written to the directory.
         */
        public Builder cacheDirectory(File file) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
