/*
 * Unbounded first-in first-out queue of VideoPlayBackMode frames. SIZE gives the count at that
 * moment, which other threads may change as soon as it returns.
 */
package com.elneren.shixipc.utils;

import com.elneren.shixipc.bean.VideoPlayBackMode;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe queue of video frames; RemoveData gives null when it is empty.
 */
public class VideoCustomBuffer {
    private final LinkedBlockingQueue<VideoPlayBackMode> queue = new LinkedBlockingQueue<>();

    public void addData(VideoPlayBackMode data) {
        queue.offer(data);
    }

    public VideoPlayBackMode RemoveData() {
        return queue.poll();
    }

    public int SIZE() {
        return queue.size();
    }
}
