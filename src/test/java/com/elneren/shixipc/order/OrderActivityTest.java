/*
 * Tests the cloud storage order screen against a local pay server and a billing client whose next
 * flow can be set to paid. Before each test the server starts on a free port, and the static
 * PayHttpUtils.PAY_SERVER is pointed at it. Orders are added and read back through the server's
 * HTTP API. The screen is then opened for a camera, and its plans, cloud dates, stored days and
 * camera commands are checked. tearDown destroys every controller that was opened, stops the
 * server and resets the billing flag, so each test begins unpaid with no orders.
 */
package com.elneren.shixipc.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.elneren.shixipc.R;
import com.elneren.shixipc.Wait;
import com.elneren.shixipc.activity.ClouDateActivity;
import com.elneren.shixipc.utils.PayHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    /**
     * Seconds in a day; all times here are Unix seconds, not milliseconds.
     */
    private static final long DAY = 86400;
    private final List<ActivityController<OrderActivity>> controllers = new ArrayList<>();
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, which getPort then reports.
        server = new PayServer(0);
        PayHttpUtils.PAY_SERVER = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        for (ActivityController<OrderActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // Without this reset, a paid flow set in one test would carry over into the next.
        BillingClient.setNextFlowPaid(false);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(String pattern, long seconds) {
        // Uses the default time zone and locale, so the expected strings are formatted the same
        // way the screen formats them.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private static void addOrder(String did, long payTime, String goodsDay, String status) throws Exception {
        JSONObject order = new JSONObject().put("deviceId", did).put("goodsDay", goodsDay).put("orderStatus", status)
                .put("payTime", format("yyyy-MM-dd HH:mm:ss", payTime));
        // Orders go in through the server's add endpoint rather than the screen, so a test can set
        // up any payment history before the screen is opened.
        new PayHttpUtils().post(PayHttpUtils.PAY_SERVER + "/orders/add", order.toString(), "", "");
    }

    private static JSONArray orders(String did) throws Exception {
        String answer = new PayHttpUtils().get(PayHttpUtils.PAY_SERVER + "/orders/selectByDeviceId?deviceId=" + did);
        // The server wraps its answer in an object, and the orders sit in its data array.
        return new JSONObject(answer).getJSONArray("data");
    }

    private OrderActivity open(String did) throws Exception {
        // The camera name and id together make up the header of the cloud text, as in
        // Door(SHIX001).
        Intent intent = new Intent().putExtra("cameraid", did).putExtra("camera_name", "Door").putExtra("camera_type", 1);
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        controllers.add(controller);
        OrderActivity activity = controller.get();
        // Both the cloud time area and the second plan are filled in after server replies, so the
        // screen is usable only once both are visible.
        Wait.until(() -> activity.findViewById(R.id.ll_cloudTime).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.rl_cloud1).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(OrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String commands() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeCaller")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void plansAndCloudDatesComeFromThePayServer() throws Exception {
        long paid = now() - 10 * DAY;
        addOrder("SHIX001", paid, "365", "支付成功");
        OrderActivity activity = open("SHIX001");

        assertEquals("7-day loop storage", text(activity, R.id.tv_name0));
        assertEquals("Permanent storage", text(activity, R.id.tv_name1));
        // A 365-day order paid ten days ago ends 366 days after it was paid, one day more than the
        // number of days bought.
        assertEquals("Door(SHIX001)\n\nStart: " + format("yyyy-MM-dd", paid)
                + "\nEnd: " + format("yyyy-MM-dd", paid + 366 * DAY), text(activity, R.id.tv_cloudtime));
        // Over 5 days: the camera is told of its cloud, and the days are kept.
        assertTrue(commands().contains("\"pro\":\"regist_cloud_video\""));
        assertTrue(commands().contains("\"pro\":\"set_alarm\""));
        assertTrue(commands().contains("\"pro\":\"set_cloud_info\""));
        // The stored day count matches the same 366.
        assertEquals(366, activity.getSharedPreferences("shixipc_share", Context.MODE_PRIVATE).getInt("SHIX001Cloud", 0));

        activity.findViewById(R.id.cloud_remove).performClick();
        Intent cloud = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClouDateActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("SHIX001", cloud.getStringExtra("cameraid"));
        assertEquals("Door", cloud.getStringExtra("camera_name"));
    }

    @Test
    public void thePickedPlanIsAddedOnlyOncePaid() throws Exception {
        OrderActivity activity = open("SHIX001");
        activity.findViewById(R.id.tvCloudSure).performClick();
        assertEquals("Please pick a plan", ShadowToast.getTextOfLatestToast());

        // A touch-down at (1, 1) inside the first plan is enough to select it; no click follows.
        activity.findViewById(R.id.rl_cloud0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Total: USD $2.9", text(activity, R.id.tv_allprice));

        // Unpaid: the flow runs, and nothing is added.
        activity.findViewById(R.id.tvCloudSure).performClick();
        Wait.until(() -> ShadowLog.getLogsForTag("Google_play").stream().anyMatch(item -> item.msg.contains("listSize : 1")));
        // The pause and the wait that already holds give any order upload from the unpaid flow
        // time to happen, so that an empty list really means nothing was added.
        Thread.sleep(300);
        Wait.until(() -> true);
        assertEquals(0, orders("SHIX001").length());

        BillingClient.setNextFlowPaid(true);
        activity.findViewById(R.id.tvCloudSure).performClick();
        Wait.until(() -> {
            try {
                return orders("SHIX001").length() == 1;
            } catch (Exception e) {
                // Wait.until takes a condition that cannot throw a checked exception, so an HTTP
                // failure is rethrown as an assertion error.
                throw new AssertionError(e);
            }
        });
        JSONObject order = orders("SHIX001").getJSONObject(0);
        assertEquals("365", order.getString("goodsDay"));
        // The first plan's fields are fixed by the screen: 365 days, goods id 7 and the supplier
        // IP Camera.
        assertEquals("7", order.getString("goodsId"));
        assertEquals("IP Camera", order.getString("supplier"));
        assertEquals("支付成功", order.getString("orderStatus"));
    }

    @Test
    public void cloudStatusRules() throws Exception {
        long recent = now() - 10 * DAY;
        // 1000 days shows the end as Permanent rather than as a date.
        addOrder("SHIX002", recent, "1000", "支付成功");
        // Added out of order: the earliest payment is the start; orders not paid don't count.
        long old = now() - 400 * DAY;
        // For SHIX003 the paid days are 1 and 365; the 1000-day order is still pending and is
        // ignored.
        addOrder("SHIX003", now() - 30 * DAY, "1", "支付成功");
        addOrder("SHIX003", old, "365", "支付成功");
        addOrder("SHIX003", old, "1000", "待支付");
        addOrder("SHIX004", recent, "3", "支付成功");

        assertTrue(text(open("SHIX002"), R.id.tv_cloudtime).endsWith("\nEnd: Permanent"));
        assertEquals("Door(SHIX003)\n\nStart: " + format("yyyy-MM-dd", old) + "\nEnd: "
                + format("yyyy-MM-dd", old + 367 * DAY) + "\nExpired", text(open("SHIX003"), R.id.tv_cloudtime));
        open("SHIX004");
        // Three days is not over five, so no command naming this camera is sent.
        assertFalse(commands().contains("\"did\":\"SHIX004\""));
        assertEquals("Door(SHIX005)\nNo cloud storage\nAlarm videos are saved to the cloud\nWatch them from anywhere\n"
                + "Pick a plan below", text(open("SHIX005"), R.id.tv_cloudtime));
    }
}
