/*
 * Tests the Wi-Fi picker screen and the helpers behind it against Robolectric's shadow Wi-Fi and
 * connectivity services. Scan results put into the shadow WifiManager pass through CyCzWifiUtils,
 * which keeps only named 2.4 GHz networks. WifiConfigAdapter then shows them with a signal icon
 * and marks the network passed in by name. Tapping a row returns its name as the activity result.
 * Other tests check the broadcast address built from the connection's IP and the network specifier
 * sent with a connection request.
 */
package com.elneren.shixipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneren.shixipc.R;
import com.elneren.shixipc.adapter.WifiConfigAdapter;
import com.elneren.shixipc.bean.CyWifiBean;
import com.elneren.shixipc.bean.WifiBean;
import com.elneren.shixipc.utils.CyCzWifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiListingActivityTest {
    private WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        // The helper keeps the first context it is given; each test has a new application.
        Field instance = CyCzWifiUtils.class.getDeclaredField("mInstance");
        // The field is private and static, so it is opened through reflection and set to null,
        // letting the next caller build the helper with this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Each result gets the same BSSID and WPA2 capabilities; only the name, frequency and signal
     * level differ between networks.
     */
    private static ScanResult scan(String ssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.frequency = frequency;
        result.level = level;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    private static int icon(ImageView view) {
        // Gives the resource id the drawable was loaded from, so icons can be compared by id
        // rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scannedNetworksAreListedAndTheTappedOneReturned() {
        // Fast5G is on 5 GHz and the blank name holds only spaces; both are dropped, leaving Home
        // and Cafe.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Home", 2412, -45), scan("Fast5G", 5180, -30),
                scan("  ", 2437, -50), scan("Cafe", 2462, -80)));
        Activity activity = Robolectric.buildActivity(WifiListingActivity.class,
                new Intent().putExtra("wifiName", "Home")).setup().get();
        // The scan results reach the list through posted work, so the looper is idled before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_wifi_list);
        assertEquals(2, list.getChildCount());
        TextView home = list.getChildAt(0).findViewById(R.id.alarm_log_left);
        TextView cafe = list.getChildAt(1).findViewById(R.id.alarm_log_left);
        assertEquals("Home", home.getText().toString());
        // Home matches the wifiName extra and is drawn red; the other rows stay black.
        assertEquals(activity.getColor(R.color.red), home.getCurrentTextColor());
        assertEquals("Cafe", cafe.getText().toString());
        assertEquals(activity.getColor(R.color.color_black), cafe.getCurrentTextColor());
        // -45 dBm lies between -31 and -50 and takes the 60 icon; -80 dBm is below -70 and takes
        // the 20 icon.
        assertEquals(R.mipmap.wifi_level_60, icon(list.getChildAt(0).findViewById(R.id.im_level)));
        assertEquals(R.mipmap.wifi_level_20, icon(list.getChildAt(1).findViewById(R.id.im_level)));

        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Cafe", shadowOf(activity).getResultIntent().getStringExtra("wifiName"));
    }

    @Test
    public void onlyThe24GHzBandIsKept() {
        // 2400 and 2483 are both kept, so the band check includes both ends, while 2399 and 2484
        // fall outside it.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("below", 2399, -40), scan("first", 2400, -40),
                scan("last", 2483, -40), scan("above", 2484, -40)));
        List<String> names = new ArrayList<>();
        for (CyWifiBean bean : new CyCzWifiUtils(RuntimeEnvironment.getApplication()).getScanWifiResult()) {
            names.add(bean.getWifiName());
        }
        assertEquals(Arrays.asList("first", "last"), names);
    }

    @Test
    public void broadcastAddressEndsIn255AndIsZeroWithoutConnection() throws Exception {
        CyCzWifiUtils utils = new CyCzWifiUtils(RuntimeEnvironment.getApplication());
        // With no connection the address is 0; its last byte is replaced by 255, giving 0.0.0.255.
        assertEquals("0.0.0.255", utils.getDevIp());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiManager).setConnectionInfo(info);
        assertEquals("192.168.1.255", utils.getDevIp());
    }

    /** The specifier of the one network request made so far. */
    private static Object requestedSpecifier() {
        // The shadow keeps registered callbacks in a private static map that is reached through
        // reflection; its values hold the request each callback was registered with.
        Map<ConnectivityManager.NetworkCallback, Object> callbacks =
                ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        // Exactly one registration must be present, so a request left over from an earlier call
        // would fail here.
        assertEquals(1, callbacks.size());
        Object registration = callbacks.values().iterator().next();
        return ((NetworkRequest) ReflectionHelpers.getField(registration, "request")).getNetworkSpecifier();
    }

    @Test
    public void securedNetworkIsRequestedWithItsPasswordAndOpenOneWithout() {
        CyCzWifiUtils utils = new CyCzWifiUtils(RuntimeEnvironment.getApplication());
        utils.connectWifi("CamNet", "secret123");
        assertEquals(new WifiNetworkSpecifier.Builder().setSsid("CamNet").setWpa2Passphrase("secret123").build(),
                requestedSpecifier());
        // Unregistering drops the first request, so the map again holds a single entry when the
        // second request is read.
        utils.unregisterNetwork();
        utils.connectWifi("Open", "");
        // An empty password gives a specifier with the SSID alone and no passphrase.
        assertEquals(new WifiNetworkSpecifier.Builder().setSsid("Open").build(), requestedSpecifier());
    }

    @Test
    public void levelIconsFollowTheThresholds() {
        Context context = RuntimeEnvironment.getApplication();
        // Clicks are not tested here, so the listener does nothing.
        WifiConfigAdapter adapter = new WifiConfigAdapter(context, (position, view) -> { });
        // Each threshold is paired with the next level below it: -30 gets the 80 icon, -31 to -50
        // the 60 icon, -51 to -70 the 40 icon, and -71 the 20 icon.
        int[] levels = {-30, -31, -50, -51, -70, -71};
        int[] icons = {R.mipmap.wifi_level_80, R.mipmap.wifi_level_60, R.mipmap.wifi_level_60,
                R.mipmap.wifi_level_40, R.mipmap.wifi_level_40, R.mipmap.wifi_level_20};
        List<WifiBean> beans = new ArrayList<>();
        for (int level : levels) {
            WifiBean bean = new WifiBean();
            bean.setWifiName("net" + level);
            bean.setLevel(level);
            beans.add(bean);
        }
        // An empty name matches none of the networks, so no row is marked.
        adapter.setWifiName("");
        adapter.setDatas(beans);
        for (int i = 0; i < levels.length; i++) {
            // A fresh holder with a plain parent is created for each position, so no state from
            // the previous binding carries over.
            WifiConfigAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals("level " + levels[i], icons[i], icon(holder.itemView.findViewById(R.id.im_level)));
        }
    }
}
