/*
 * Shows the cloud-storage plans on offer for one camera, lets the user buy one through Google Play
 * billing, and reports the camera's paid cloud period. onCreate reads the camera id and name from
 * the intent, binds the views and opens the billing client. It then starts two background loads:
 * GetNetIpSOHU fills listOrderModels and the two plan cards, and GetDeviceIdCloudMessage fetches
 * the device's orders into listCheckOrderModel and shows the text built by getCloudStatusStr.
 * Tapping a card sets selectCloud, and the confirm button runs toGooglePay, whose listener chain
 * queries the product, opens the purchase, consumes it and posts the order to the pay server.
 * Pull-to-refresh repeats both loads.
 */
package com.elneren.shixipc.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.elneren.shixipc.BaseActivity;
import com.elneren.shixipc.R;
import com.elneren.shixipc.activity.ClouDateActivity;
import com.elneren.shixipc.system.ContentCommon;
import com.elneren.shixipc.system.StyleCommon;
import com.elneren.shixipc.system.SystemValue;
import com.elneren.shixipc.utils.CommonUtil;
import com.elneren.shixipc.utils.PayHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import object.p2pipcam.nativecaller.NativeCaller;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back and cloud_remove clicks itself through onClick; the cards, the confirm button
 * and the refresh gesture get their own listeners in findView.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBack;
    private Bitmap bmp;


    private RelativeLayout rl_cloud0;
    private RelativeLayout rl_cloud1;
    private TextView tv_name0;
    private TextView tv_description0;
    private TextView tv_salesPrice0;
    private TextView tv_discountPrice0;
    private TextView tv_goodsDay0;
    private TextView tv_name1;
    private TextView tv_description1;
    private TextView tv_salesPrice1;
    private TextView tv_discountPrice1;
    private TextView tv_goodsDay1;
    private TextView tv_allprice;
    private TextView tv_allshow;
    private TextView tvCloudSure;



    private TextView tv_ordertitle;
    private String camName;
    private String strDid;
    private String strName;
    private SwipeRefreshLayout swip_refresh_layout;
    private LinearLayout ll_cloudTime;
    private TextView tv_cloudtime;
    String wxorderid;
    private final int BEND = 1;
    private final int BEND1 = 2;
    private final int REFRESH = 3;
    private final int REFRESHAll = 4;



    /**
     * Read from the camera_type extra, and 0 when that extra is absent.
     */
    private int pushType = 0;
    /**
     * Plan catalog in the order the JSON lists it; entries 0 and 1 back the two cards, and
     * selectCloud indexes into this list.
     */
    private List<OrderModel> listOrderModels;
    /**
     * Holds only orders whose status is 支付成功, sorted by CheckOrderModel's own ordering;
     * getCloudStatusStr takes element 0 as the start of the paid period.
     */
    private List<CheckOrderModel> listCheckOrderModel;
    boolean isVI365CAM = false;
    /**
     * 测试数据，方便测试
     */
    int numTest = 0;
    /**
     * Created on the activity's thread; only message code 2 has an effect, and that effect is a
     * log line.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                CommonUtil.Log(1, "------------------");
            }
        }
    };


    /**
     * Sends one paid-order record as JSON to the pay server's /orders/add path; onConsumeSus calls
     * it from a worker thread. The one createTime fills createTime, payTime and overTime, and
     * orderNo fills both orderNo and transactionId. The key orderAmout is sent as spelled. Any
     * exception, including a failed post, is caught and dropped, so the caller gets no sign of
     * failure.
     */
    private void AddOrderToServer(String createTime, String deviceId, String goodsDay, String goodsId, String orderAmount, String orderNo, String supplier) {
        PayHttpUtils payHttpUtils = new PayHttpUtils();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("createTime", createTime);
            jsonObject.put("deviceId",    deviceId);
            jsonObject.put("goodsDay",  goodsDay);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("orderAmout",  orderAmount);
            // orderId and orderStatus are fixed values, so every record is sent with the paid
            // status.
            jsonObject.put("orderId", "4");
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("orderStatus",  "支付成功");
            jsonObject.put("overTime", createTime);
            jsonObject.put("payTime",  createTime);
            jsonObject.put("supplier",  supplier);
            jsonObject.put("transactionId",  orderNo);
            // userId carries the goods id, the same value as goodsId.
            jsonObject.put("userId",  goodsId);
            RequestBody requestBody = RequestBody.create(PayHttpUtils.JSON, String.valueOf(jsonObject));
            String URL = PayHttpUtils.PAY_SERVER + "/orders/add";
            String strAdd = payHttpUtils .post(URL,jsonObject.toString(),"","");
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here. getDataFromOther must run before findView, which puts camName into the
     * title. findView must run before the visibility calls and GetNetIpSOHU, which touch the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activty_order);
        SetTab(this, StyleCommon.Color_All_Top_StatuBar_Bg);
        getDataFromOther();
        // numTest is a random value from 0 to 99. getCloudStatusStr adds it to the pay time it
        // sends to the camera.
        numTest = new Random().nextInt(100);
        listOrderModels = new ArrayList<>();
        listCheckOrderModel = new ArrayList<>();
        isVI365CAM = false;
        findView();
        setListener();
        // toGooglePay checks this client with isReady, and onDestroy closes it with endConn.
        GoogleBillingManager.getInstance().createClient(context);
        // The cards and the status row stay hidden until the two loads fill them.
        rl_cloud0.setVisibility(View.GONE);
        rl_cloud1.setVisibility(View.GONE);
        ll_cloudTime.setVisibility(View.GONE);
        GetNetIpSOHU();
        GetDeviceIdCloudMessage();
        getToken();
    }

    /*
        Did查询对应的商品服务
     */
    private void GetDeviceIdCloudMessage(){

        // Fetches all orders for strDid on a worker thread, then switches to the UI thread to
        // filter, sort and display them. A request failure is logged and rethrown inside the
        // worker, so the UI step is skipped and the status row stays hidden.
        PayHttpUtils  payHttpUtils = new PayHttpUtils();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String URL = PayHttpUtils.PAY_SERVER + "/orders/selectByDeviceId?deviceId=" + strDid;
                try {
                    // The reply goes into the strCloudMessage field so that the UI runnable below
                    // can read it.
                    strCloudMessage = payHttpUtils.get(URL);
                } catch (Exception e) {
                    Log.d(TAG, "run: "+e.toString());
                    throw new RuntimeException(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply skips parsing and shows the status from whatever
                        // listCheckOrderModel already holds.
                        if(strCloudMessage!=null){
                            try {
                                JSONObject json = new JSONObject(strCloudMessage);
                                JSONArray data = null;
                                JSONObject item = null;
                                try {
                                    data = json.getJSONArray("data");
                                } catch (Exception e) {
                                    data = null;
                                }
                                // The list is cleared only after the reply parsed as JSON. A
                                // malformed reply throws before this line, so it keeps the earlier
                                // list and leaves the status row as it was.
                                listCheckOrderModel.clear();
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            item = data.getJSONObject(i);
                                        } catch (Exception e) {
                                            item = null;
                                        }
                                        if (item != null) {
                                            CheckOrderModel model = CheckOrderModel.jsonToModel(item.toString());
                                            // Orders with any other status are dropped, so they
                                            // never add days to the cloud period.
                                            if(model.getOrderStatus().equalsIgnoreCase("支付成功")){
                                                listCheckOrderModel.add(model);
                                            }
                                        }
                                    }
                                    CommonUtil.Log(1,"listCheckOrderModel size:"+listCheckOrderModel.size());
                                    Collections.sort(listCheckOrderModel);
                                }
                                ll_cloudTime.setVisibility(View.VISIBLE);
                                // getCloudStatusStr also saves values and sends commands to the
                                // camera, so every display of the status repeats those side
                                // effects.
                                tv_cloudtime.setText(""+getCloudStatusStr());
                            } catch (JSONException e) {
                                Log.d(TAG, "run: "+e.toString());
                                e.printStackTrace();
                            }
                        }else {
                            ll_cloudTime.setVisibility(View.VISIBLE);
                            tv_cloudtime.setText(""+getCloudStatusStr());
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Only writes log lines; the token is not sent anywhere here.
     */
    private void sendRegTokenToServer(String token){
        Log.i(TAG, "PUSHLOG_sending token to server.");
        CommonUtil.Log(1, "PUSHLOG_sending token to server.");
    }



    protected void onResume() {
        // Re-reads the saved wxorderid each time the activity comes back to the foreground, and
        // logs it.
        wxorderid = CommonUtil.GetCommonShareStringValue(this, "wxorderid", "");
        CommonUtil.Log(2, "LOGWXPAY   Rem 中获取ORDERID ：" + wxorderid);
        if (wxorderid != null && wxorderid.length() > 0) {
        }
        super.onResume();
    }

    private void getDataFromOther() {
        Intent intent = getIntent();
        // Missing extras leave strDid and strName null. strDid is then used as is in the order URL
        // and in the native calls.
        strDid = intent.getStringExtra("cameraid");
        strName = intent.getStringExtra("camera_name");
        camName = strName;
        pushType = intent.getIntExtra("camera_type", 0);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);
    }

    /**
     * 设置报警
     */
    private void setAlarmTest() {
        // Builds a set_alarm command with the camera's admin credentials that turns on motion
        // detection, alarm recording and push, and hands it to NativeCaller for strDid. A JSON
        // error is only printed, and the command is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("pro", "set_alarm");
            json.put("cmd", 108);
            json.put("user", SystemValue.doorBellAdmin);
            json.put("pwd", SystemValue.doorBellPass);
            json.put("pirenable", 1);//  是否开启移动侦测 （1：开启  0：关闭）
            json.put("pirvideo", 1);//  是否开启报警录像
            json.put("pirPush", 1);//  是否开启手机推送
            json.put("pirCloudUpCount", 500);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NativeCaller.TransferMessage(strDid, json.toString(), 0);
    }


    private void findView() {
        btnBack = findViewById(R.id.back);
        ll_cloudTime = findViewById(R.id.ll_cloudTime);
        tv_cloudtime = findViewById(R.id.tv_cloudtime);
        findViewById(R.id.cloud_remove).setOnClickListener(this);
        tv_ordertitle = findViewById(R.id.tv_ordertitle);
        // The title needs camName, so getDataFromOther must have run before this.
        tv_ordertitle.setText(camName+" "+ getString(R.string.google_cloud_title));
        swip_refresh_layout = findViewById(R.id.swip_refresh_layout);
        swip_refresh_layout.setColorSchemeResources(R.color.colorPrimary);
        swip_refresh_layout.setProgressBackgroundColorSchemeResource(R.color.color_main);
        //设置手动下拉刷新回调
        swip_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh hides the cards and the status row and reloads the catalog at once. It
                // reloads the order status after 3000 ms and stops the spinner at that moment; the
                // delay does not wait for either load to finish.
                rl_cloud0.setVisibility(View.GONE);
                rl_cloud1.setVisibility(View.GONE);
                ll_cloudTime.setVisibility(View.GONE);
                GetNetIpSOHU();
                // The re-read wxorderid is only logged here.
                wxorderid = CommonUtil.GetCommonShareStringValue(OrderActivity.this, "wxorderid", "");
                CommonUtil.Log(2, "LOGWXPAY   setOnRefreshListener 中获取ORDERID ：" + wxorderid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetDeviceIdCloudMessage();
                        swip_refresh_layout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        tv_name0 = findViewById(R.id.tv_name0);
        tv_description0 = findViewById(R.id.tv_description0);
        tv_salesPrice0 = findViewById(R.id.tv_salesPrice0);
        tv_discountPrice0 = findViewById(R.id.tv_discountPrice0);
        tv_goodsDay0 = findViewById(R.id.tv_goodsDay0);
        tv_name1 = findViewById(R.id.tv_name1);
        tv_description1 = findViewById(R.id.tv_description1);
        tv_salesPrice1 = findViewById(R.id.tv_salesPrice1);
        tv_discountPrice1 = findViewById(R.id.tv_discountPrice1);
        tv_goodsDay1 = findViewById(R.id.tv_goodsDay1);
        tv_allprice = findViewById(R.id.tv_allprice);
        tv_allshow = findViewById(R.id.tv_allshow);
        tvCloudSure = findViewById(R.id.tvCloudSure);
        rl_cloud0 = findViewById(R.id.rl_cloud0);
        rl_cloud1 = findViewById(R.id.rl_cloud1);
        // Fires on every touch event on the card, not only on a tap, and returns false so the
        // event is not consumed. It marks card 0 as selected, sets selectCloud to 0 and shows the
        // total and summary for entry 0, so the list must hold at least one plan by then.
        rl_cloud0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(ContentCommon.ISVISI){
                    CommonUtil.Vibrate(OrderActivity.this,10);
                }
                rl_cloud0.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud1.setBackgroundResource(R.drawable.background_order);
                if(listOrderModels == null){
                    return false;
                }
                selectCloud = 0;

                // Both branches set the same text, so isVI365CAM does not change what is shown
                // here.
                if(isVI365CAM){
                    tv_allprice.setText(getString(R.string.google_total)+"USD $"+listOrderModels.get(0).getSalesPrice());
                    tv_allshow.setText(""+getString(R.string.google_select_hint)+
                            listOrderModels.get(0).getName()+"\n"+
                            getString(R.string.google_select_hint)+
                            getDayStr(listOrderModels.get(0).getGoodsDay()));
                }else {
                    tv_allprice.setText(getString(R.string.google_total)+"USD $"+listOrderModels.get(0).getSalesPrice());
                    tv_allshow.setText(""+getString(R.string.google_select_hint)+
                            listOrderModels.get(0).getName()+"\n"+
                            getString(R.string.google_select_hint)+
                            getDayStr(listOrderModels.get(0).getGoodsDay()));
                }
                return false;
            }
        });
        // Same steps as the card 0 listener, but for card 1 and entry 1, so listOrderModels needs
        // at least two plans.
        rl_cloud1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(ContentCommon.ISVISI){
                    CommonUtil.Vibrate(OrderActivity.this,10);
                }
                rl_cloud1.setBackgroundResource(R.drawable.background_order_select);
                rl_cloud0.setBackgroundResource(R.drawable.background_order);
                if(listOrderModels == null){
                    return false;
                }
                selectCloud = 1;

                if(isVI365CAM){
                    tv_allprice.setText(getString(R.string.google_total)+"USD $"+listOrderModels.get(1).getSalesPrice());
                    tv_allshow.setText(getString(R.string.google_select_hint)+
                            listOrderModels.get(1).getName()+"\n"+
                            getString(R.string.google_select_hint)+
                            getDayStr(listOrderModels.get(1).getGoodsDay()));
                }else {
                    tv_allprice.setText(getString(R.string.google_total)+"USD $"+listOrderModels.get(1).getSalesPrice());
                    tv_allshow.setText(getString(R.string.google_select_hint)+
                            listOrderModels.get(1).getName()+"\n"+
                            getString(R.string.google_select_hint)+
                            getDayStr(listOrderModels.get(1).getGoodsDay()));
                }
                return false;
            }
        });
        // A purchase can start only after a card has set selectCloud, because it goes back to -1
        // on every catalog load.
        tvCloudSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ContentCommon.ISVISI){
                    CommonUtil.Vibrate(OrderActivity.this,10);
                }
                if(selectCloud < 0){
                    showToast(getString(R.string.google_cloud_select_combo));
                    return;
                }
                toGooglePay();
            }
        });
    }

    /**
     * -1 means no plan is chosen; any other value is an index into listOrderModels. GetNetIpSOHU
     * resets it, and onConsumeSus reads it after the purchase, so it must still point at the
     * bought plan then.
     */
    private int selectCloud = -1;
    private final String TAG = "Google_play";
    /**
     * The activity itself; the billing listener casts it to Activity to open the purchase screen.
     */
    private Context context = this;
    private GoogleBillHelper billProxy = new GoogleBillHelper();
    private GoogleBillingListenerImpl billingListenerImpl = new GoogleBillingListenerImpl();
    private String strTest = "";
    /**
     * toGooglePay overwrites this before every query, so the starting value is never the one
     * queried.
     */
    private String productId = "com.vi.cam.07";

    /**
     * Receives the billing steps in order: product details, then purchase updates, then one
     * finished consume per purchase. Each step starts the next one through billProxy, passing this
     * same listener.
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener {

        @Override
        public void onProductDetailsSus(List<ProductDetails> prodDeatilList) {
            GoogleBillingListener.super.onProductDetailsSus(prodDeatilList);
            // Only the first product returned is bought. A null or empty list shows the connection
            // hint instead.
            if(prodDeatilList != null && prodDeatilList.size() > 0){
                // 此处根据实际业务，可以获取到多个商品信息，我们的业务逻辑是查询一个商品，
                // 此处我们取第一个直接发起支付
                billProxy.onOpenGooglePlay(this, (Activity) context, prodDeatilList.get(0));
            }else{
                //此处可能需要记录日志，或者做异常处理。
                showToast(getString(R.string.google_play_connect_hint));
                Log.e(TAG, "没有查询到相关产品~~~~");
            }
        }

        @Override
        public void onPurchasesUpdated(BillingResult mbillRes, List<Purchase> purchases) {
            GoogleBillingListener.super.onPurchasesUpdated(mbillRes, purchases);

            // A null or empty purchase list ends the chain here, so nothing is consumed or
            // recorded.
            if(purchases == null || purchases.size() == 0){
                //没有商品，此处可以做自己的业务逻辑处理
                return;
            }

            // Every purchase in the update is consumed, and each finished consume calls
            // onConsumeSus on its own, so an update with several purchases records several orders.
            int size = purchases.size();
            // 只需要对商品进行消耗即可~~
            for(Purchase onePurchase : purchases){
                // 查询到的商品可能是多个。
                billProxy.onConsumeAsync(this, onePurchase);
            }
        }

        /**
         * sendBoard is passed on as both the order number and the transaction id of the server
         * record. The plan's days, id and price are read at this moment through selectCloud.
         */
        @Override
        public void onConsumeSus(String purchaseToken, String sendBoard) {
            GoogleBillingListener.super.onConsumeSus(purchaseToken, sendBoard);
            Log.e(TAG, "消费结束，处理自己的业务逻辑~~~");
            // The time is formatted in the device's default time zone.
            String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String goodsDay =  listOrderModels.get(selectCloud).getGoodsDay();
            String goodsId = String.valueOf(listOrderModels.get(selectCloud).getSpuId());
            String orderAmount = String.valueOf(listOrderModels.get(selectCloud).getSalesPrice());
            String supplier = getString(R.string.app_name);
            // The consume answer comes on the main thread, where no network call may run.
            new Thread(() -> AddOrderToServer(createTime,strDid,goodsDay,goodsId,orderAmount,sendBoard,supplier )).start();

        }
    }

    /**
     * Returns with a hint if the billing client is not ready. Otherwise it picks the store product
     * id from the selected plan, with spuId 7 mapping to one fixed id and any other spuId to the
     * other, and queries it as an in-app product. The result arrives in
     * billingListenerImpl.onProductDetailsSus.
     */
    private void toGooglePay(){
        // 打开Google 支付页面，一个productid一个productid操作。每次处理一个
        if(!GoogleBillingManager.getInstance().isReady()){
            showToast(getString(R.string.google_play_connect_hint));
            return;
        }
        if(listOrderModels.get(selectCloud).getSpuId()==7){
            productId = "com.pixlink.camera.07";
        }else {
            productId = "com.pixlink.camera.permanent";
        }
        billProxy.onQuerySkuDetailsAsync(billingListenerImpl, "inapp", productId);
    }


    /**
     * Resets the selection, the totals and the card backgrounds on the calling thread, which must
     * be the UI thread because it touches views. It then builds the catalog JSON on a worker and
     * parses and renders it on the UI thread.
     */
    public void GetNetIpSOHU() {
        selectCloud = -1;
        tv_allprice.setText("----");
        tv_allshow.setText("----");
        rl_cloud0.setBackgroundResource(R.drawable.background_order);
        rl_cloud1.setBackgroundResource(R.drawable.background_order);
        new Thread() {
            @Override
            public void run() {
                PayHttpUtils  payHttpUtils = new PayHttpUtils();
                // 此处以获取到的数据为例。 获取到的数据，populate到相应的控件中。
                strTest = "{\"msg\":\"操作成功\",\"code\":200,\"data\":[{\"name\":\""+getString(R.string.google_circular_storage_7)+"\",\"description\":\""+getString(R.string.google_storage_plan_7)+"\",\"salesPrice\":2.90,\"createTime\":\"2021-12-15 11:23:05\",\"updateTime\":\"2022-08-12 18:20:07\",\"goodsDay\":\"365\",\"discountPrice\":\"12.00\",\"spuId\":7},{\"name\":\""+getString(R.string.google_permanent)+"\",\"description\":\""+getString(R.string.google_permanent_use)+"\",\"salesPrice\":3.90,\"createTime\":\"2021-12-15 11:23:05\",\"updateTime\":\"2022-08-16 19:29:07\",\"goodsDay\":\"1000\",\"discountPrice\":\"99.00\",\"spuId\":12}]}";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取测试数据
                        if(strTest != null && strTest.length()>5){
                            try {
                                JSONObject json = new JSONObject(strTest);
                                JSONArray data = null;
                                JSONObject item = null;
                                try {
                                    data = json.getJSONArray("data");
                                } catch (Exception e) {
                                    data = null;
                                }
                                // The list is cleared only when the string has parsed, so a parse
                                // failure keeps the previous catalog.
                                listOrderModels.clear();
                                if(data!=null){
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            item = data.getJSONObject(i);
                                        } catch (Exception e) {
                                            item = null;
                                        }
                                        if (item != null) {
                                            OrderModel model = OrderModel.jsonToModel(item.toString());
                                            listOrderModels.add(model);
                                        }
                                    }
                                    CommonUtil.Log(1,"listOrderModels size:"+listOrderModels.size());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty catalog returns before the cards are shown, so they stay
                        // hidden.
                        if (listOrderModels == null || listOrderModels.size() == 0) {
                            return;
                        }
                        // isVI365CAM is set when eight or more plans arrive. Both branches below
                        // fill the cards the same way from entries 0 and 1, so at least two plans
                        // are needed.
                        if(listOrderModels.size() >= 8)
                        {//提供长期存储量的产品
                            isVI365CAM = true;
                        }else {
                            isVI365CAM = false;
                        }
                        if (isVI365CAM) {
                            rl_cloud0.setVisibility(View.VISIBLE);
                            rl_cloud1.setVisibility(View.VISIBLE);
                            tv_name0.setText(listOrderModels.get(0).getName());
                            tv_description0.setText(listOrderModels.get(0).getDescription());
                            tv_salesPrice0.setText("USD $:"+listOrderModels.get(0).getSalesPrice()+"/"+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            tv_discountPrice0.setText("USD $:"+listOrderModels.get(0).getDiscountPrice()+"/"+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            // setFlags replaces the paint's flags with strike-through alone, so
                            // the discountPrice text is drawn crossed out.
                            tv_discountPrice0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay0.setText(getString(R.string.google_combo_time)+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            tv_name1.setText(listOrderModels.get(1).getName());
                            tv_description1.setText(listOrderModels.get(1).getDescription());
                            tv_salesPrice1.setText("USD $:"+listOrderModels.get(1).getSalesPrice()+"/"+getDayStr(listOrderModels.get(1).getGoodsDay()));
                            tv_discountPrice1.setText(listOrderModels.get(1).getDiscountPrice()+"/"+getDayStr(listOrderModels.get(1).getGoodsDay()));
                            tv_discountPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay1.setText(getString(R.string.google_combo_time)+getDayStr(listOrderModels.get(1).getGoodsDay()));
                        }else {//旧产品
                            rl_cloud0.setVisibility(View.VISIBLE);
                            rl_cloud1.setVisibility(View.VISIBLE);
                            tv_name0.setText(listOrderModels.get(0).getName());
                            tv_description0.setText(listOrderModels.get(0).getDescription());
                            tv_salesPrice0.setText("USD $:"+listOrderModels.get(0).getSalesPrice()+"/"+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            tv_discountPrice0.setText("USD $:"+listOrderModels.get(0).getDiscountPrice()+"/"+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            tv_discountPrice0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay0.setText(getString(R.string.google_combo_time)+getDayStr(listOrderModels.get(0).getGoodsDay()));
                            tv_name1.setText(listOrderModels.get(1).getName());
                            tv_description1.setText(listOrderModels.get(1).getDescription());
                            tv_salesPrice1.setText("USD $:"+listOrderModels.get(1).getSalesPrice()+"/"+getDayStr(listOrderModels.get(1).getGoodsDay()));
                            tv_discountPrice1.setText(listOrderModels.get(1).getDiscountPrice()+"/"+getDayStr(listOrderModels.get(1).getGoodsDay()));
                            tv_discountPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_goodsDay1.setText(getString(R.string.google_combo_time)+getDayStr(listOrderModels.get(1).getGoodsDay()));
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are re-read here; the title and the loaded data are not rebuilt.
        getDataFromOther();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection that onCreate opened.
        GoogleBillingManager.getInstance().endConn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens ClouDateActivity for the same camera, passing the same extra keys that this
            // activity reads.
            case R.id.cloud_remove:
                Intent intent = new Intent();
                intent.setClass(this, ClouDateActivity.class);
                intent.putExtra("cameraid", strDid);
                intent.putExtra("camera_name", camName);
                startActivity(intent);
        }
    }

    /**
     * The last order-list reply from the pay server, null until a request succeeds.
     */
    private String strCloudMessage;

    /**
     * Builds the status text from listCheckOrderModel and, as a side effect, saves the total days
     * and configures the camera. With no paid orders it returns the no-cloud hint. Otherwise the
     * period starts at the pay time of element 0, in seconds, and lasts the sum of all goodsDay
     * values plus one day.
     */
    private String getCloudStatusStr() {

        String strHint = camName+"("+strDid+")\n"+getString(R.string.google_play_no_cloud)+"\n"
                +getString(R.string.google_play_no_cloud_show1)+"\n"
                +getString(R.string.google_play_no_cloud_show2)+"\n"
                +getString(R.string.google_play_no_cloud_show3);

        if(listCheckOrderModel==null || listCheckOrderModel.size()<=0){
            //无云服务
            return strHint;
        }

            long timePay = listCheckOrderModel.get(0).getLPayTime();
            Log.d(TAG,"timePay: "+timePay);
            int goodDays = 0;
            for(int i=0; i<listCheckOrderModel.size(); i++){
                // Each goodsDay must be a numeric string, or parseInt throws.
                goodDays += Integer.parseInt(listCheckOrderModel.get(i).getGoodsDay());
            }
            Log.d(TAG,"goodDays 1: "+goodDays);
            // Example: one 365-day order gives goodDays 366. That is under 368, so the end shows
            // as the date at timePay + 366 × 86400 seconds. Two such orders give 731, which shows
            // the permanent text instead.
            goodDays += 1;
            Log.d(TAG,"goodDays 2: "+goodDays);

            long timeOver = timePay + 86400*goodDays;
            Log.d(TAG,"timeOver: "+timeOver);

            String strHint1 = "";
            String strHint2 = "";
            if(goodDays<368){
                strHint1 = camName+"("+strDid+")\n\n"+ getString(R.string.google_cloud_start_time) + getTimeStrFromLong(timePay);
                strHint2 = getString(R.string.google_cloud_end_time) + getTimeStrFromLong(timeOver);
                strHint = strHint1 + "\n" + strHint2;
            }else {
                strHint1 = camName+"("+strDid+")\n\n"+ getString(R.string.google_cloud_start_time) + getTimeStrFromLong(timePay);
                strHint2 = getString(R.string.google_cloud_end_time)+ getString(R.string.google_cloud_time_permanent);
                strHint = strHint1 + "\n" + strHint2;
            }

            // 当前时间超过结束时间时追加到期提示
            isExpired = true;
            // The current time in seconds, to match timeOver; when it is past timeOver, the
            // expired line is appended.
            long lSystemTime = System.currentTimeMillis() /1000;
            Log.d(TAG,"currentTimeMillis: "     + lSystemTime);
            if(lSystemTime > timeOver){
                isExpired = false;
                strHint = strHint + "\n" + getString(R.string.google_cloud_time_expired);
            }

            //开启云服务
            if(goodDays > 5) {
                //保存
                CommonUtil.SaveCommonShare(this, strDid+"Cloud", null, goodDays);

                // Runs only when goodDays is above 5. It registers cloud video push, sets the
                // alarm, sends the cloud info and saves the day count under a second key.
                NativeCaller.TransferMessage(strDid,  CommonUtil.SHIX_RegistCyPushCloudVideo(strDid,SystemValue.doorBellAdmin,SystemValue.doorBellPass),0);
                setAlarmTest();
                // The start time sent as cloud info is the pay time plus numTest, so it differs
                // from timePay by 0 to 99 seconds.
                long lll = timePay + numTest;
                String strTest = ""+lll;
                NativeCaller.TransferMessage(strDid,   CommonUtil.setCloudinfo(SystemValue.doorBellAdmin, SystemValue.doorBellPass, strTest, goodDays), 0);
                CommonUtil.SaveCommonShare(this, strDid+"MONEYCloud", null,goodDays);
            }else if(goodDays < 2) {
                // Reached only when the summed days are 0 or less, since goodDays already includes
                // the extra day. Totals from 2 to 5 change nothing.
                CommonUtil.LogAPP(1,"------------------<2");
                CommonUtil.SaveCommonShare(this, strDid+"Cloud", null,0);
            }

        return strHint ;
    }



    /**
     * Takes seconds since the epoch, multiplies them by 1000 for Date, and formats the day only,
     * in the default time zone.
     */
    public String getTimeStrFromLong(long timePay){
        Date date = new Date(timePay*1000);
        String strHint = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        strHint = sdf.format(date);
        CommonUtil.Log(1,"getTimeStrFromLong:"+timePay+" dateString:"+strHint);
        return strHint;
    }



    /**
     * Turns a day count into display text: below 365 it gives the number plus the day word,
     * exactly 365 gives the year word, and anything above gives the permanent word. For example
     * "7" gives 7 and the day word, and "1000" gives the permanent word. Non-numeric input throws
     * NumberFormatException.
     */
    private String getDayStr(String goodDays){
        int day = Integer.parseInt(goodDays);
        if(day < 365){
            return day + " " + getString(R.string.google_cloud_time_day);
        }else if (day == 365) {
            return  " " + getString(R.string.google_cloud_time_year);
        }else {
            return  " " + getString(R.string.google_cloud_time_permanent);
        }
    }


    private boolean isExpired = false;

    /**
     * Every message code falls into a case with no action.
     */
    private Handler BitMapHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                default:
                    break;
            }
        }
    };


    private void getToken(){

    }


}
