/*
 * Header of a CustomBuffer frame. length is the byte count that AudioPlayer plays.
 */
package com.elneren.shixipc.utils;

public class CustomBufferHead {
    public int length;
    public int startcode;
}
