/*
 * Settings for the whole process: a vibrate-on-tap switch that can be changed, and the preference
 * key under which the push token is stored.
 */
package com.elneren.shixipc.system;

public class ContentCommon {
    /**
     * Whether taps vibrate.
     */
    public static boolean ISVISI = true;
    /**
     * Preference key of the push token.
     */
    public static final String FCM_TOKEN_PUSH = "fcm_token_push";
}
