// Stand-in for OkGo's CacheMode (com.lzy.okgo), which no registry serves: the app only asks for no cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
