/*
 * Stand-in for Alipay's payment SDK (billing is not rebuilt): no Alipay account is on this device
 * unless a run signs one in (accountOnDevice), and a payment is never made, so pay answers the
 * user-cancelled status 6001.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Whether an Alipay account is signed in on this device. */
    public static boolean accountOnDevice;

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return accountOnDevice;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
