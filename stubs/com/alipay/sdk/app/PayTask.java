/*
 * Stand-in for Alipay's payment SDK (billing is not rebuilt): no Alipay account is on this device,
 * and a payment is never made, so pay answers the user-cancelled status 6001.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
