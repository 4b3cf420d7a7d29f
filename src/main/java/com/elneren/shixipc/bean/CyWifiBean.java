/*
 * Holds one scanned network's name, BSSID, level, frequency and capabilities string. Every setter
 * stores its value as given, with no checks and nothing derived. String fields that were never set
 * stay null and int fields stay 0.
 */
package com.elneren.shixipc.bean;

/**
 * One network of a Wi-Fi scan.
 */
public class CyWifiBean {
    private String wifiName;
    private String bssid;
    private int level;
    private int frequency;
    private String capabilities;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }
}
