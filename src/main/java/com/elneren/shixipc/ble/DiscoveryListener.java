/*
 * Callbacks that BTManager makes while scanning. A new onDiscoveryStart comes after
 * onDiscoveryStop for any scan that was still running.
 */
package com.elneren.shixipc.ble;

import android.bluetooth.BluetoothDevice;

/**
 * What a Bluetooth LE discovery tells. Error codes: 0 no location permission, 1 location off,
 * 2 scan error, 3 no scan permission.
 */
public interface DiscoveryListener {
    void onDiscoveryStart();

    void onDiscoveryStop();

    void onDiscoveryError(int error, String message);

    void onDeviceFound(BluetoothDevice device, int rssi);
}
