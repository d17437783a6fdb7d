// Stand-in for OkGo (com.lzy.okgo), which no registry serves: the entry points of a GET or POST request.
package com.lzy.okgo;

import com.lzy.okgo.request.Request;

public class OkGo {

    public static <T> Request<T> get(String url) {
        return new Request<T>(url, false);
    }

    public static <T> Request<T> post(String url) {
        return new Request<T>(url, true);
    }
}
