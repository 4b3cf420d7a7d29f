/*
 * Static helper that scans for nearby Bluetooth cameras and animates the scanning rings shown
 * while a scan runs. initBt stores the context, switches BTManager to debug mode and registers the
 * shared discoveryListener. startDiscovery then empties the result list and starts a scan. Each
 * device whose name passes the camera-name checks is added once, keyed by its trimmed upper-case
 * name, to the static btItems list, and getBtCameraList returns a copy of that list.
 * destroyDiscovery empties the list and releases BTManager. All state lives in static fields, so
 * every caller shares one scan and one result list.
 */
package com.elneren.shixipc.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.elneren.shixipc.ble.BTManager;
import com.elneren.shixipc.ble.DiscoveryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BtUtil {

    private static Context mContext;

    /**
     * Found cameras, one map per device with keys "camera_mac", "camera_name" and "cameraid"; the
     * list is emptied whenever a scan starts or is destroyed.
     */
    private static List<Map<String, Object>> btItems = new ArrayList<>();

    /**
     * Returns the adapter's enabled state when the device has an adapter. When there is no
     * adapter, or any step throws, it still returns true.
     */
    public static boolean initBt(Context v){
        mContext = v;
        try {
            BTManager.isDebugMode = true;
            // Add the discovery receiver
            BTManager.getInstance().addDiscoveryListener(discoveryListener);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                System.out.println("本机有蓝牙设备！");
                return adapter.isEnabled();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Pulses the inner ring from full size and opacity to 1.4 times its size at half opacity,
     * scaling about its centre. Both child animations repeat indefinitely, and the set's 800 ms
     * duration is applied to each of them.
     */
    public static void setAnimMiddle(ImageView arc_middle){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f,
                1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        arc_middle.startAnimation(animationSet);
    }

    /**
     * Starts where the inner ring stops, growing from 1.4 to 1.9 times its size and fading from
     * 0.5 to 0.1, so the two rings together read as one expanding ripple.
     */
    public static void setAnimOutside(ImageView arc_outside){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 1.9f, 1.4f,
                1.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.1f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.setDuration(800);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        arc_outside.startAnimation(animationSet);
    }

    /**
     * Clearing before scanning keeps results from an earlier scan out of the new list.
     */
    public static void startDiscovery() {
        btItems.clear();
        BTManager.getInstance().startDiscovery();
    }

    /**
     * Empties the list and releases BTManager; initBt has to run again before the next scan.
     */
    public static void destroyDiscovery(){
        btItems.clear();
        BTManager.getInstance().release();
    }

    private static final DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscoveryStart() {
            CommonUtil.Log(1,"-----BLESHIX onDiscoveryStart");
        }

        @Override
        public void onDiscoveryStop() {
            CommonUtil.Log(1,"-----BLESHIX onDiscoveryStop");
        }

        @Override
        public void onDiscoveryError(int error, String message) {
            // Each of the codes 0 to 3 gets its own log line; any other code is not logged.
            switch (error) {
                case 0:
                    CommonUtil.Log(1,"-----BLESHIX 缺少定位权限");
                    break;
                case 3:
                    CommonUtil.Log(1,"-----BLESHIX 缺少搜索权限");
                    break;
                case 2:
                    CommonUtil.Log(1,"-----BLESHIX 搜索出错：" + error);
                    break;
                case 1:
                    CommonUtil.Log(1,"-----BLESHIX 位置服务未开启");
                    break;
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            CommonUtil.Log(1,"-----BLESHIX  onDeviceFound:" + device.getName() + "  " + device.getAddress() + "  " + device.getUuids());
            if (device != null) {

                // Unnamed devices are skipped, because the name is both the filter and the
                // deduplication key.
                if (TextUtils.isEmpty(device.getName())) return;

                if (!CommonUtil.SHIX_isBkDid(device.getName()) && !CommonUtil.SHIX_isTxDid(device.getName()) && !CommonUtil.SHIX_isSupportPrefix(device.getName()) && !device.getName().startsWith("PIX") && !device.getName().startsWith("AAA"))
                    return;
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();   //获取蓝牙地址
                Log.d("TAG111111111", "callBackBle: "+ deviceName);
                // The first filter ran on the raw name; this second one runs on the trimmed,
                // upper-case name and needs more than three characters. For example, "PIX01 "
                // passes the first check and is stored as "PIX01".
                if( null != deviceName &&  deviceName.length() > 3){
                    deviceName = deviceName.trim().toUpperCase();

                    if(CommonUtil.SHIX_isBkDid(deviceName) || CommonUtil.SHIX_isTxDid(deviceName) || CommonUtil.SHIX_isSupportPrefix(deviceName) || deviceName.startsWith("PIX") || deviceName.startsWith("AAA")){
                        AddBtCamera(deviceAddress, "Camera", deviceName);
                    }
                }
            }
        }

    };

    //add camera only for BLE
    private static boolean AddBtCamera(String useraddress,String username,String UID)
    {
        // A duplicate ID is refused, so a device reported several times in one scan appears once.
        if(CheckBtInfo(UID) == false)
        {
            return false;
        }
        Map<String,Object> item = new HashMap<String,Object>();
        item.put("camera_mac", useraddress);
        item.put("camera_name", username);
        item.put("cameraid",UID);
        btItems.add(item);
        return true;
    }

    /**
     * Returns a new list, so callers can change it without affecting btItems; the maps inside it
     * are still the same objects.
     */
    public static List<Map<String,Object>> getBtCameraList(){
        List<Map<String,Object>> btListItems = new ArrayList<>();
        btListItems.addAll(btItems);
        return btListItems;
    }

    /**
     * Linear search by cameraid. Returns false when the ID is already listed and true when it is
     * new.
     */
    private static boolean CheckBtInfo( String cameraid)
    {
        int count=btItems.size();
        for(int i=0;i<count;i++)
        {
            String  did=(String) btItems.get(i).get("cameraid");
            if(cameraid.equals(did))
            {
                return false;
            }
        }
        return true;
    }


}
