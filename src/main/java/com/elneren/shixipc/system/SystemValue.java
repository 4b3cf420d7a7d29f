/*
 * Statics shared by every screen: the camera login placed into commands, two int fields that
 * screens use as flags, and the list of added cameras. They are plain public fields that any class
 * reads and writes directly.
 */
package com.elneren.shixipc.system;

import com.elneren.shixipc.bean.DevMode;

import java.util.ArrayList;
import java.util.List;

public class SystemValue {
    /**
     * The camera user and password that every command carries.
     */
    public static String doorBellAdmin = "admin";
    public static String doorBellPass = "";
    /**
     * Playback screens waiting for their first image frame.
     */
    public static int playBackGetVideo = 0;
    /**
     * Set to 1 once a recording was started, so the card's status is checked again.
     */
    public static int checkSDStatu = 0;
    /**
     * The cameras already added.
     */
    public static List<DevMode> arrayList = new ArrayList<>();
}
