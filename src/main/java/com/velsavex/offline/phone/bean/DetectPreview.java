package com.velsavex.offline.phone.bean;

/**
 * One point of the home chart: the detection count of the day starting at time.
 */
public class DetectPreview {
    private long count;
    private long time;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
