/*
 * Static helpers used across the app: tagged logging, vibration, one shared preferences file, file
 * names made from the time, camera family checks by id prefix, and builders for camera commands.
 * Every command builder goes through command, which returns a JSON string holding the command
 * name, its number, the login and the call's extra fields. This class only builds that string.
 */
package com.elneren.shixipc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    private static final String TAG = "SHIXIPC";
    private static final String SHARE_NAME = "shixipc_share";

    /**
     * Camera families by the prefix of their id.
     */
    private static final String[] BK_PREFIX = {"BK"};
    private static final String[] TX_PREFIX = {"TX"};
    private static final String[] MJ_PREFIX = {"MJ"};
    /**
     * The families overlap: "MJP1" matches both MJ_PREFIX and MJ_NEW_PRO_PREFIX. isMJCamera is
     * therefore true for the new Pro ids as well, and only isMJCameraNewPro tells them apart.
     */
    private static final String[] MJ_NEW_PRO_PREFIX = {"MJP"};
    private static final String[] SUPPORT_PREFIX = {"SHIX", "CY"};

    /**
     * type 1 logs at debug level, 2 at info, any other at error.
     */
    public static void Log(int type, String msg) {
        print(TAG, type, msg);
    }

    public static void LogAPP(int type, String msg) {
        // Uses the same levels as Log, under the tag with "_APP" added, so these messages can be
        // filtered apart from the others.
        print(TAG + "_APP", type, msg);
    }

    private static void print(String tag, int type, String msg) {
        if (type == 1) {
            Log.d(tag, msg);
        } else if (type == 2) {
            Log.i(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator service is null on a device without one, and the call is then skipped.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Stores the string, or the int when the string is null.
     */
    public static void SaveCommonShare(Context context, String key, String value, int intValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit();
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.putInt(key, intValue);
        }
        // apply writes to disk in the background, while readers in this process see the new value
        // at once.
        editor.apply();
    }

    public static String GetCommonShareStringValue(Context context, String key, String defValue) {
        // Reads the same preferences file that SaveCommonShare writes. defValue comes back when
        // the key was never stored.
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * A name made of the time: type 0 is a snapshot (".jpg"), any other a recording (".mp5").
     */
    public static String getFileNameWithTime(int type) {
        // The pattern gives 8 date digits, 6 time digits and 3 millisecond digits, so names sort
        // by time. Two calls in the same millisecond give the same name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return name + (type == 0 ? ".jpg" : ".mp5");
    }

    public static String getSDFilePath() {
        // This is the root of external storage. CustomVideoRecord builds its recording folder
        // beneath it.
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean SHIX_isBkDid(String did) {
        return hasPrefix(did, BK_PREFIX);
    }

    public static boolean SHIX_isTxDid(String did) {
        return hasPrefix(did, TX_PREFIX);
    }

    public static boolean SHIX_isSupportPrefix(String did) {
        return hasPrefix(did, SUPPORT_PREFIX);
    }

    public static boolean isMJCamera(String did) {
        return hasPrefix(did, MJ_PREFIX);
    }

    public static boolean isMJCameraNewPro(String did) {
        return hasPrefix(did, MJ_NEW_PRO_PREFIX);
    }

    private static boolean hasPrefix(String did, String[] prefixes) {
        // A null id belongs to no family instead of throwing.
        if (did == null) {
            return false;
        }
        for (String prefix : prefixes) {
            // startsWith is case-sensitive, so "shix1" does not match "SHIX".
            if (did.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static String playRecordFile(String user, String pwd, String path) {
        // Each builder fixes its own command name and number. For path "/a" this gives an object
        // with pro "play_record_file", cmd 130, the user and pwd, and path "/a".
        return command("play_record_file", 130, user, pwd, "path", path);
    }

    public static String playRecordAudio(String user, String pwd, String path, int audio) {
        return command("play_record_audio", 131, user, pwd, "path", path, "audio", audio);
    }

    public static String pauseRecordFile(String user, String pwd, String path) {
        return command("pause_record_file", 132, user, pwd, "path", path);
    }

    public static String rePlayRecordFile(String user, String pwd, String path) {
        return command("replay_record_file", 133, user, pwd, "path", path);
    }

    public static String stopRecordFile(String user, String pwd) {
        return command("stop_record_file", 134, user, pwd);
    }

    public static String SHIX_RegistCyPushCloudVideo(String did, String user, String pwd) {
        return command("regist_cloud_video", 140, user, pwd, "did", did);
    }

    public static String setCloudinfo(String user, String pwd, String cloudId, int cloudDays) {
        return command("set_cloud_info", 141, user, pwd, "cloudid", cloudId, "clouddays", cloudDays);
    }

    /**
     * A camera command: pro, cmd, user, pwd, then the call's own name and value pairs.
     */
    private static String command(String pro, int cmd, String user, String pwd, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            json.put("pro", pro);
            json.put("cmd", cmd);
            json.put("user", user);
            json.put("pwd", pwd);
            // Fields are read as name and value pairs. With an odd count, the last name has no
            // value and is dropped, because i + 1 < length fails for it.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                // A null value removes the key, so a null path leaves "path" out of the command
                // instead of sending null.
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
