package com.lzy.okgo.model;

/**
 * Stand-in (see OkGo): how far a download is.
 */
public class Progress {
    public long totalSize;
    public long currentSize;
    public long speed;
}
