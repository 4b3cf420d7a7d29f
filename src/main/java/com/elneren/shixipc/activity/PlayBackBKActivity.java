/*
 * Plays back a recorded file from the remote device named by the "did" extra, showing frames, a
 * progress bar and a timestamp, and lets the user pause, change the speed label, take snapshots,
 * record and mute. Native callbacks arrive through the PlayBackInterface registered in onCreate.
 * Frames flagged h264Data 1 are queued in videoCustomBuffer, paced out by MyVideoThread and drawn
 * by mHandler message 1 through the GL renderer. Other frames are stored in fields and decoded as
 * images by message 2 into playImg. PCM audio flows through audioCustomBuffer and MyAudioThread
 * into AudioBuffer, which audioPlayer plays after StartAudio in onResume until StopAudio in
 * onDestroy. Fields such as videodata, nVideoWidth and isTakepic are shared between the callback
 * thread, the worker threads and the UI thread.
 */
package com.elneren.shixipc.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.bean.AudioMode;
import com.elneren.shixipc.bean.VideoPlayBackMode;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.AudioCustomBuffer;
import com.elneren.shixipc.utils.AudioPlayer;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.CustomBuffer;
import com.elneren.shixipc.utils.CustomBufferData;
import com.elneren.shixipc.utils.CustomBufferHead;
import com.elneren.shixipc.utils.CustomVideoRecord;
import com.elneren.shixipc.utils.TakeVideoThread;
import com.elneren.shixipc.utils.VideoCustomBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import object.p2pipcam.nativecaller.MyRender;
import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Implements the playback callbacks so that NUIMainActivity can forward device data to this
 * instance once setPlayBackInterface(this) has run in onCreate.
 */
public class PlayBackBKActivity extends BaseActivity implements NUIMainActivity.PlayBackInterface {
    private String strDID;
    private String strFilePath;
    private ImageView playImg;
    private LinearLayout layoutConnPrompt = null;
    /**
     * Latest frame bytes. For image frames the callback writes them directly; for frames with
     * h264Data 1 MyVideoThread writes them. The handler, the snapshot code and saveVideoHead all
     * read them.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;
    private int nVideoWidth = 0;
    private int nVideoHeight = 0;
    private SeekBar playSeekBar;
    /**
     * True while the bottom bar ll_butoom is meant to be visible; onTouchEvent flips it on each
     * finger lift.
     */
    private boolean isPlaySeekBar = true;
    private TextView textTimeStamp;
    /**
     * Counts every frame callback since the activity started; for most devices the progress
     * percentage is derived from it.
     */
    private int frameCount = 0, i2 = 0;
    boolean exit = false;
    private long time, time1;
    private Bitmap mBmp;
    private MyRender myRender;
    private GLSurfaceView myGlSurfaceView;
    /**
     * Zone id passed to TimeZone.getTimeZone when formatting timestamps; it stays GMT+08:00 until
     * callBackDatetimeParams supplies an offset that setTimeZone knows.
     */
    private String tzStr = "GMT" + "+08:00";
    private String timeShow = " ";
    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;
    private Button btn_play, btn_quck;
    /**
     * Speed step cycled by btn_quck: the values 0, 2, 3 and 4 map to the labels × 1, × 2, × 4 and
     * × 8.
     */
    private int PlayMode = 0;
    /**
     * False while playing: the next btn_play click pauses, then the flag is inverted so the click
     * after that resumes.
     */
    private boolean isPlayOrPause = false;
    private TakeVideoThread takeVideoThread = null;
    /**
     * Set by the snapshot button and cleared by whichever frame path consumes the request.
     */
    private boolean isTakepic = false;
    /**
     * Guards takePicture so only one save runs at a time.
     */
    private boolean isPictSave = false;
    private boolean isTakeVideo = false;
    private CustomVideoRecord customVideoRecord = null;
    private AudioCustomBuffer audioCustomBuffer;//音频数据队列
    private VideoCustomBuffer videoCustomBuffer;
    /**
     * Percentage computed in callBackPlaybackVideoData and pushed to the seek bar by both handler
     * messages.
     */
    int progress = 0;
    private boolean isFirstShow = false;
    /**
     * Created on the main thread, so its messages run there; worker threads and native callbacks
     * post message 1 for queued frames and message 2 for image frames instead of touching views
     * themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any frame means playback has started, so the connecting prompt is hidden on either
            // message.
            layoutConnPrompt.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    // Besides lowering the counter, only this path reveals the bottom control bar
                    // on the first frame.
                    if (!isFirstShow) {
                        isFirstShow = true;
                        SystemValue.playBackGetVideo--;
                        findViewById(R.id.ll_butoom).setVisibility(View.VISIBLE);
                    }
                    Log.d("handleMessage", "handleMessage: " + progress);
                    playSeekBar.setProgress(progress);
                    textTimeStamp.setText(timeShow);
                    // Hands the frame MyVideoThread copied into the shared fields to the GL
                    // renderer, and hides the image view so the surface is visible.
                    myRender.writeSample(videodata, nVideoWidth, nVideoHeight);
                    playImg.setVisibility(View.GONE);
                    break;
                case 2:
                    // The count raised in onCreate is lowered once per activity, on the first
                    // frame of either kind.
                    if (!isFirstShow) {
                        isFirstShow = true;
                        SystemValue.playBackGetVideo--;
                    }
                    textTimeStamp.setText(timeShow);
                    playSeekBar.setProgress(progress);
                    try {
                        // decodeByteArray returns null for bytes it can't decode; the catch covers
                        // other failures, and the null check below then skips the frame so the
                        // view keeps the last picture.
                        mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
                    } catch (Exception e) {

                    }
                    if (mBmp == null) {
                        return;
                    }
                    // Sizes the image view to full screen width with a 4:3 height; for example, a
                    // 1080 px wide display gives 1080*3/4 = 810 px.
                    int dw = getWindowManager().getDefaultDisplay().getWidth();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dw, dw * 3 / 4);
                    params.gravity = Gravity.CENTER;
                    playImg.setLayoutParams(params);
                    playImg.setVisibility(View.VISIBLE);
                    playImg.setImageBitmap(mBmp);
                    // On this path a pending snapshot is taken from the bitmap just decoded, so it
                    // matches what is shown.
                    if (isTakepic) {
                        isTakepic = false;
                        takePicture(mBmp);
                    }
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findView, which reads strDID to decide whether the play button is shown.
        getDataFromOther();
        // Android requires requestWindowFeature before setContentView and throws otherwise.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口特性为无标题栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,               //全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.playback);
        findView();
        setListener();
        SystemValue.playBackGetVideo++;
        audioCustomBuffer = new AudioCustomBuffer();
        videoCustomBuffer = new VideoCustomBuffer();
        // Registration routes the callbacks below to this instance. The two queues are created
        // just before it, so callBackPlaybackVideoData and AudioPCMDataPlayBack find them ready.
        NUIMainActivity.setPlayBackInterface(this);    //注册监听

        // Opens the playback session for the file, then sends the audio and file play commands
        // built from the stored admin credentials.
        NativeCaller.StartPlayBack(strDID, strFilePath, 0);
        NativeCaller.TransferMessage(strDID, CommonUtil.playRecordAudio(SystemValue.doorBellAdmin, SystemValue.doorBellPass,
                strFilePath, 1), 0);
        NativeCaller.TransferMessage(strDID, CommonUtil.playRecordFile(SystemValue.doorBellAdmin, SystemValue.doorBellPass,
                strFilePath), 0);

        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);
        customVideoRecord = new CustomVideoRecord(strDID);

        // Each flag is set before its thread starts because the loops end as soon as they read
        // false; onDestroy clears both flags to stop the threads.
        isCheckVideo = true;
        new MyVideoThread().start();    //启动子线程读取收到的视频数据


        isCheckAudio = true;
        new MyAudioThread().start();     //启动读取音频数据的子线程
    }


    @Override
    protected void onResume() {
        // Starting audio here rather than in onCreate restarts it each time the activity comes to
        // the foreground.
        StartAudio();
        super.onResume();
    }

    private void StartAudio() {
        // Clears stale samples before starting the player; it locks the activity like StopAudio,
        // so the two can't interleave.
        synchronized (this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
        }
    }

    private void StopAudio() {
        // Stops the player first, then drops any queued samples.
        synchronized (this) {
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
        }
    }

    private void setListener() {
        playSeekBar.setMax(100);
        // Consuming every touch makes the seek bar display-only: progress changes only through
        // setProgress in mHandler.
        playSeekBar.setOnTouchListener((v, event) -> {
            return true;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finger lift that no child view handles toggles the bottom bar and isPlaySeekBar
        // together.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPlaySeekBar) {
                isPlaySeekBar = false;
                findViewById(R.id.ll_butoom).setVisibility(View.GONE);
            } else {
                isPlaySeekBar = true;
                findViewById(R.id.ll_butoom).setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }

    private void getDataFromOther() {
        Intent intent = this.getIntent();
        strDID = intent.getStringExtra("did");
        strFilePath = intent.getStringExtra("filepath");
        CommonUtil.Log(1, "strFilePath:" + strFilePath);
    }

    private void findView() {

        playImg = findViewById(R.id.playback_img);
        layoutConnPrompt = findViewById(R.id.layout_connect_prompt);
        playSeekBar = findViewById(R.id.playback_seekbar);
        textTimeStamp = findViewById(R.id.textTimeStamp);
        // The timestamp view starts hidden, but mHandler still sets its text for every frame.
        textTimeStamp.setVisibility(View.GONE);
        myGlSurfaceView = findViewById(R.id.myhsurfaceview);
        // The renderer is created and attached here, before any frame arrives, because mHandler
        // message 1 writes into it.
        myRender = new MyRender(myGlSurfaceView);
        myGlSurfaceView.setRenderer(myRender);
        im_video_l = findViewById(R.id.im_video_l);
        im_pic_l = findViewById(R.id.im_pic_l);
        im_audio_l = findViewById(R.id.im_audio_l);
        tv_video_l = findViewById(R.id.tv_video_l);
        tv_pic_l = findViewById(R.id.tv_pic_l);
        tv_audio_l = findViewById(R.id.tv_audio_l);
        findViewById(R.id.alerm_cancel).setVisibility(View.GONE);
        // The exit button stays hidden for two seconds after the view is built; a background
        // thread then shows it again on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.alerm_cancel).setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
        // For these device types the pause/resume button is hidden, so only other devices send
        // pause and replay commands.
        if (CommonUtil.isMJCamera(strDID) || CommonUtil.isMJCameraNewPro(strDID) || CommonUtil.SHIX_isBkDid(strDID)) {
            findViewById(R.id.btn_play).setVisibility(View.GONE);
        }
        findViewById(R.id.alerm_cancel).setOnClickListener(new View.OnClickListener() {     //退出按钮
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // Leaving is refused while recording; the user must first stop the recording with
                // ll_video_l.
                if (isTakeVideo) {
                    showToast(R.string.ptz_takevideo_show);
                } else {

                    finish();
                }
            }
        });
        btn_play = findViewById(R.id.btn_play);
        btn_quck = findViewById(R.id.btn_quck);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // isPlayOrPause true means paused: send the replay command and show Pause.
                // Otherwise send pause and show Play. Starting from false, the first click pauses.
                if (isPlayOrPause) {
                    btn_play.setText(R.string.Pause);
                    NativeCaller.TransferMessage(strDID, CommonUtil.rePlayRecordFile(SystemValue.doorBellAdmin, SystemValue.doorBellPass,
                            strFilePath), 0);
                } else {
                    btn_play.setText(R.string.Play);
                    NativeCaller.TransferMessage(strDID, CommonUtil.pauseRecordFile(SystemValue.doorBellAdmin, SystemValue.doorBellPass,
                            strFilePath), 0);

                }
                isPlayOrPause = !isPlayOrPause;
            }
        });
        btn_quck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // Cycles 0 → 2 → 3 → 4 → 0, and any other value also resets to 0; only PlayMode
                // and the label change here.
                if (PlayMode == 0) {
                    PlayMode = 2;
                } else if (PlayMode == 2) {
                    PlayMode = 3;
                } else if (PlayMode == 3) {
                    PlayMode = 4;
                } else {
                    PlayMode = 0;
                }
                switch (PlayMode) {
                    case 0:
                        btn_quck.setText("× 1");
                        break;
                    case 2:
                        btn_quck.setText("× 2");
                        break;
                    case 3:
                        btn_quck.setText("× 4");
                        break;
                    case 4:
                        btn_quck.setText("× 8");
                        break;
                    default:
                        break;

                }
            }
        });
        findViewById(R.id.ll_pic_l).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // Only requests a snapshot. The next frame takes it and clears the flag: in
                // mHandler for image frames, or in callBackPlaybackVideoData for frames with
                // h264Data 1.
                isTakepic = true;
            }
        });
        findViewById(R.id.ll_audio_l).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // Toggles live sound only. The audio callbacks forward data to the recorder before
                // checking isAudio, so a recording keeps its sound while muted.
                if (isAudio) {
                    im_audio_l.setImageResource(R.mipmap.n_audios2);
                    tv_audio_l.setTextColor(getResources().getColor(R.color.color_white));
                } else {

                    tv_audio_l.setTextColor(getResources().getColor(R.color.color_qh_addtxt));
                    im_audio_l.setImageResource(R.mipmap.n_audios1);
                }
                isAudio = !isAudio;
            }
        });
        findViewById(R.id.ll_video_l).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentCommon.ISVISI) {
                    CommonUtil.Vibrate(PlayBackBKActivity.this, 10);
                }
                // Stopping also stops customVideoRecord. Starting sets the flag and icon before
                // checking isRecordVideo, so if a recording is already running the method returns
                // with isTakeVideo true and no new file.
                if (isTakeVideo) {
                    im_video_l.setImageResource(R.mipmap.n_play_buttom_video);
                    tv_video_l.setTextColor(getResources().getColor(R.color.color_white));
                    isTakeVideo = false;
                    if (customVideoRecord != null) {
                        customVideoRecord.stopRecordVideo();
                    }

                } else {
                    im_video_l.setImageResource(R.mipmap.n_play_buttom_videoing);
                    tv_video_l.setTextColor(getResources().getColor(R.color.color_qh_addtxt));
                    isTakeVideo = true;

                    SystemValue.checkSDStatu = 1;
                    if (customVideoRecord.isRecordVideo()) {
                        return;
                    }
                    String name = CommonUtil.getFileNameWithTime(2);
                    // Baseline for the tspan intervals computed in the frame callbacks; the first
                    // recorded frame's interval counts from this click.
                    lastRecordTime = new Date().getTime();//视频时间戳
                    // Record mode 1 is chosen when the latest frame had h264Data 1, and mode 2
                    // otherwise; before any frame h264Data is 0, so mode 2 is used.
                    if (h264Data == 1) {
                        customVideoRecord.startRecordVideo(1, name);
                    } else {
                        customVideoRecord.startRecordVideo(2, name);
                    }
                    //保存视频封面图
                    saveVideoHead(name);

                }
            }
        });
    }

    /**
     * 将当前视频帧保存为视频封面jpg
     *
     * @param name
     */
    private void saveVideoHead(final String name) {
        // With no frame yet there is nothing to use as a cover. Names of five characters or fewer
        // are also rejected, and then no image is written.
        if (videodata == null) {
            CommonUtil.Log(1, "ZHAOH265  videodata==null");
            return;
        }
        if (name == null || name.length() <= 5) {
            CommonUtil.Log(1, "ZHAOH265  name==null");
            return;
        }
        // The cover shares the video's name with an IMG_ prefix and mp5 replaced by jpg; for
        // example, abc.mp5 becomes IMG_abc.jpg.
        strVideoName = "IMG_" + name.replace("mp5", "jpg");
        new Thread() {
            @Override
            public void run() {
                CommonUtil.Log(1, "ZHAOH265  h264Data start h264Data:" + h264Data);
                // For frames with h264Data 1, videodata holds YUV, so it is converted to RGB565 at
                // two bytes per pixel; a 640x480 frame needs 614400 bytes. Otherwise the bitmap
                // last decoded by mHandler is reused.
                if (h264Data == 1) {
                    //是H264数据 需要转成BMP
                    byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
                    NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth, nVideoHeight);
                    ByteBuffer buffer = ByteBuffer.wrap(rgb);
                    mBmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.RGB_565);
                    mBmp.copyPixelsFromBuffer(buffer);
                    CommonUtil.Log(1, "ZHAOH265  h264Data = 1");

                }
                if (mBmp != null) {
                    // Written as a quality 80 JPEG in the videohead folder under
                    // CommonUtil.getSDFilePath; the folder is created on first use.
                    File folder = new File(CommonUtil.getSDFilePath(), "PixLinkCam/videohead/ALLFile");
                    if (!folder.exists())
                        folder.mkdirs();
                    try {
                        CommonUtil.Log(1, "ZHAOH265  save");
                        File jpgfile = new File(folder, strVideoName);
                        FileOutputStream streamjpg = new FileOutputStream(jpgfile);
                        if (mBmp.compress(Bitmap.CompressFormat.JPEG, 80, streamjpg)) {
                            streamjpg.flush();
                            streamjpg.close();
                        }
                    } catch (Exception er) {
                        er.printStackTrace();
                        CommonUtil.Log(1, "ZHAOH265  er:" + er.toString());
                    }
                }
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flags lets both worker loops finish after their current sleep.
        isCheckVideo = false;
        isCheckAudio = false;
        if(customVideoRecord!=null){
            customVideoRecord.stopRecordVideo();
        }
        StopAudio();
        if(myRender!=null){
            myRender.destroyShaders();
        }
        exit = false;
        // Tells the device to stop sending the file before the local playback session is closed.
        NativeCaller.TransferMessage(strDID, CommonUtil.stopRecordFile(SystemValue.doorBellAdmin, SystemValue.doorBellPass), 0);
        NativeCaller.StopPlayBack(strDID);
        Log.d("tag", "PlayBackActivity  onDestroy()");
    }

    /**
     * Maps a device offset in seconds to a GMT zone id with the sign inverted: -28800 becomes
     * GMT+08:00 and 18000 becomes GMT-05:00. Unlisted values leave tzStr unchanged.
     */
    private void setTimeZone(int tz) {
        switch (tz) {
            case -43200:
                tzStr = "GMT" + "+12:00";
                break;
            case -39600:
                tzStr = "GMT" + "+11:00";
                break;
            case -36000:
                tzStr = "GMT" + "+10:00";
                break;
            case -34200:
                tzStr = "GMT" + "+09:30";
                break;
            case -32400:
                tzStr = "GMT" + "+09:00";
                break;
            case -28800:
                tzStr = "GMT" + "+08:00";
                break;
            case -25200:
                tzStr = "GMT" + "+07:00";
                break;
            case -21600:
                tzStr = "GMT" + "+06:00";
                break;
            case -19800:
                tzStr = "GMT" + "+05:30";
                break;
            case -18000:
                tzStr = "GMT" + "+05:00";
                break;
            case -16200:
                tzStr = "GMT" + "+04:30";
                break;
            case -14400:
                tzStr = "GMT" + "+04:00";
                break;
            case -12600:
                tzStr = "GMT" + "+03:30";
                break;
            case -10800:
                tzStr = "GMT" + "+03:00";
                break;
            case -7200:
                tzStr = "GMT" + "+02:00";
                break;
            case -3600:
                tzStr = "GMT" + "+01:00";
                break;
            case 0:
                tzStr = "GMT";
                break;
            case 3600:
                tzStr = "GMT" + "-01:00";
                break;
            case 7200:
                tzStr = "GMT" + "-02:00";
                break;
            case 10800:
                tzStr = "GMT" + "-03:00";
                break;
            case 12600:
                tzStr = "GMT" + "-03:30";
                break;
            case 14400:
                tzStr = "GMT" + "-04:00";
                break;
            case 18000:
                tzStr = "GMT" + "-05:00";
                break;
            case 21600:
                tzStr = "GMT" + "-06:00";
                break;
            case 25200:
                tzStr = "GMT" + "-07:00";
                break;
            case 28800:
                tzStr = "GMT" + "-08:00";
                break;
            case 32400:
                tzStr = "GMT" + "-09:00";
                break;
            case 36000:
                tzStr = "GMT" + "-10:00";
                break;
            case 39600:
                tzStr = "GMT" + "-11:00";
                break;
            default:
                break;
        }
    }

    /**
     * isPictSave drops requests while a save is running; savePicToSDcard clears it in its finally
     * block, so a failed save doesn't block later snapshots.
     */
    private void takePicture(final Bitmap bmp) {
        if (!isPictSave) {
            isPictSave = true;
            new Thread() {
                public void run() {
                    savePicToSDcard(bmp);
                }
            }.start();
        }
    }

    /**
     * Runs on a background thread, so both result toasts are posted to the UI thread. It writes a
     * full-quality JPEG to the Snapshot folder, named by CommonUtil.getFileNameWithTime(0).
     */
    private synchronized void savePicToSDcard(Bitmap bitmap) {
        FileOutputStream fos = null;
        String strPictureName = CommonUtil.getFileNameWithTime(0);
        try {
            File folder = new File(CommonUtil.getSDFilePath(), "PixLinkCam/Snapshot/ALLFile");
            if (!folder.exists()) folder.mkdirs();
            File file = new File(folder, strPictureName);
            fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayBackBKActivity.this, getResources().getString(R.string.ptz_takepic_ok), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlayBackBKActivity.this, getResources().getString(R.string.ptz_takepic_fail), Toast.LENGTH_SHORT).show();
                }
            });
            Log.d("tag", "exception:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            isPictSave = false;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds in the given zone as year-MM-dd, three spaces, then HH:mm:ss,
     * zero-padding each part; for example, 0 ms in GMT+08:00 gives 1970-01-01   08:00:00.
     */
    private String setDeviceTime(long l_time, String str_tz) {
        TimeZone tz = TimeZone.getTimeZone(str_tz);
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(l_time);

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return "" + year + "-" + (month < 10 ? "0" + month : "" + month) + "-"
                + (day < 10 ? "0" + day : "" + day) + "   "
                + (hour < 10 ? "0" + hour : "" + hour) + ":"
                + (minute < 10 ? "0" + minute : "" + minute) + ":"
                + (second < 10 ? "0" + second : "" + second);
    }

    /**
     * Called once per frame, with the frame's timestamp in seconds in param1 and the total in
     * allfram. It updates progress and the time text, then routes the frame by h264Data.
     */
    @Override
    public void callBackPlaybackVideoData(byte[] videodata, int h264Data, int videoDataLen, int nVideoWidth,
                                          int nVideoHeight, int param1, int framno, int allfram) {
        frameCount++;
        Log.d("tag", "playback" + "  len:" + videoDataLen + " width:" + nVideoWidth + " height:" + nVideoHeight + " frameCount==" + frameCount
                + "  framno:" + framno + "   allfram:" + allfram + "  progress:" + progress);
        CommonUtil.Log(1, "SHIXPLAYBACK视频 ：" + param1 + "  SIZE:" + videoCustomBuffer.SIZE());
        if (!exit) {
            exit = true;
        }
        // A zero total would divide by zero below, so it is treated as 1.
        if (allfram == 0) {
            allfram = 1;
        }
        // Progress is frames so far over allfram; for example, 30 of 120 gives 25. When isMJCamera
        // is true it counts bytes instead, adding 32 per frame to the length, so 25000 of 100000
        // gives 25. nowLen is a long, so nowLen*100 doesn't overflow.
        if (CommonUtil.SHIX_isBkDid(strDID)) {
            progress = frameCount * 100 / allfram;
        } else if (CommonUtil.isMJCamera(strDID)) {
            nowLen += videoDataLen + 32;
            progress = (int) (nowLen * 100 / allfram);
            CommonUtil.Log(1, "ZHAOPLAY progress:" + progress + "  nowLen:" + nowLen + "  len:" + videoDataLen + "  allfram:" + allfram);
        } else {
            progress = frameCount * 100 / allfram;
        }
        this.h264Data = h264Data;
        time = param1;//playback时间戳
        // Image frames go straight into the shared fields for mHandler. Frames with h264Data 1 go
        // through the queue, so MyVideoThread sets the fields at its own pace.
        if (h264Data != 1) {
            this.videodata = videodata;
            this.videoDataLen = videoDataLen;
            this.nVideoWidth = nVideoWidth;
            this.nVideoHeight = nVideoHeight;
        }
        // param1 is in seconds; it is scaled to milliseconds for setDeviceTime.
        time1 = time * 1000;
        timeShow = setDeviceTime(time1, tzStr);
        if (this.h264Data == 1) {

            if (videoCustomBuffer != null) {
                VideoPlayBackMode modes = new VideoPlayBackMode();
                modes.setVideo(videodata);
                modes.setHeight(nVideoHeight);
                modes.setWidth(nVideoWidth);
                modes.setLen(videoDataLen);
                modes.setSectime(param1);
                videoCustomBuffer.addData(modes);
            }

            //拍照：YUV数据转成BMP后保存
            if (isTakepic) {
                isTakepic = false;
                byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
                NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth, nVideoHeight);
                ByteBuffer buffer = ByteBuffer.wrap(rgb);
                mBmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.RGB_565);
                mBmp.copyPixelsFromBuffer(buffer);
                takePicture(mBmp);

            }
        } else {
            // Image frames are recorded as type 3 with the milliseconds since the previous
            // recorded frame; for example, frames at 1000 and 1040 ms give a tspan of 40.
            if (isTakeVideo && customVideoRecord != null && customVideoRecord.isRecordVideo()) {
                long curtime = new Date().getTime();
                int tspan = (int) (curtime - lastRecordTime);
                Log.d("tag", "play  tspan:" + tspan);
                lastRecordTime = curtime;
                customVideoRecord.VideoRecordData(3, videodata, 0, 0, tspan);
            }
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Only the offset is used; it sets tzStr for timestamps formatted after this call.
     */
    public void callBackDatetimeParams(String strDID1, int dateTime1, int tz1, int param1, String strName1) {
        setTimeZone(tz1);
        Log.d("tag", "timestr:" + tzStr + "  tz:" + tz1);
    }

    @Override
    public void callBackPlaybackAudioData(byte[] audiodata, int len) {
        // Unlike AudioPCMDataPlayBack, this path skips audioCustomBuffer and feeds AudioBuffer
        // directly, but only while the player is running.
        Log.d("test", "zhao_pcm_len:" + len);
        //录制视频
        if (isTakeVideo && customVideoRecord != null) {
            // Audio reaches the recorder as type 110 with no interval, before the mute check.
            if (customVideoRecord.isRecordVideo()) {
                customVideoRecord.VideoRecordData(110, audiodata, 0, 0, 0);
            }
        }
        if (!isAudio) return;
        if (audioPlayer.isAudioPlaying()) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData data = new CustomBufferData();
            head.length = len;
            head.startcode = AUDIO_BUFFER_START_CODE;
            data.head = head;
            data.data = audiodata;
            AudioBuffer.addData(data);
        }
    }

    public void callBackSetSystemParamsResult(String paramString, int paramInt1,
                                              int paramInt2) {

    }

    @Override
    public void callBackH264Data(String did, byte[] h264Frame, int nInfo1, int h264Data) {
        if (isTakeVideo && customVideoRecord != null) {
            if (customVideoRecord.isRecordVideo()) {
                long curtime = new Date().getTime();
                int tspan = (int) (curtime - lastRecordTime);
                Log.d("tag", "play  tspan:" + tspan);
                lastRecordTime = curtime;
                customVideoRecord.VideoRecordData(nInfo1, h264Frame, nVideoWidth, nVideoHeight, tspan);
            }
        }
    }

    @Override
    public void AudioPCMDataPlayBack(byte[] audioData, int len, int param1) {
        CommonUtil.Log(1, "SHIXPLAYBACK音频 ：" + param1);
        //录制视频
        if (isTakeVideo && customVideoRecord != null) {
            if (customVideoRecord.isRecordVideo()) {
                customVideoRecord.VideoRecordData(110, audioData, 0, 0, 0);
            }
        }
        if (!isAudio) return;
        AudioMode modes = new AudioMode();
        modes.setAudio(audioData);
        modes.setSectime(param1);
        modes.setLen(len);
        audioCustomBuffer.addData(modes);
    }


    /**
     * Loop flag for MyAudioThread, set in onCreate and cleared in onDestroy.
     */
    private boolean isCheckAudio = false;


    /**
     * Live sound switch toggled by ll_audio_l, and read by both audio callbacks and MyAudioThread
     * on other threads.
     */
    private boolean isAudio = true;
    private ImageView im_audio_l, im_video_l, im_talk_l, im_pic_l, im_more_l;
    private TextView tv_audio_l, tv_video_l, tv_talk_l, tv_pic_l, tv_more_l;

    /**
     * Moves PCM from audioCustomBuffer into the player's AudioBuffer. Every pass waits 10 ms, and
     * an empty queue adds 20 ms. While muted, or while the player is stopped, each dequeued item
     * is discarded and the thread waits 200 ms.
     */
    class MyAudioThread extends Thread {
        @Override
        public void run() {
            while (isCheckAudio) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AudioMode modes = audioCustomBuffer.RemoveData();
                if (modes == null) {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (!isAudio) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (!audioPlayer.isAudioPlaying()) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // isAudio is read again because the UI thread can change it between the checks.
                if (isAudio) {
                    CustomBufferHead head = new CustomBufferHead();
                    CustomBufferData data = new CustomBufferData();
                    head.length = modes.getLen();
                    head.startcode = AUDIO_BUFFER_START_CODE;
                    data.head = head;
                    data.data = modes.getAudio();
                    AudioBuffer.addData(data);
                    CommonUtil.Log(1, "zhao play audio");
                }

            }
            super.run();
        }
    }

    /**
     * Paces queued frames onto the screen, about 33 ms per frame or roughly 30 per second. It
     * drops to 20 ms while more than 10 frames are queued so a backlog drains, and an empty queue
     * adds 50 ms.
     */
    class MyVideoThread extends Thread {
        @Override
        public void run() {
            while (isCheckVideo) {
                if (videoCustomBuffer.SIZE() > 10) {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                VideoPlayBackMode modes = videoCustomBuffer.RemoveData();
                if (modes == null) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Overwrites the shared frame fields read by mHandler message 1, by saveVideoHead
                // and by the recording size in callBackH264Data.
                videodata = modes.getVideo();
                videoDataLen = modes.getLen();
                nVideoWidth = modes.getWidth();
                nVideoHeight = modes.getHeight();
                videoTime = modes.getSectime();
                CommonUtil.Log(1,
                        "videoDataLen：" + videoDataLen + "  nVideoWidth:" + nVideoWidth + "  nVideoHeight:" + nVideoHeight);
                mHandler.sendEmptyMessage(1);
            }
            super.run();
        }
    }

    /**
     * Timestamp of the frame MyVideoThread last dequeued.
     */
    private int videoTime = 0;
    private boolean isCheckVideo = false;
    /**
     * Wall-clock milliseconds of the last recorded frame, reset when recording starts.
     */
    private long lastRecordTime = 0;
    public String strVideoName = "";
    /**
     * Flag from the latest frame callback; 1 selects the queued GL path, the YUV snapshot
     * conversion and record mode 1.
     */
    private int h264Data = 0;
    /**
     * Written into every CustomBufferHead this class adds to AudioBuffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
    /**
     * Running byte total for progress when isMJCamera is true; it is never reset, so it spans the
     * whole activity.
     */
    private long nowLen;
}
