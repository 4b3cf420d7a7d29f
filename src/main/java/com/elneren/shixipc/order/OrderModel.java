/*
 * Parses one offered plan from JSON. optString gives an empty string and optInt gives 0 for a
 * missing field, so every getter returns a value even when the server leaves a field out. The
 * prices and the plan length stay as the server's strings, unconverted. spuId is the only number,
 * and optInt also accepts it sent as a numeric string such as "12". Invalid JSON throws
 * JSONException from the first line.
 */
package com.elneren.shixipc.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud plan offered for a camera.
 */
public class OrderModel {
    private String name;
    private String description;
    private String salesPrice;
    private String discountPrice;
    private String goodsDay;
    private int spuId;

    public static OrderModel jsonToModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        OrderModel model = new OrderModel();
        model.name = object.optString("name");
        model.description = object.optString("description");
        model.salesPrice = object.optString("salesPrice");
        model.discountPrice = object.optString("discountPrice");
        model.goodsDay = object.optString("goodsDay");
        model.spuId = object.optInt("spuId");
        return model;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSalesPrice() {
        return salesPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getGoodsDay() {
        return goodsDay;
    }

    public int getSpuId() {
        return spuId;
    }
}
