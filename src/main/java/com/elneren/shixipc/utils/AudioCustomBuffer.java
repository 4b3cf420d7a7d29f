/*
 * First-in first-out queue of AudioMode frames on an unbounded LinkedBlockingQueue, so addData
 * never waits and RemoveData never blocks. The queue rejects a null frame with an exception.
 */
package com.elneren.shixipc.utils;

import com.elneren.shixipc.bean.AudioMode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe queue of audio frames; RemoveData gives null when it is empty.
 */
public class AudioCustomBuffer {
    private final LinkedBlockingQueue<AudioMode> queue = new LinkedBlockingQueue<>();

    public void addData(AudioMode data) {
        queue.offer(data);
    }

    public AudioMode RemoveData() {
        return queue.poll();
    }
}
