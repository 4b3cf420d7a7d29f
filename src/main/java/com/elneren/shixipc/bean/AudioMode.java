/*
 * Holds one queued audio frame: its bytes, their length and a time value. The time value has a
 * setter but no getter, so only audio and len are read back.
 */
package com.elneren.shixipc.bean;

/**
 * One audio frame of a playback.
 */
public class AudioMode {
    private byte[] audio;
    private int len;
    private int sectime;

    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setSectime(int sectime) {
        this.sectime = sectime;
    }
}
