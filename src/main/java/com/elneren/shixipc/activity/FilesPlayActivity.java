/*
 * Plays one local video file, named by the intent extras "strFilePath" and "fileName", in a
 * full-screen IjkVideoView with a play/pause button, a share button and a seek bar. onCreate reads
 * the extras, then findSHIXView binds the views and listeners and initVideoView configures the
 * player, after which SeekThread copies the playback position into the seek bar while the video
 * plays. The bar's maximum is the player duration, read once 500 ms after onCreate and again by
 * the prepared listener. onResume sets the path again and starts playback, and onStop stops and
 * releases the player, so each return to the screen reopens the file. The position the user drags
 * to is kept in seekPosition and applied only when the drag ends.
 */
package com.elneren.shixipc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.utils.CommonUtil;

import java.io.File;

import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Its fields are read and written from the UI thread, from SeekThread and from the player's
 * listener callbacks.
 */
public class FilesPlayActivity extends BaseActivity {

    /**
     * Passed to setAspectRatio both in initVideoView and in onResume, so the two setups use the
     * same value.
     */
    private static final int VIDEO_VIEW_ASPECT = 5;
    private static final int VIDEO_VIEW_RENDER = 2;
    TextView tv_video;
    private ImageView im_video;
    IjkVideoView mVideoView;
    SeekBar progress;
    private String mVideoPath;
    private TextView tv_head;
    private String fileName;
    /**
     * Duration as returned by getDuration; it is both the seek bar maximum and the upper bound for
     * an accepted seek.
     */
    private int videoLength;
    private FrameLayout fr_play;
    private final int MSG_BAT = 1000;
    private ImageView ivBattery;
    private TextView tv_Electricity;
    private ImageView im_er;
    private TextView tv_er;
    private boolean isOpenD = true;
    private boolean isLeftEr = false;
    private int batValue = 1000;
    private String strFilePath = "";
    private boolean recording = false;
    private boolean isPFlag = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public FilesPlayActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, which is why all the
        // window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        // 设置屏幕长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getStringExtra returns null when an extra is missing; a null path makes initVideoView
        // fail, which finishes the activity.
        strFilePath = getIntent().getStringExtra("strFilePath");
        fileName = getIntent().getStringExtra("fileName");
        setContentView(R.layout.activity_filesplay);

        // Must come after the extras are read, because it shows fileName in the header and opens
        // strFilePath.
        findSHIXView();

        // SeekThread moves the seek bar to the playback position. It is started here and stopped
        // in onDestroy.
        seekThread = new Thread(new SeekThread());
        Log.e("length", "pp:" + videoLength);
        seekThread.start();
        // The duration is read again 500 ms later, on the UI thread, and becomes the seek bar
        // maximum. The prepared listener sets it too, for a player that is prepared later.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An interrupt only prints the trace; the duration is still read afterwards.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FilesPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoLength = mVideoView.getDuration();
                        progress.setMax(videoLength);
                        progress.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    /**
     * Binds the views, hooks up the seek bar and button listeners and initialises the player. If
     * initVideoView fails, finish() is requested but the rest of the method still runs.
     */
    private void findSHIXView() {
        fr_play = findViewById(R.id.fr_play);
        tv_head = findViewById(R.id.tv_head);
        tv_video = findViewById(R.id.tv_video);
        im_video = findViewById(R.id.im_video);


        tv_head.setText("" + fileName);
        ivBattery = findViewById(R.id.ivBattery);
        tv_Electricity = findViewById(R.id.tv_Electricity);

        // The frame fills the parent's width and its height is the screen width in pixels: on a
        // 1080-pixel-wide screen it is 1080 pixels high and centred.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, widthPixels);
        params.addRule(RelativeLayout.CENTER_IN_PARENT); // 设置为居中
        fr_play.setLayoutParams(params);


        mVideoView = findViewById(R.id.mVideoView);
        progress = findViewById(R.id.progress);

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Records only the user's changes, so SeekThread's updates don't move the seek
                // target during a drag.
                if (fromUser) seekPosition = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drop while paused is ignored, and the bar stays where it was left until
                // playback resumes and SeekThread overwrites it.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    // Positions outside 0..videoLength are skipped; for example, with videoLength
                    // still 0 before the duration is known, any drop above 0 is ignored.
                    if (seekPosition <= videoLength && seekPosition >= 0) {
                        mVideoView.seekTo(seekPosition);
                    }
                }
            }
        });


        mVideoPath = strFilePath;
        // A false result covers both a null view and a null path.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Log.e("TAG","SHIXTOOL initVideoView fail");
            finish();
        }
        // Read right after setVideoPath; the delayed read in onCreate and the prepared listener
        // overwrite it once the player reports the duration.
        videoLength = mVideoView.getDuration();


        CommonUtil.Log(1,"SHIXFILEPLAY  videoLength:"+videoLength);
        findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 震动
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(FilesPlayActivity.this, 10L);
                }
                // Icon and label always show the action the next tap performs: after pausing they
                // offer start, and after starting they offer stop.
                if (mVideoView.isPlaying()) {
                    Log.e("pause", "pause...");
                    mVideoView.pause();
                    im_video.setImageResource(R.mipmap.playfile_start);
                    tv_video.setText(R.string.fileplay_start);
                } else {
                    mVideoView.start();
                    im_video.setImageResource(R.mipmap.playfile_stop);
                    tv_video.setText(R.string.fileplay_stop);
                }
            }
        });

        /* 照相按钮用于分享文件 */
        findViewById(R.id.ll_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 震动
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(FilesPlayActivity.this, 10L);
                }

                try {
                    // 分享资源文件
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    CommonUtil.Log(1, "chenmuyang1");
                    // The authority must be the package name plus ".fileProvider". A path outside
                    // the provider's roots throws here, and the catch below logs it.
                    Uri uri = FileProvider.getUriForFile(FilesPlayActivity.this, getPackageName() + ".fileProvider", new File(mVideoPath));
                    CommonUtil.Log(1,"chenmuyang2 uri:"+uri.toString()+" 23");
                    CommonUtil.Log(1, "chenmuyang2");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    CommonUtil.Log(1, "chenmuyang3");
                    // setFlags replaces all earlier flags, so it must come before addFlags; the
                    // other way round would drop the read grant the receiving app needs to open
                    // the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_title)));
                    CommonUtil.Log(1, "chenmuyang4");
                } catch (Exception e) {
                    CommonUtil.Log(3, "SHIXFILEPLAY share failed: " + e);
                }

            }
        });


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 震动
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(FilesPlayActivity.this, 10L);
                }
                finish();
            }
        });

    }

    /**
     * Returns true only when the permission is granted. API 23 and above asks the context
     * directly; older versions go through PermissionChecker.
     */
    private boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * "No" only dismisses the dialog; "Yes" opens this app's system settings page and then
     * finishes the activity.
     */
    private void showOpenSettingsAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    openSettings();
                    finish();
                })
                .show();
    }

    /**
     * Started from the application context, which has no task of its own, hence
     * FLAG_ACTIVITY_NEW_TASK; the "package:" URI selects this app's details page.
     */
    private void openSettings() {
        Context context = this.getApplicationContext();
        Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    /**
     * Each pass copies getCurrentPosition into the bar; because the bar's maximum is the duration,
     * position 30000 of a 60000 duration puts the thumb at the middle.
     */
    public class SeekThread implements Runnable {

        public SeekThread() {
        }

        @Override
        public void run() {
            // Polls every 100 ms and updates the bar only while playing. An interrupt ends the
            // loop.
            while (true) {
                // 防空值判断
                    if ( mVideoView != null) {
                        if (mVideoView.isPlaying()) {

                            CommonUtil.Log(1,"SHIXFILEPLAY mVideoView.getCurrentPosition():"+mVideoView.getCurrentPosition()+"    ALL:"+mVideoView.getDuration());
                            progress.setProgress(mVideoView.getCurrentPosition());
                        }
                    }


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Returning here is what lets the interrupt from onDestroy end the loop. An
                    // interrupt that arrives outside the sleep is still caught, because sleep
                    // throws at once when the flag is already set.
                    return;
                }
            }
        }
    }

    /**
     * Sets render, aspect, listeners and options before setVideoPath, so they are in place when
     * the source is opened. Returns false for a null view or a null path and true otherwise. It
     * does not start playback; onResume does.
     */
    private boolean initVideoView(IjkVideoView videoView, String videoPath) {
        if (null == videoView) {
            return false;
        }

        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        applyOptionsToVideoView(videoView);
        if (null != videoPath) {
            videoView.setVideoPath(videoPath);
        } else {
            Log.e("", "SHIXTOOL Null Data Source\n");
            return false;
        }
        return true;
    }

    /* 正式开始预览 */
    private final IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = view -> {
        CommonUtil.LogAPP(1,"SHIXTOOLS 开始连接工具UDP");
        // The duration is known once prepared, which can be later than the 500 ms read.
        videoLength = view.getDuration();
        progress.setMax(videoLength);
        progress.setEnabled(true);
    };
    /* 错误异常 */
    private final IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = (view, what, extra) -> true;

    private final IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = (view, data) -> {
    };

    /**
     * data[0] picks the message type: 1 carries one width/height pair, 2 carries a photo pair and
     * then a video pair. Each value is built from two bytes, high byte first; for example, bytes
     * 0x02 and 0x80 give (2 << 8) | 0x80 = 640. Other types leave the fields unchanged, and all
     * six are logged in every case.
     */
    private final IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = (view, data) -> {
        byte dataType = data[0];
        switch (dataType) {
            case 1:
                FilesPlayActivity.this.fakeWidth = ((data[1] << 8) | (data[2] & 0xFF));
                FilesPlayActivity.this.fakeHeight = ((data[3] << 8) | (data[4] & 0xFF));
                break;
            case 2:
                FilesPlayActivity.this.fakePhotoWidth = ((data[1] << 8) | (data[2] & 0xFF));
                FilesPlayActivity.this.fakePhotoHeight = ((data[3] << 8) | (data[4] & 0xFF));
                FilesPlayActivity.this.fakeVideoWidth = ((data[5] << 8) | (data[6] & 0xFF));
                FilesPlayActivity.this.fakeVideoHeight = ((data[7] << 8) | (data[8] & 0xFF));
            default:
                break;
        }

        CommonUtil.LogAPP(1,"SHIXTOOLS "+"fakeWidth:"+FilesPlayActivity.this.fakeWidth+"  fakeHeight:"+FilesPlayActivity.this.fakeHeight+"  fakePhotoWidth:"+FilesPlayActivity.this.fakePhotoWidth+"  fakePhotoHeight:"+FilesPlayActivity.this.fakePhotoHeight+"  fakeVideoWidth:"+FilesPlayActivity.this.fakeVideoWidth+"  fakeVideoHeight:"+FilesPlayActivity.this.fakeVideoHeight);
    };

    private final IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = (view, errorCode, path) -> {
    };
    private final IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = (view, errorCode, path) -> {
    };
    /**
     * -1 marks a size that the data listener has not yet received.
     */
    private int fakePhotoWidth = -1;
    private int fakePhotoHeight = -1;
    private int fakeVideoWidth = -1;
    private int fakeVideoHeight = -1;
    private int fakeWidth = -1;
    private int fakeHeight = -1;
    private static final int RECONNECT_INTERVAL = 500;
    private Thread seekThread;
    /**
     * Starts from the library defaults and hands the whole set to the view; initVideoView calls it
     * before setVideoPath.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);
        options.setPlayerOption("readtimeout", 5000 * 1000L);
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);

        options.setPlayerOption("preferred-video-type", 0x02L);
        options.setPlayerOption("video-need-transcoding", 1L);

        options.setPlayerOption("mjpeg-pix-fmt", 0x01L);
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0x00L);
        options.setPlayerOption("x264-option-tune", 0x05L);
        options.setPlayerOption("x264-option-profile", 0x01L);
        options.setPlayerOption("x264-params", "crf=23");

        options.setPlayerOption("auto-drop-record-frame", 3L);

        options.setCodecOption("err_detect", "explode");
        videoView.setOptions(options);
    }

    /**
     * Saves a 640x480 snapshot named after the current time, with ".jpg" stripped from the
     * generated name; any exception is only printed.
     */
    private void takePhoto(int digitalZoomRate) {
        String path = getPicPath();
        String fileName = CommonUtil.getFileNameWithTime(0);
        fileName = fileName.replace(".jpg", "");
        try {
            mVideoView.takePicture(path, fileName, 640,480, digitalZoomRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the snapshot folder under external storage on first use and returns its path, or ""
     * if anything throws.
     */
    private String getPicPath() {
        try {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "PixLinkCam/Snapshot/ALLFile");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }


    public String strVideoName = "";

    /**
     * Null names and names of 5 characters or fewer are skipped. Otherwise, for example,
     * "clip1.mp4" becomes "IMG_clip1", and a 640x480 picture with that name is taken on a new
     * thread in the video-head folder.
     */
    private void saveVideoHead(String strName) {
        if (null == strName || strName.length() <= 5) {
            return;
        }
        strVideoName = "IMG_" + strName.replace(".mp4", "");

        new Thread() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory(),
                        "PixLinkCam/videohead/ALLFile");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = file.getPath();
                try {
                    mVideoView.takePicture(path, strVideoName, 640,
                            480, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sets render, aspect and path again before start, because onStop released the player; on the
     * first resume after onCreate this repeats the setup that initVideoView did.
     */
    @Override
    protected void onResume() {
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops, releases and ends background play, in that order, each time the screen is hidden;
        // onResume opens the file again.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
    }

    @Override
    public void onDestroy() {
        // Stops a recording only if one is flagged, then interrupts SeekThread so its loop
        // returns.
        if (recording) mVideoView.stopRecordVideo();
        seekThread.interrupt();
        super.onDestroy();
    }

    /**
     * 删除过后成功过后的监听回调
     */
    public interface DeleDetInterface {
        void CallBackDelSet(String msg);
    }

    /**
     * Static, so the listener set here is shared by every instance and stays until it is replaced.
     */
    private static DeleDetInterface deleInterface;

    public static void setDeleDetInterface(DeleDetInterface dde) {
        deleInterface = dde;
    }
    /* 时间 */
    private int seekPosition = 0;
}
