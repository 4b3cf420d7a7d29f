package com.elneren.shixipc.utils;

/**
 * Named by an unset field of the playback screen; nothing starts it.
 */
public class TakeVideoThread {
}
