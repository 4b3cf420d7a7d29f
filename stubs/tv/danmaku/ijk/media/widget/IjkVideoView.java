// Stand-in for the ijkplayer video widget (a native player and renderer that can't be had here).
// It shows nothing; it keeps the path, whether it plays and the position, which moves on by the
// time passed while playing, up to the duration that MediaMetadataRetriever reads.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView view, int errorCode, String path);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView view, int errorCode, String path);
        }
    }

    private String path;
    private boolean playing = false;
    private int position = 0;
    private long startedAt = 0;
    private int duration = 0;
    private int render;
    private int aspectRatio;
    private IjkMpOptions options;
    private IVideoView.OnPreparedListener onPreparedListener;
    private IVideoView.OnErrorListener onErrorListener;
    private IVideoView.OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener onReceivedDataListener;
    private IVideoView.OnTookPictureListener onTookPictureListener;
    private IVideoView.OnRecordVideoListener onRecordVideoListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener listener) {
        onReceivedRtcpSrDataListener = listener;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener listener) {
        onReceivedDataListener = listener;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener listener) {
        onTookPictureListener = listener;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        onRecordVideoListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
        position = 0;
        duration = readDuration(path);
        // The prepared callback runs at once inside setVideoPath here, whereas the ijkplayer
        // widget prepares its player asynchronously and reports it later.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private int readDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (IOException | RuntimeException e) {
            if (onErrorListener != null) {
                onErrorListener.onError(this, 1, 0);
            }
            return 0;
        }
    }

    public void start() {
        if (!playing && path != null) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        path = null;
    }

    public void stopBackgroundPlay() {
        playing = false;
    }

    /**
     * Nothing records in the stand-in.
     */
    public void stopRecordVideo() {
    }

    /**
     * Nothing is rendered in the stand-in, so no picture is taken.
     */
    public void takePicture(String path, String name, int width, int height, int zoom) {
    }
}
