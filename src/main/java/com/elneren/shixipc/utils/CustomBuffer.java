/*
 * Unbounded first-in first-out queue between whatever produces PCM frames and AudioPlayer's
 * thread. ClearAll drops the frames that have not yet been played.
 */
package com.elneren.shixipc.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread-safe queue of the PCM frames that the AudioPlayer plays; RemoveData gives null when it
 * is empty.
 */
public class CustomBuffer {
    private final LinkedBlockingQueue<CustomBufferData> queue = new LinkedBlockingQueue<>();

    public void addData(CustomBufferData data) {
        queue.offer(data);
    }

    public CustomBufferData RemoveData() {
        return queue.poll();
    }

    public void ClearAll() {
        queue.clear();
    }
}
