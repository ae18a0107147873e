/*
 * Holds one in-memory HTTP cache storage and the configuration it was built with. The cache keeps
 * at most 200 entries, each at most 512 * 1024 = 524288 bytes.
 */
package com.elmelin.anastasiadate.dispatch.server;

import cz.msebera.android.httpclient.client.cache.HttpCacheStorage;
import cz.msebera.android.httpclient.impl.client.cache.BasicHttpCacheStorage;
import cz.msebera.android.httpclient.impl.client.cache.CacheConfig;

/**
 * The one in-memory HTTP cache that every request of the domain shares.
 */
public class HttpCacheStorageProvider {
    private final CacheConfig _cacheConfig = CacheConfig.custom()
            .setMaxCacheEntries(200)
            .setMaxObjectSize(512 * 1024)
            .build();
    /**
     * Must stay below _cacheConfig: field initializers run in textual order, so swapping them
     * would pass null here.
     */
    private final HttpCacheStorage _storage = new BasicHttpCacheStorage(_cacheConfig);

    public HttpCacheStorage getSharedCacheStorage() {
        return _storage;
    }

    public CacheConfig getCacheConfig() {
        return _cacheConfig;
    }
}
