/*
 * Stand-in for com.danikula.videocache.CacheListener of the videocache library, which no registry
 * serves. Only the member this project's code uses.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
