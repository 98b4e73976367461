package com.yanzhenjie.album;

/**
 * Stand-in for the album library (its served build needs the pre-AndroidX support library): the
 * result of a pick.
 */
public interface Action<T> {
    void onAction(T result);
}
