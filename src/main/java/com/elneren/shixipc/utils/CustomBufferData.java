/*
 * One queued PCM frame. Its head gives the number of bytes of data that AudioPlayer writes.
 */
package com.elneren.shixipc.utils;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
