// Stand-in for OkGo (not served): the global cache mode setting.
package com.lzy.okgo.cache;

public enum CacheMode {
    FIRST_CACHE_THEN_REQUEST
}
