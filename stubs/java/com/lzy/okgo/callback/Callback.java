package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stand-in (see OkGo): what a request reports; every method but convertResponse runs on the main
 * thread.
 */
public abstract class Callback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Exception;
}
