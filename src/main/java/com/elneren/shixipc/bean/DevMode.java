/*
 * Holds one added camera's id, set once in the constructor and never changed.
 */
package com.elneren.shixipc.bean;

/**
 * A camera that was added.
 */
public class DevMode {
    private String dev_Did;

    public DevMode(String dev_Did) {
        this.dev_Did = dev_Did;
    }

    public String getDev_Did() {
        return dev_Did;
    }
}
