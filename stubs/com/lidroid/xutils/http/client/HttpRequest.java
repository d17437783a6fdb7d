// Stand-in for xUtils' HttpRequest (com.lidroid.xutils), which no registry serves: only its method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
