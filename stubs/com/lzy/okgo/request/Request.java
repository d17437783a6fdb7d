// Stand-in for OkGo's GetRequest/PostRequest (com.lzy.okgo), which no registry serves. execute() makes a real
// HTTP request on a worker thread, GET with the params in the query or POST as a form, and calls back on the
// main looper: onSuccess with the body for a 2xx status, onError otherwise.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Request<T> {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final String url;
    private final boolean post;
    private final StringBuilder params = new StringBuilder();

    public Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /**
     * tag, cacheKey and cacheMode are ignored here. In OkGo, a tag lets requests be cancelled by
     * tag, and cacheKey names the cache entry.
     */
    public Request<T> tag(Object tag) {
        return this;
    }

    public Request<T> cacheKey(String cacheKey) {
        return this;
    }

    public Request<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    /**
     * A repeated key is appended again here, while OkGo's params replaces an earlier value for
     * that key by default.
     */
    public Request<T> params(String key, String value) {
        try {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Request<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public Request<T> params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure leaves only a null body, so onError cannot see the status or the
                // exception, which OkGo's Response carries.
                final Response<String> response = new Response<String>(body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.body() != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    private String send() throws Exception {
        String target = url;
        if (!post && params.length() > 0) {
            target += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
        }
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new Exception("HTTP " + status + " " + target);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
