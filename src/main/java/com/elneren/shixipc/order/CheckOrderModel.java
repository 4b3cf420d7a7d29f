package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * An order stored on the pay server for a camera. Sorting puts the earliest payment first.
 */
public class CheckOrderModel implements Comparable<CheckOrderModel> {
    private String createTime;
    private String deviceId;
    private String goodsDay;
    private String goodsId;
    private String orderAmout;
    private String orderId;
    private String orderNo;
    private String orderStatus;
    private String overTime;
    private long lPayTime;
    private String supplier;
    private String transactionId;
    private String userId;

    public static CheckOrderModel jsonToModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        CheckOrderModel model = new CheckOrderModel();
        model.createTime = object.optString("createTime");
        model.deviceId = object.optString("deviceId");
        model.goodsDay = object.optString("goodsDay");
        model.goodsId = object.optString("goodsId");
        model.orderAmout = object.optString("orderAmout");
        model.orderId = object.optString("orderId");
        model.orderNo = object.optString("orderNo");
        model.orderStatus = object.optString("orderStatus");
        model.overTime = object.optString("overTime");
        model.lPayTime = seconds(object.optString("payTime"));
        model.supplier = object.optString("supplier");
        model.transactionId = object.optString("transactionId");
        model.userId = object.optString("userId");
        return model;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getGoodsDay() {
        return goodsDay;
    }

    /**
     * payTime in seconds since 1970.
     */
    public long getLPayTime() {
        return lPayTime;
    }

    /**
     * A time "yyyy-MM-dd HH:mm:ss" in seconds since 1970; 0 when it can't be read.
     */
    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(CheckOrderModel other) {
        return Long.compare(lPayTime, other.lPayTime);
    }
}
