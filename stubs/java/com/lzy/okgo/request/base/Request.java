package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Stand-in (see OkGo): runs the call on a worker thread; every callback is posted to the main
 * thread: onStart, then onSuccess or onError, then onFinish.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * The tag is dropped here, so unlike OkGo, which keeps it so that OkGo.cancelTag can cancel
     * the request, nothing can be cancelled by tag.
     */
    public R tag(Object tag) {
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder build(HttpUrl url);

    public void execute(final Callback<T> callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                    if (Request.this instanceof com.lzy.okgo.request.GetRequest) {
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            httpUrl.addQueryParameter(param.getKey(), param.getValue());
                        }
                    }
                    okhttp3.Request.Builder builder = build(httpUrl.build());
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        builder.header(header.getKey(), header.getValue());
                    }
                    okhttp3.Response raw = OkGo.client().newCall(builder.build()).execute();
                    try {
                        if (raw.isSuccessful()) {
                            response = Response.success(callback.convertResponse(raw), raw.code(), raw.message());
                        } else {
                            response = Response.error(raw.code(), raw.message(), null);
                        }
                    } finally {
                        raw.close();
                    }
                } catch (Throwable e) {
                    response = Response.error(-1, String.valueOf(e.getMessage()), e);
                }
                final Response<T> result = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccessful()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
