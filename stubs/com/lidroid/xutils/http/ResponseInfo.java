// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils), which no registry serves: the body of a reply.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
