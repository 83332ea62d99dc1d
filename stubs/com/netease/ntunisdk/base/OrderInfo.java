/*
 * Stand-in for the NetEase UniSDK host's order (not rebuilt): what the game asks to buy, and the
 * status and reason the channel sets before reporting it back through checkOrderDone.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    private final String orderId;
    private final String productId;
    private final String productName;
    private final float price;
    private final int count;
    private final String orderEtc;
    int status;
    String errReason;

    public OrderInfo(String orderId, String productId, String productName, float price, int count, String orderEtc) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.count = count;
        this.orderEtc = orderEtc;
    }

    public OrderInfo(OrderInfo o) {
        this(o.orderId, o.productId, o.productName, o.price, o.count, o.orderEtc);
        status = o.status;
        errReason = o.errReason;
    }

    public static JSONObject obj2Json(OrderInfo o) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", o.orderId).put("productId", o.productId).put("productName", o.productName)
                    .put("price", o.price).put("count", o.count).put("orderEtc", o.orderEtc).put("status", o.status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductCurrentPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderStatus(int status) {
        this.status = status;
    }

    public void setOrderErrReason(String reason) {
        errReason = reason;
    }
}
