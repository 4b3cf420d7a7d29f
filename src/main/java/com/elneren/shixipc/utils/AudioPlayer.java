/*
 * AudioPlayStart opens a streaming AudioTrack and starts a thread that drains the CustomBuffer
 * into it. AudioPlayStop clears the volatile flag, waits for that thread to end and only then
 * stops and releases the track. At 8 kHz, mono and 16 bit, one second of sound is 16000 bytes, so
 * a 320-byte frame plays for 20 ms.
 */
package com.elneren.shixipc.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM frames queued in a CustomBuffer (8 kHz, mono, 16 bit) on a thread of its own.
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 8000;
    private final CustomBuffer audioBuffer;
    private AudioTrack audioTrack;
    private Thread playThread;
    private volatile boolean isPlaying = false;

    public AudioPlayer(CustomBuffer audioBuffer) {
        this.audioBuffer = audioBuffer;
    }

    public boolean isAudioPlaying() {
        return isPlaying;
    }

    public synchronized void AudioPlayStart() {
        if (isPlaying) {
            return;
        }
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The track's buffer is twice the smallest size the platform accepts for this format.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM);
        audioTrack.play();
        isPlaying = true;
        playThread = new Thread(this::playLoop);
        playThread.start();
    }

    public synchronized void AudioPlayStop() {
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        try {
            // Joining first ensures playLoop has made its last write before the track is stopped
            // and released below.
            playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    private void playLoop() {
        while (isPlaying) {
            CustomBufferData data = audioBuffer.RemoveData();
            // An empty queue is polled again every 10 ms instead of blocking, so the loop sees a
            // cleared flag within about that time.
            if (data == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Writes head.length bytes from the start of data, so head.length must not exceed the
            // array's length.
            audioTrack.write(data.data, 0, data.head.length);
        }
    }
}
