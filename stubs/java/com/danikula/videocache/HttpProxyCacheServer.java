/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer of the videocache library, which no
 * registry serves. It caches nothing: getProxyUrl hands back the URL it is given, so the player
 * reads the video straight from its source; registered listeners are kept per URL until
 * unregistered. Only the members this project's code uses.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {

    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer() {
    }

    /**
     * @return The url itself, since nothing is cached or proxied.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    public synchronized void registerCacheListener(CacheListener cacheListener, String url) {
        Set<CacheListener> urlListeners = listeners.get(url);
        if (urlListeners == null) {
            urlListeners = new HashSet<>();
            listeners.put(url, urlListeners);
        }
        urlListeners.add(cacheListener);
    }

    public synchronized void unregisterCacheListener(CacheListener cacheListener) {
        Iterator<Set<CacheListener>> iterator = listeners.values().iterator();
        while (iterator.hasNext()) {
            Set<CacheListener> urlListeners = iterator.next();
            urlListeners.remove(cacheListener);
            if (urlListeners.isEmpty()) {
                iterator.remove();
            }
        }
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
