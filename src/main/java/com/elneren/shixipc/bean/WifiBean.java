/*
 * Holds one scanned Wi-Fi network with its name, signal level and frequency; instances sort by
 * level and compare equal by name only.
 */
package com.elneren.shixipc.bean;

import androidx.annotation.Nullable;

/**
 * @Description: 用于记录扫描到的wifi信号
 */
public class WifiBean implements Comparable<WifiBean> {
    private String wifiName;
    private int level;
    private int frequency;
    public WifiBean() {

    }
    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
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

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiName='" + wifiName + '\'' +
                ", level=" + level +
                '}';
    }


    @Override
    public int compareTo(WifiBean other) {
        // Sorts in descending level order. For levels -40 and -70, -70 - (-40) = -30, so -40 sorts
        // first.
        return other.getLevel() - this.getLevel();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        WifiBean bean = (WifiBean) obj;
        // Equality and hashCode both use only wifiName, so two readings with the same name count
        // as one in a HashSet even if their level or frequency differ.
        if (this.wifiName.equals(bean.wifiName)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.wifiName.hashCode();
    }



}
