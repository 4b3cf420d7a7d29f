/*
 * Robolectric tests of FilesPlayActivity, driven only through its intent extras, its views and one
 * field read by reflection. The first plays a short file with a faked 10-second length through
 * play, seek, pause, share and back. It then checks that destroying the screen stops the player
 * and ends the seek thread. The second checks that the seek bar picks up a length that becomes
 * known only after create, by the time resume has run. The third checks that a missing path
 * finishes the screen.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tv.danmaku.ijk.media.widget.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class FilesPlayActivityTest {

    @Test
    public void fileIsPlayedPausedSeekedAndShared() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "PixLinkCam/Video/ALLFile/clip01.mp4");
        file.getParentFile().mkdirs();
        // Sixteen zero bytes are enough, because the length comes from the shadow metadata below
        // and not from the file.
        Files.write(file.toPath(), new byte[16]);
        // Robolectric's shadow reports 10000 ms as this path's duration, which the bar should take
        // as its maximum.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Intent intent = new Intent().putExtra("strFilePath", file.getPath()).putExtra("fileName", "clip01.mp4");
        ActivityController<FilesPlayActivity> controller = Robolectric.buildActivity(FilesPlayActivity.class, intent).setup();
        FilesPlayActivity activity = controller.get();
        IjkVideoView video = activity.findViewById(R.id.mVideoView);
        SeekBar progress = activity.findViewById(R.id.progress);
        // Read by reflection before the run, so that after destroy the test can still wait for
        // that thread to end.
        Thread seekThread = ReflectionHelpers.getField(activity, "seekThread");
        try {
            assertEquals("clip01.mp4", ((TextView) activity.findViewById(R.id.tv_head)).getText().toString());
            assertTrue(video.isPlaying());
            Wait.until(() -> progress.getMax() == 10000);
            assertTrue(progress.isEnabled());

            // The bar follows the position, and a drag seeks where the user let go, though the
            // bar went on following the position meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Two seconds of looper time must move the bar to at least 2000.
            Wait.until(() -> progress.getProgress() >= 2000);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(progress).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(progress);
            // The key press moves the bar by one step, standing in for a finger drag.
            progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            int chosen = progress.getProgress();
            // The bar dropping back below the chosen value shows that it kept following playback
            // during the drag.
            Wait.until(() -> progress.getProgress() < chosen);
            shadowOf(Looper.getMainLooper()).idle();
            listener.onStopTrackingTouch(progress);
            // At release the bar shows a smaller value, so this passes only if the screen kept the
            // value chosen during the drag.
            assertEquals(chosen, video.getCurrentPosition());

            TextView label = activity.findViewById(R.id.tv_video);
            ImageView icon = activity.findViewById(R.id.im_video);
            // Each press on ll_video flips the player, the label and the icon together.
            activity.findViewById(R.id.ll_video).performClick();
            assertFalse(video.isPlaying());
            assertEquals("Play", label.getText().toString());
            // getCreatedFromResId tells which drawable resource the icon was set from.
            assertEquals(R.mipmap.playfile_start, shadowOf(icon.getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.ll_video).performClick();
            assertTrue(video.isPlaying());
            assertEquals("Pause", label.getText().toString());

            // ll_pic shares the file. The test unwraps the chooser to reach the send intent inside
            // it.
            activity.findViewById(R.id.ll_pic).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("video/*", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // A content URI under the app's FileProvider authority, with a read grant, lets the
            // receiving app open a file it has no path access to.
            assertEquals("content", uri.getScheme());
            assertEquals("com.elneren.shixipc.fileProvider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("clip01.mp4"));
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            activity.findViewById(R.id.back).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // Placed in finally so the player and the thread are torn down even when an assertion
            // above fails. The checks after this block run only when the test succeeds.
            controller.pause().stop().destroy();
        }
        assertFalse(video.isPlaying());
        // join waits up to 2 s. If the thread is still alive then, the next assertion fails.
        seekThread.join(2000);
        assertFalse(seekThread.isAlive());
    }

    @Test
    public void barTakesTheLengthWhenThePlayerIsPreparedLate() throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), "clip02.mp4").getPath();
        // Built with create only, so start and resume have not yet run.
        ActivityController<FilesPlayActivity> controller = Robolectric.buildActivity(FilesPlayActivity.class,
                new Intent().putExtra("strFilePath", path).putExtra("fileName", "clip02.mp4")).create();
        SeekBar progress = controller.get().findViewById(R.id.progress);
        // The length is still unknown when the bar is sized 500 ms after create.
        Wait.until(() -> progress.getMax() == 0);
        // The shadow learns the length only now, after the delayed sizing has already seen 0.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // Resuming must read the length again: the bar gets 8000 and is enabled with no further
        // wait.
        controller.start().resume();
        assertEquals(8000, progress.getMax());
        assertTrue(progress.isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutPathItFinishes() {
        // The intent carries no strFilePath, and create alone must already finish the screen.
        FilesPlayActivity activity = Robolectric.buildActivity(FilesPlayActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
    }
}
