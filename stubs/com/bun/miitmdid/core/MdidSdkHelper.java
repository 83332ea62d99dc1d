/*
 * Stand-in for the MSA device-id SDK (not rebuilt): InitSdk makes this device's OAID once, keeps
 * it (in the app's preferences) and hands it to the listener at once, answering success.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("miitmdid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        listener.OnSupport(true, new Supplier(oaid));
        return 0;
    }

    /** Public, as the SDK's callers read the id by reflection. */
    public static final class Supplier implements IdSupplier {
        private final String oaid;

        Supplier(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }
    }
}
