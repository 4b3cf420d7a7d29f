/*
 * One instance serves one camera id. startRecordVideo opens the file and writes its type,
 * VideoRecordData appends frames while the file is open, and stopRecordVideo closes it. Every
 * method is synchronized on the instance, so frames written from a stream thread cannot interleave
 * with a stop from another thread.
 */
package com.elneren.shixipc.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a camera's stream to a file under PixLinkCam/Video/ALLFile: the record type, then each
 * frame as its type, size, width, height and time span, followed by its bytes.
 */
public class CustomVideoRecord {
    private final String strDID;
    /**
     * Non-null exactly while a recording is open. isRecordVideo and every write depend on that.
     */
    private DataOutputStream out;

    public CustomVideoRecord(String did) {
        strDID = did;
    }

    public synchronized void startRecordVideo(int type, String name) {
        File folder = new File(CommonUtil.getSDFilePath(), "PixLinkCam/Video/ALLFile");
        if (!folder.exists()) folder.mkdirs();
        try {
            // The output is buffered, so bytes reach the file only as the buffer fills or when
            // stopRecordVideo closes the stream.
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, name))));
            // DataOutputStream writes each int as four big-endian bytes.
            out.writeInt(type);
            CommonUtil.Log(1, "startRecordVideo did:" + strDID + " name:" + name);
        } catch (IOException e) {
            CommonUtil.Log(3, "startRecordVideo failed:" + e);
            // A failed open leaves no recording, so later frames are ignored instead of throwing.
            out = null;
        }
    }

    public synchronized boolean isRecordVideo() {
        return out != null;
    }

    public synchronized void VideoRecordData(int type, byte[] data, int width, int height, int timeSpan) {
        if (out == null) {
            return;
        }
        try {
            // Each frame costs 20 header bytes plus its data, so a 1000-byte frame adds 1020
            // bytes.
            out.writeInt(type);
            out.writeInt(data.length);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(timeSpan);
            out.write(data);
        } catch (IOException e) {
            // A failed frame is only logged, and the recording goes on with the next frame.
            CommonUtil.Log(3, "VideoRecordData failed:" + e);
        }
    }

    public synchronized void stopRecordVideo() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            CommonUtil.Log(3, "stopRecordVideo failed:" + e);
        }
        // The field is cleared even when close fails, so a new recording can start afterwards.
        out = null;
    }
}
