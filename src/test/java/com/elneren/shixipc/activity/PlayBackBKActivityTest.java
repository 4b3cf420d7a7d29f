/*
 * Drives the playback screen through its static frame and audio callbacks and checks what the
 * screen shows and what it sends. Each test opens the activity for a camera id and the recording
 * path, then feeds frames through NUIMainActivity callbacks. Commands sent to the camera are
 * checked as text logged under the NativeCaller tag. Snapshots and recordings are checked as files
 * under the SD folders that CommonUtil reports. The activity and its controller are shared fields,
 * and close tears them down after each test unless the test already did.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.Wait;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackBKActivityTest {
    /**
     * Passed as the filepath extra; the start command must name this exact path.
     */
    private static final String PATH = "/mnt/sd/record/20240101_120000.h264";
    private ActivityController<PlayBackBKActivity> controller;
    private PlayBackBKActivity activity;

    /**
     * Builds the activity with the did and filepath extras and runs it through setup, so onCreate
     * has already sent its start commands when this returns.
     */
    private void open(String did) {
        Intent intent = new Intent().putExtra("did", did).putExtra("filepath", PATH);
        controller = Robolectric.buildActivity(PlayBackBKActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Tests that destroy the activity themselves, or call close partway through, leave it
        // destroyed, so it is not torn down a second time.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A blank 16x12 JPEG that matches the width and height passed with each frame, so the activity
     * can decode it as a real image.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Joins every NativeCaller log message with newlines, so a test can look for a command
     * anywhere in the history.
     */
    private static String commands() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeCaller")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * listFiles gives null for a folder that does not exist yet, so an empty array stands in for
     * "nothing saved".
     */
    private static File[] files(String folder) {
        File[] files = new File(CommonUtil.getSDFilePath(), folder).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void cameraFrameIsShownWithItsProgress() {
        // Opening raises this counter by one and the first frame lowers it again; the saved start
        // value makes the check hold whatever earlier tests left.
        int waiting = SystemValue.playBackGetVideo;
        open("SHIX001");
        assertEquals(waiting + 1, SystemValue.playBackGetVideo);
        assertTrue(commands().contains("StartPlayBack did:SHIX001 path:" + PATH));
        assertTrue(commands().contains("\"pro\":\"play_record_file\""));

        byte[] frame = jpeg();
        // Frame 1 of 4 sets the seek bar to 1 * 100 / 4 = 25; timestamp 0 is shown as 1970-01-01
        // 08:00:00, eight hours after UTC midnight.
        NUIMainActivity.CallBackPlaybackVideoData(frame, 0, frame.length, 16, 12, 0, 1, 4);
        // The callback posts its UI work to the main looper, and idling runs that work before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = activity.findViewById(R.id.playback_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.playback_seekbar)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_connect_prompt).getVisibility());
        assertEquals("1970-01-01   08:00:00", ((TextView) activity.findViewById(R.id.textTimeStamp)).getText().toString());
        assertEquals(waiting, SystemValue.playBackGetVideo);
    }

    @Test
    public void buttonsPauseResumeAndCycleSpeedAndLeavingStopsPlayback() {
        open("SHIX001");
        Button play = activity.findViewById(R.id.btn_play);
        // While playing the button reads Pause; a click pauses playback and the label turns to
        // Play, and a second click resumes it.
        play.performClick();
        assertEquals("Play", play.getText().toString());
        assertTrue(commands().contains("\"pro\":\"pause_record_file\""));
        play.performClick();
        assertEquals("Pause", play.getText().toString());
        assertTrue(commands().contains("\"pro\":\"replay_record_file\""));

        Button speed = activity.findViewById(R.id.btn_quck);
        StringBuilder labels = new StringBuilder();
        // Four clicks run through the speeds 2, 4, 8 and then back to 1.
        for (int i = 0; i < 4; i++) {
            speed.performClick();
            labels.append(speed.getText()).append(';');
        }
        assertEquals("× 2;× 4;× 8;× 1;", labels.toString());

        activity.findViewById(R.id.alerm_cancel).performClick();
        assertTrue(activity.isFinishing());
        // The stop commands are sent during teardown, not on the cancel click, so the controller
        // is destroyed before they are checked.
        controller.pause().stop().destroy();
        assertTrue(commands().contains("\"pro\":\"stop_record_file\""));
        assertTrue(commands().contains("StopPlayBack did:SHIX001"));
    }

    @Test
    public void progressFollowsTheCameraFamily() {
        // MJ cameras count bytes (length + 32 a frame) against the total; they have no pause button.
        open("MJ0001");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_play).getVisibility());
        // Padded with zeros to 968 bytes, so each frame counts as 968 + 32 = 1000 bytes.
        byte[] frame = Arrays.copyOf(jpeg(), 968);
        for (int i = 0; i < 3; i++) {
            // Three frames make 3000 of 30000 bytes, which is 10 percent.
            NUIMainActivity.CallBackPlaybackVideoData(frame, 0, 968, 16, 12, 0, i, 30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.playback_seekbar)).getProgress());
        close();

        // A total of 0 frames counts as 1 instead of dividing by zero.
        open("BK0001");
        // Frame 1 of a total of 0 is counted as 1 of 1, which gives 100.
        NUIMainActivity.CallBackPlaybackVideoData(frame, 0, 968, 16, 12, 0, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.playback_seekbar)).getProgress());
    }

    @Test
    public void snapshotAndRecordingAreSaved() throws Exception {
        open("SHIX001");
        byte[] frame = jpeg();
        // The snapshot is only armed by the click; the file is written from the next frame that
        // arrives.
        activity.findViewById(R.id.ll_pic_l).performClick();
        NUIMainActivity.CallBackPlaybackVideoData(frame, 0, frame.length, 16, 12, 0, 1, 10);
        Wait.until(() -> files("PixLinkCam/Snapshot/ALLFile").length == 1 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_video_l).performClick();
        Wait.until(() -> files("PixLinkCam/videohead/ALLFile").length == 1);
        assertTrue(files("PixLinkCam/videohead/ALLFile")[0].getName().matches("IMG_.*\\.jpg"));
        // The integers read back below come from this frame and the 320-byte audio chunk that
        // follows it.
        NUIMainActivity.CallBackPlaybackVideoData(frame, 0, frame.length, 16, 12, 1, 2, 10);
        NUIMainActivity.CallBackAudioPCMDataPlayBack(new byte[320], 320, 1);

        // Leaving is refused while recording.
        activity.findViewById(R.id.alerm_cancel).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_video_l).performClick();
        // Stopping the recording is expected to finish the file at once, since the folder is read
        // straight after the click without waiting.
        File[] videos = files("PixLinkCam/Video/ALLFile");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp5"));
        // The file is read as big-endian integers: 2 and 3 first, then the frame's length, then,
        // past twelve more bytes and the frame itself, 110 and the audio chunk's length of 320.
        try (DataInputStream in = new DataInputStream(new FileInputStream(videos[0]))) {
            assertEquals(2, in.readInt());
            assertEquals(3, in.readInt());
            assertEquals(frame.length, in.readInt());
            in.skipBytes(12 + frame.length);
            assertEquals(110, in.readInt());
            assertEquals(320, in.readInt());
        }
    }

    @Test
    public void h264FrameIsRenderedAndItsSnapshotConverted() throws Exception {
        open("SHIX001");
        // A red 4x2 I420 frame: 8 bytes of Y, then 2 of U and 2 of V.
        byte[] yuv = new byte[12];
        Arrays.fill(yuv, 0, 8, (byte) 81);
        Arrays.fill(yuv, 8, 10, (byte) 90);
        Arrays.fill(yuv, 10, 12, (byte) 240);
        activity.findViewById(R.id.ll_pic_l).performClick();
        // Type 1 marks the frame as H.264 data; frame 1 of 2 sets the seek bar to 50.
        NUIMainActivity.CallBackPlaybackVideoData(yuv, 1, yuv.length, 4, 2, 0, 1, 2);
        Wait.until(() -> activity.findViewById(R.id.playback_seekbar) != null
                && ((SeekBar) activity.findViewById(R.id.playback_seekbar)).getProgress() == 50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_butoom).getVisibility());
        // H.264 frames are drawn in the lower layout, not in the image view that JPEG frames use.
        assertEquals(View.GONE, activity.findViewById(R.id.playback_img).getVisibility());
        Wait.until(() -> files("PixLinkCam/Snapshot/ALLFile").length == 1);
        // The file can be listed before all its bytes are written, so a short pause lets the write
        // finish before it is read.
        Thread.sleep(200);
        byte[] saved = Files.readAllBytes(files("PixLinkCam/Snapshot/ALLFile")[0].toPath());
        // The converted snapshot is checked at one pixel: it must stay strongly red, not just any
        // colour.
        int pixel = BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(1, 1);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void soundIsPlayedUntilMuted() throws Exception {
        List<byte[]> written = new CopyOnWriteArrayList<>();
        // Every buffer written to any AudioTrack is collected in a thread-safe list, because
        // writes can come from a thread other than the test's.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            open("SHIX001");
            NUIMainActivity.CallBackAudioPCMDataPlayBack(new byte[320], 320, 1);
            // One buffer comes from the PCM playback callback and one from the raw audio callback,
            // so two writes are expected.
            NUIMainActivity.CallBackPlaybackAudioData(new byte[160], 160);
            Wait.until(() -> written.size() == 2);

            activity.findViewById(R.id.ll_audio_l).performClick();
            NUIMainActivity.CallBackAudioPCMDataPlayBack(new byte[320], 320, 2);
            NUIMainActivity.CallBackPlaybackAudioData(new byte[160], 160);
            // A fixed pause gives any write that follows the mute time to happen before the count
            // is checked again.
            Thread.sleep(300);
            assertEquals(2, written.size());
        } finally {
            // The listener is static in the shadow, so it is removed even when the test fails,
            // leaving later tests unaffected.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
