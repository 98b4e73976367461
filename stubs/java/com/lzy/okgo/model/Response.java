package com.lzy.okgo.model;

/**
 * Stand-in (see OkGo): the outcome of a request.
 */
public class Response<T> {

    private T body;
    private int code;
    private String message;
    private Throwable exception;

    public static <T> Response<T> success(T body, int code, String message) {
        Response<T> response = new Response<>();
        response.body = body;
        response.code = code;
        response.message = message;
        return response;
    }

    public static <T> Response<T> error(int code, String message, Throwable exception) {
        Response<T> response = new Response<>();
        response.code = code;
        response.message = message;
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    /**
     * Also needs a 2xx code here; the library counts any response with no exception as successful.
     */
    public boolean isSuccessful() {
        return exception == null && code >= 200 && code < 300;
    }

    public Throwable getException() {
        return exception;
    }
}
