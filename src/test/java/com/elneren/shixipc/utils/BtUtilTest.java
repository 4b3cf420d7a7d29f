/*
 * Robolectric tests of BtUtil's Bluetooth LE camera search and of how ConnectWifiAdapter lists the
 * cameras found. setUp puts the shadow adapter, the scan and fine-location permissions and
 * location into the state a scan needs, and each test then changes one thing at a time. found()
 * plays the scanner by calling every ScanCallback registered with the shadow LE scanner, so a
 * result reaches BtUtil only after startDiscovery has registered one. tearDown ends discovery and
 * empties the static SystemValue.arrayList, so neither a running scan nor an added camera is left
 * for the next test.
 */
package com.elneren.shixipc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.ConnectWifiAdapter;
import com.elneren.shixipc.ble.BTManager;
import com.elneren.shixipc.ble.DiscoveryListener;
import com.elneren.shixipc.bean.DevMode;
import com.elneren.shixipc.system.SystemValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BtUtilTest {
    private Application app;
    private BluetoothAdapter adapter;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Both permissions are needed before a scan starts; scanNeedsItsPermissionsAndLocation
        // denies each in turn and expects a different error code for each.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location must be on as well: with it off, startDiscovery reports error 1 and registers
        // no scan.
        shadowOf(locationManager).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        // This also runs after camerasFoundAreListedOnce has already stopped discovery, so a
        // second call with no scan running must not throw.
        BtUtil.destroyDiscovery();
        SystemValue.arrayList.clear();
    }

    private void found(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // With no callback registered, the loop does nothing and the device is never reported.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // The scan record is null, so BtUtil gets only the device's name and address; -60 is
            // the signal strength and 0 the timestamp.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
    }

    @Test
    public void camerasFoundAreListedOnce() {
        assertTrue(BtUtil.initBt(app));
        BtUtil.startDiscovery();
        found("BK123456", "00:11:22:33:44:55");
        // Same name as the previous device but another address: the list must keep one entry per
        // camera id, holding the first address seen.
        found("BK123456", "00:11:22:33:44:66");
        // A device with this name must not appear in the list at all.
        found("Headphones", "00:11:22:33:44:77");

        List<Map<String, Object>> cameras = BtUtil.getBtCameraList();
        assertEquals(1, cameras.size());
        // cameraid carries the device name, while camera_name is the fixed text "Camera" rather
        // than the name.
        assertEquals("BK123456", cameras.get(0).get("cameraid"));
        assertEquals("Camera", cameras.get(0).get("camera_name"));
        assertEquals("00:11:22:33:44:55", cameras.get(0).get("camera_mac"));

        BtUtil.destroyDiscovery();
        // After destroyDiscovery the list is empty again, and the shadow scanner holds no
        // callback.
        assertEquals(0, BtUtil.getBtCameraList().size());
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void scanNeedsItsPermissionsAndLocation() {
        List<Integer> errors = new ArrayList<>();
        // Errors from BtUtil.startDiscovery must arrive through the BTManager singleton's
        // listeners, so only their codes are collected here.
        BTManager.getInstance().addDiscoveryListener(new DiscoveryListener() {
            public void onDiscoveryStart() {
            }

            public void onDiscoveryStop() {
            }

            public void onDiscoveryError(int error, String message) {
                errors.add(error);
            }

            public void onDeviceFound(BluetoothDevice device, int rssi) {
            }
        });
        // Each of the next three attempts lacks one precondition; the expected codes, in order,
        // are 3 for the scan permission, 0 for fine location and 1 for location turned off.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BtUtil.startDiscovery();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BtUtil.startDiscovery();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setLocationEnabled(false);
        BtUtil.startDiscovery();
        // None of the three failed attempts may leave a scan registered.
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        shadowOf(locationManager).setLocationEnabled(true);
        BtUtil.startDiscovery();
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // SCAN_FAILED_INTERNAL_ERROR is 3 on Android, yet the last code expected is 2, so a
            // scan failure is passed on under its own code, not the platform's.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        }
        assertEquals(Arrays.asList(3, 0, 1, 2), errors);
    }

    @Test
    public void listMarksCamerasAlreadyAdded() {
        // BK0001 now counts as already added; BK0002 does not.
        SystemValue.arrayList.add(new DevMode("BK0001"));
        List<Integer> clicked = new ArrayList<>();
        ConnectWifiAdapter listAdapter = new ConnectWifiAdapter(app, (position, view) -> clicked.add(position));
        List<Map<String, Object>> cameras = new ArrayList<>();
        for (String did : new String[]{"BK0001", "BK0002"}) {
            Map<String, Object> camera = new HashMap<>();
            camera.put("cameraid", did);
            camera.put("camera_name", "Camera");
            cameras.add(camera);
        }
        listAdapter.setDatas(cameras);

        // Row 0 (BK0001) must read "Already added" in color_red, and row 1 the Wi-Fi step in
        // color_main.
        String[] texts = {"Already added", "Next: set up its Wi-Fi"};
        int[] colours = {app.getColor(R.color.color_red), app.getColor(R.color.color_main)};
        for (int i = 0; i < 2; i++) {
            // Each row gets a fresh holder, inflated against a throwaway FrameLayout parent.
            ConnectWifiAdapter.ViewHolder holder = listAdapter.onCreateViewHolder(new FrameLayout(app), 0);
            listAdapter.onBindViewHolder(holder, i);
            TextView status = holder.itemView.findViewById(R.id.showTv);
            assertEquals(cameras.get(i).get("cameraid"), ((TextView) holder.itemView.findViewById(R.id.searchDevID)).getText().toString());
            assertEquals(texts[i], status.getText().toString());
            assertEquals(colours[i], status.getCurrentTextColor());
            // Clicking ll_item reports the row's position even for a camera already added, so the
            // listener gets 0 and then 1.
            holder.itemView.findViewById(R.id.ll_item).performClick();
        }
        assertEquals(Arrays.asList(0, 1), clicked);
    }
}
