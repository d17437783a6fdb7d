// Stand-in for OkGo's StringCallback (com.lzy.okgo), which no registry serves: both methods run on the main
// looper; onError's default only logs.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed");
    }
}
