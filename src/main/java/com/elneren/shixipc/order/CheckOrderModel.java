/*
 * Parses one order from JSON into a plan length, a status and a pay time in seconds, and orders
 * models by that time. A missing string field becomes an empty string. A payTime that is missing
 * or can't be read becomes 0, which sorts before every real payment.
 */
package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * An order stored on the pay server for a camera. Sorting puts the earliest payment first.
 */
public class CheckOrderModel implements Comparable<CheckOrderModel> {
    private String goodsDay;
    private String orderStatus;
    private long lPayTime;

    public static CheckOrderModel jsonToModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        CheckOrderModel model = new CheckOrderModel();
        model.goodsDay = object.optString("goodsDay");
        model.orderStatus = object.optString("orderStatus");
        // payTime arrives as a string and is converted once here, so sorting never parses dates
        // again.
        model.lPayTime = seconds(object.optString("payTime"));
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
            // Parsed in the device's default time zone: "1970-01-01 00:00:10" read on a UTC device
            // gives 10. parse reads from the start of the string and ignores any text after the
            // time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(CheckOrderModel other) {
        // Long.compare is used instead of subtraction, so times far apart cannot overflow the int
        // result.
        return Long.compare(lPayTime, other.lPayTime);
    }
}
