/*
 * Connects the phone to a chosen Wi-Fi network and reports on the current Wi-Fi state. A single
 * instance comes from initialize, which creates it on the first call. connectWifi chooses the
 * route by API level. On Android 10 and later it requests the network through ConnectivityManager
 * with a WifiNetworkSpecifier, and the result arrives later through WifiConnectCallback. Below
 * Android 10 it builds a WifiConfiguration from the scan's capability string, adds and enables it,
 * and reports at once through WifiConnectStateCallBack. The matching callback must be set before
 * connecting. unregisterNetwork releases the last network request, recycleRegister removes the
 * suggestion broadcast receiver, and getScanWifiResult and getDevIp read scan results and the
 * broadcast address.
 */
package com.elneren.shixipc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.util.Log;

import com.elneren.shixipc.bean.CyWifiBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 连接wifi
 * <p>
 * 两种连接方式：
 * Android 10以及以上使用ConnectivityManager
 * Android10以下使用WifiManager
 */

public class CyCzWifiUtils {
    private static final String TAG = "CyCzWifiUtils";

    /**
     * volatile is needed for the double-checked locking in initialize, so another thread never
     * sees a partly built instance.
     */
    private static volatile CyCzWifiUtils mInstance;
    private final Context mContext;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Callback of the most recent network request; each connectByNew or connectOppoByNew call
     * replaces it, so unregisterNetwork can release only the latest request.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager.NetworkCallback networkCallback1;
    private WifiConnectCallback wifiConnectCallback;
    private WifiConnectStateCallBack wifiConnectStateCallBack;
    /**
     * Suggestions added by connectBySuggestion, kept so the same list can be passed to
     * removeNetworkSuggestions later.
     */
    private List<WifiNetworkSuggestion> suggestionList;
    private BroadcastReceiver wifiScanReceiver;

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static CyCzWifiUtils initialize(Context context) {
        if (mInstance == null) {
            synchronized (CyCzWifiUtils.class) {
                if (mInstance == null) {
                    mInstance = new CyCzWifiUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The constructor is public, so calling it directly gives a separate instance that does not
     * share the singleton's callbacks or fields.
     */
    public CyCzWifiUtils(Context context) {
        mContext = context;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setWifiConnectCallback(WifiConnectCallback wifiConnectCallback) {
        this.wifiConnectCallback = wifiConnectCallback;
    }

    /**
     * onSuccess and onFailure come from the network-request routes; onBroadCastSuccess comes from
     * the suggestion receiver.
     */
    public interface WifiConnectCallback {
        void onSuccess(Network network);

        void onFailure();

        void onBroadCastSuccess();
    }

    /**
     * Used only by connectByOld, which calls it without a null check, so
     * setWifiStateCallbackListener must run first.
     */
    public interface WifiConnectStateCallBack {
        void successCallBack();

        void failCallBack();
    }

    /**
    * @Description     : 判断是否已连接了wifi
    */
    public boolean isConnectWifi() {
        // True only when there is an active network that is available and the Wi-Fi NetworkInfo
        // reports CONNECTED.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();//手机网络状态
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//获取wifi连接状态
        NetworkInfo.State wifiState = wifiInfo.getState();
        if (activeNetInfo != null && activeNetInfo.isAvailable() && wifiState == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    // 获取当前连接wifi 的广播地址
    public String getDevIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo returns the IPv4 address with its first octet in the lowest byte. Reversing it
        // on little-endian hosts puts the octets in reading order for the byte array.
        int ipAddress = wifiInfo.getIpAddress();

        //格式化颠倒的ip
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] addressByte = ByteBuffer.allocate(4).putInt(ipAddress).array();
        //根据手机的IP算出广播地址（最后一段为255）
        String deviceIp = (addressByte[0] & 0xff ) + "."+ (addressByte[1] & 0xff ) +"."+(addressByte[2] & 0xff ) + "." +255;
        Log.d("TAG", "deviceIp: " + deviceIp);
        return deviceIp;
    }


    /**
    * @Description     : 扫描手机wifi列表（仅2.4G）
    */

    public List<CyWifiBean> getScanWifiResult() {
        // startScan only asks for a new scan; getScanResults returns the results already cached,
        // so the list may come from an earlier scan.
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<CyWifiBean> cyWifiBeans = new ArrayList<>();
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                int frequency = result.frequency;
                // Keeps channels between 2400 and 2483 MHz inclusive; for example, 2412 MHz
                // (channel 1) is kept and 5180 MHz is skipped.
                if (frequency < 2400 || frequency > 2483) {
                    continue;
                }
                CyWifiBean cyWifiBean = new CyWifiBean();
                cyWifiBean.setWifiName(result.SSID);
                cyWifiBean.setBssid(result.BSSID);
                cyWifiBean.setLevel(result.level);
                cyWifiBean.setFrequency(frequency);
                cyWifiBean.setCapabilities(result.capabilities);
                cyWifiBeans.add(cyWifiBean);
            }
        }
        return cyWifiBeans;
    }

    /**
    * @Description     : 获取当前wifi信息
    */

    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * 连接wifi
     */
    public void connectWifi(CyWifiBean cyWifiBean, String password) {
        // The old WifiConfiguration route serves devices below Android 10, and the specifier route
        // serves Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 安卓10(Android Q)以及以上调用此方法连接WIFI
            connectByNew(cyWifiBean.getWifiName(), password);
        } else {
            // 安卓10(Android Q)以下调用此方法连接WIFI
            connectByOld(cyWifiBean, password);
        }
    }

    /**
     * Always takes the specifier route, whatever the API level; WifiNetworkSpecifier exists only
     * from Android 10.
     */
    public void connectWifi(String ssid, String password) {
        connectByNew(ssid, password);
    }

    /**
     * @Description : Android 10以下连接wifi
     */
    private void connectByOld(CyWifiBean cyWifiBean, String password) {
        String wifiName = cyWifiBean.getWifiName();

        // The returned configuration is discarded here; createWifiConfig looks the SSID up again
        // and removes the saved entry.
        isExist(wifiName);

        // 各种加密类型传入不同参数，例如wpa,wep，空密码，方法支持根据Scan得到
        // mScanResult的capabilities自动获取加密类型,所以用户可以不用选择加密方式。
        WifiCapability capability= getCipherType(cyWifiBean.getCapabilities());
        WifiConfiguration configuration = createWifiConfig(wifiName, password, capability);
        // addNetwork returns -1 when the configuration is rejected. enableNetwork with true also
        // disables every other saved network, so the phone tries only this one.
        int networkId = wifiManager.addNetwork(configuration);
        boolean isWifiConnectSuccess = wifiManager.enableNetwork(networkId, true);
        // On failure the added entry is removed so a broken configuration does not stay saved, and
        // then the state callback reports the result.
        if (!isWifiConnectSuccess){
            wifiManager.removeNetwork(networkId);
            wifiManager.disableNetwork(networkId);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                wifiManager.removeNetworkSuggestions(suggestionList);
            }
            wifiConnectStateCallBack.failCallBack();
        }else {
            wifiConnectStateCallBack.successCallBack();
        }
        Log.d(TAG, "connectWifi: "+  (isWifiConnectSuccess?"成功":"失败"));
    }

    public  void setWifiStateCallbackListener(WifiConnectStateCallBack wifiConnectStateCallBack){
        this.wifiConnectStateCallBack = wifiConnectStateCallBack;

    }

    /**
     * 连接wifi  安卓10(Android Q)以及以上调用此方法连接WIFI
     *
     * @param ssid
     */
    private void connectByNew(String ssid, String pwd) {

        // The system matches the exact SSID and asks the user to approve the connection. The
        // request stays active until unregisterNetwork releases networkCallback.
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);
        // An empty password stands for an open network.
        if (pwd != null && !pwd.isEmpty()) {
            builder.setWpa2Passphrase(pwd);
        }
        WifiNetworkSpecifier specifier = builder.build();


        // NOT_RESTRICTED and TRUSTED are set explicitly; the builder's default INTERNET capability
        // is kept on this request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .setNetworkSpecifier(specifier)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Success is reported, and logged, only when a WifiConnectCallback is set.
                if (wifiConnectCallback != null) {
                    wifiConnectCallback.onSuccess(network);
                    Log.d("WifiUtils", "======onAvailable: ====连接成功======");
                }

            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.d("WifiUtils", "======onAvailable: ====连接失败======");
                if (wifiConnectCallback != null) {
                    wifiConnectCallback.onFailure();
                }

            }
        };
        connectivityManager.requestNetwork(request, networkCallback);

    }

    /**
     * Android 11 连接oppo wifi
     *
     * @param ssid                
     */
    private void connectOppoByNew(String ssid, String password) {

        // First registers a suggestion; the specifier request is made only when the system accepts
        // it, and otherwise the method falls back to connectByNew.
        WifiNetworkSuggestion suggestion1 = new WifiNetworkSuggestion.Builder()
                .setSsid(ssid).setWpa2Passphrase(password).setIsAppInteractionRequired(true).build();
        final List<WifiNetworkSuggestion> list = new ArrayList<>();
        list.add(suggestion1);
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int status = wm.addNetworkSuggestions(list);

        if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {

            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();

            // Removing NET_CAPABILITY_INTERNET lets a network without internet access, such as a
            // device's own access point, satisfy the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    // 移除"NET_CAPABILITY_INTERNET"
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (wifiConnectCallback != null) {
                        wifiConnectCallback.onSuccess(network);
                        Log.d("WifiUtils", "======onAvailable: ====连接成功======");
                    }
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.d("WifiUtils", "======onAvailable: ====连接失败======");
                    if (wifiConnectCallback != null) {
                        wifiConnectCallback.onFailure();
                    }

                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        } else {
            connectByNew(ssid, password);
        }
    }

    /**
     * networkCallback is not cleared afterwards, so the field still holds the released callback.
     */
    public void unregisterNetwork() {
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * NetworkSuggestion 连接
     */

    private void connectBySuggestion(String ssid, String password) {

        // The list is cleared before adding, so only one suggestion is passed to the system per
        // call; the status returned by addNetworkSuggestions is not checked.
        WifiNetworkSuggestion suggestion1 = new WifiNetworkSuggestion.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .setIsAppInteractionRequired(true)
                .build();
        if (suggestionList == null) {
            suggestionList = new ArrayList<>();
        } else {
            suggestionList.clear();
        }

        suggestionList.add(suggestion1);
        wifiManager.addNetworkSuggestions(suggestionList);
        // The system sends the post-connection broadcast only for suggestions marked with
        // setIsAppInteractionRequired(true), as the one above is.
        IntentFilter intentFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);

        // Each call replaces the field with a new receiver, so recycleRegister can unregister only
        // the latest one. Every broadcast received is reported as onBroadCastSuccess.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (wifiConnectCallback != null) {
                    wifiConnectCallback.onBroadCastSuccess();
                    Log.d("WifiUtils", "======onAvailable: ====连接成功======");
                }
                Log.d(TAG, "======onReceive: ==网络连接状态====");
                intent.getAction().equals(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
            }
        };
        mContext.registerReceiver(wifiScanReceiver,intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * The field is not cleared, so a later call tries to unregister the same receiver again.
     */
    public void recycleRegister() {
        if (wifiScanReceiver != null) {
            try {
                mContext.unregisterReceiver(wifiScanReceiver);
            } catch (IllegalArgumentException e) {
                //the receiver has not been registered
            }
        }
    }

    //各种加密方式
    public enum WifiCapability {
        WIFI_CIPHER_WEP,
        WIFI_CIPHER_WPA,
        WIFI_CIPHER_NO_PASS,
    }

    /**
     * 配置wifi
     *
     * @param wifiName
     * @param pwd
     * @param wifiCapability
     */
    private WifiConfiguration createWifiConfig(String wifiName, String pwd, WifiCapability wifiCapability) {
        // All five bitsets start empty so that only the cipher branch below decides what is
        // allowed. The SSID is wrapped in quotes, so "MyNet" becomes "\"MyNet\"".
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        configuration.SSID = "\"" + wifiName + "\"";

        // A saved network with the same SSID is removed and the change saved before the new one is
        // added, so the old entry does not compete with it.
        WifiConfiguration tempConfig = this.isExist(wifiName);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
            wifiManager.saveConfiguration();
        }

        // Open networks need key management NONE; WEP uses key slot 0 with open or shared
        // authentication. WPA allows both TKIP and CCMP as group and pairwise ciphers, so WPA and
        // WPA2 access points both match. The password is quoted in both cases.
        if (wifiCapability == WifiCapability.WIFI_CIPHER_NO_PASS) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (wifiCapability == WifiCapability.WIFI_CIPHER_WEP) {// 加密方式为WEP
            configuration.hiddenSSID = true;
            configuration.wepKeys[0] = "\"" + pwd + "\"";// 此处需要添加引号，否则不可用
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        } else if (wifiCapability == WifiCapability.WIFI_CIPHER_WPA) {// 加密方式为WPA
            configuration.preSharedKey = "\"" + pwd + "\"";// 此处需要添加引号，否则不可用
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;

        }

        return configuration;
    }

    /**
     * True when any network is active, whatever its transport.
     */
    public static boolean isNetConnected(ConnectivityManager manager) {
        return manager.getActiveNetwork() != null;
    }

    /**
     * False when there is no active network or its capabilities cannot be read; otherwise it
     * reports whether that network uses Wi-Fi.
     */
    public static boolean isWifi(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (networkCapabilities == null) {
            return false;
        }
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * 获取之前连接过的,保存在手机中的Wifi 判断之前是否连接过指定的wifi
     */
    private WifiConfiguration isExist(String SSID) {
        // Compares against the quoted form of the SSID and returns the first saved configuration
        // that matches, or null.
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Checks WEP, then PSK, then WPS, and the order matters. "[WPA2-PSK-CCMP][ESS]" gives WPA,
     * "[WPA2-PSK-CCMP][WPS][ESS]" also gives WPA because PSK is checked before WPS, and "[ESS]"
     * gives NO_PASS.
     */
    private WifiCapability getCipherType(String capabilities) {
        WifiCapability wifiCapability;
        if (capabilities.contains("WEP")) {
            wifiCapability = WifiCapability.WIFI_CIPHER_WEP;
        } else if (capabilities.contains("PSK")) {
            wifiCapability = WifiCapability.WIFI_CIPHER_WPA;
        } else if (capabilities.contains("WPS")) {
            wifiCapability = WifiCapability.WIFI_CIPHER_NO_PASS;
        } else {
            wifiCapability = WifiCapability.WIFI_CIPHER_NO_PASS;
        }
        return wifiCapability;
    }

}
