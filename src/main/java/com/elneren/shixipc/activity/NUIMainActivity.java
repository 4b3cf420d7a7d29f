/*
 * The static field holds at most one PlayBackInterface: a screen registers with
 * setPlayBackInterface, and each static CallBack method forwards its arguments unchanged to it, or
 * drops them when none is set. Nothing here switches threads, so the receiver runs on whichever
 * thread called the static method.
 */
package com.elneren.shixipc.activity;

import com.elneren.shixipc.BaseActivity;

/**
 * The main screen. The camera library hands its playback data to the callbacks here, which pass
 * it on to the playback screen that registered itself.
 */
public class NUIMainActivity extends BaseActivity {

    public interface PlayBackInterface {
        void callBackPlaybackVideoData(byte[] videodata, int h264Data, int videoDataLen, int nVideoWidth,
                                       int nVideoHeight, int param1, int framno, int allfram);

        void callBackPlaybackAudioData(byte[] audiodata, int len);

        void callBackH264Data(String did, byte[] h264Frame, int nInfo1, int h264Data);

        void AudioPCMDataPlayBack(byte[] audioData, int len, int param1);
    }

    /**
     * The field is shared by all instances. A later setPlayBackInterface replaces the earlier
     * receiver, and passing null stops delivery.
     */
    private static PlayBackInterface playBackInterface;

    public static void setPlayBackInterface(PlayBackInterface pbi) {
        playBackInterface = pbi;
    }

    public static void CallBackPlaybackVideoData(byte[] videodata, int h264Data, int videoDataLen, int nVideoWidth,
                                                 int nVideoHeight, int param1, int framno, int allfram) {
        // Frames that arrive while no receiver is set are dropped here instead of throwing.
        if (playBackInterface != null) {
            playBackInterface.callBackPlaybackVideoData(videodata, h264Data, videoDataLen, nVideoWidth, nVideoHeight,
                    param1, framno, allfram);
        }
    }

    public static void CallBackPlaybackAudioData(byte[] audiodata, int len) {
        if (playBackInterface != null) {
            playBackInterface.callBackPlaybackAudioData(audiodata, len);
        }
    }

    public static void CallBackH264Data(String did, byte[] h264Frame, int nInfo1, int h264Data) {
        if (playBackInterface != null) {
            playBackInterface.callBackH264Data(did, h264Frame, nInfo1, h264Data);
        }
    }

    /**
     * The name differs from the others: this forwards to AudioPCMDataPlayBack, which has no
     * callBack prefix.
     */
    public static void CallBackAudioPCMDataPlayBack(byte[] audioData, int len, int param1) {
        if (playBackInterface != null) {
            playBackInterface.AudioPCMDataPlayBack(audioData, len, param1);
        }
    }
}
