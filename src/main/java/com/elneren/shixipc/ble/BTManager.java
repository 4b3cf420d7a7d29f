/*
 * Singleton that runs a Bluetooth LE scan and passes its events to the registered
 * DiscoveryListeners. startDiscovery checks, in order, scan permission on Android 12 and later,
 * location permission, that location is on and that a scanner exists, and reports the first
 * failure as an error code. When every check passes, it ends any running scan and starts a new
 * one. The single ScanCallback turns each result into onDeviceFound and a failure into an error,
 * and release stops the scan and drops every listener. The context comes from CrashApplication, so
 * nothing here may run before the application's onCreate.
 */
package com.elneren.shixipc.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.elneren.shixipc.CrashApplication;
import com.elneren.shixipc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Bluetooth LE scan at a time and tells its listeners of it.
 */
public class BTManager {
    /**
     * When true, each error is also logged at debug level before the listeners hear of it.
     */
    public static boolean isDebugMode = false;
    private static BTManager instance;
    /**
     * Listeners are kept in the order they were added. A listener added twice receives every event
     * twice.
     */
    private final List<DiscoveryListener> listeners = new ArrayList<>();
    /**
     * Non-null only while a scan runs, which is how stopScan knows whether there is anything to
     * stop.
     */
    private BluetoothLeScanner scanner;

    private BTManager() {
    }

    /**
     * synchronized so that two threads calling at the same time, the first time, still share one
     * instance.
     */
    public static synchronized BTManager getInstance() {
        if (instance == null) {
            instance = new BTManager();
        }
        return instance;
    }

    public void addDiscoveryListener(DiscoveryListener listener) {
        listeners.add(listener);
    }

    public void startDiscovery() {
        Context context = CrashApplication.getContext();
        // The checks stop at the first failure, so a device lacking both permissions reports 3 on
        // Android 12 and later but 0 on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !granted(context, Manifest.permission.BLUETOOTH_SCAN)) {
            error(3, "no scan permission");
            return;
        }
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            error(0, "no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isLocationEnabled()) {
            error(1, "location is off");
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            error(2, "no Bluetooth LE scanner");
            return;
        }
        // The running scan is ended first, so listeners see onDiscoveryStop before the new
        // onDiscoveryStart, and a repeated call never leaves two scans on the one callback.
        stopScan();
        scanner = leScanner;
        scanner.startScan(scanCallback);
        // Loops over a copy, so a listener that adds another listener during the callback does not
        // break the loop with a ConcurrentModificationException.
        for (DiscoveryListener listener : new ArrayList<>(listeners)) {
            listener.onDiscoveryStart();
        }
    }

    /**
     * Stops the scan and drops the listeners.
     */
    public void release() {
        // After release, listeners must be added again before any event reaches them.
        stopScan();
        listeners.clear();
    }

    private void stopScan() {
        if (scanner == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanner = null;
        for (DiscoveryListener listener : new ArrayList<>(listeners)) {
            listener.onDiscoveryStop();
        }
    }

    private boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void error(int code, String message) {
        if (isDebugMode) {
            CommonUtil.Log(1, "BTManager error " + code + ": " + message);
        }
        for (DiscoveryListener listener : new ArrayList<>(listeners)) {
            listener.onDiscoveryError(code, message);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                found(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A platform failure uses code 2, the same code as a missing scanner. Only the
            // message, which ends with the platform's code, tells the two apart.
            error(2, "scan failed: " + errorCode);
        }
    };

    /**
     * Every result is passed on, so a device is reported again each time the scanner sees it, with
     * its current signal strength.
     */
    private void found(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        for (DiscoveryListener listener : new ArrayList<>(listeners)) {
            listener.onDeviceFound(device, result.getRssi());
        }
    }
}
