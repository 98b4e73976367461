package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

/**
 * Stand-in (see OkGo): a GET with its params as the query string.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build(okhttp3.HttpUrl url) {
        return new okhttp3.Request.Builder().url(url).get();
    }
}
