/*
 * Holds one queued video frame: the frame bytes and their length, the picture width and height,
 * and a time value, all stored as given. VideoCustomBuffer queues these. len is stored apart from
 * the array, and nothing here checks that the two agree.
 */
package com.elneren.shixipc.bean;

/**
 * One video frame of a playback.
 */
public class VideoPlayBackMode {
    private byte[] video;
    private int len;
    private int width;
    private int height;
    private int sectime;

    public byte[] getVideo() {
        return video;
    }

    public void setVideo(byte[] video) {
        this.video = video;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSectime() {
        return sectime;
    }

    public void setSectime(int sectime) {
        this.sectime = sectime;
    }
}
