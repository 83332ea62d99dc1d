/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk package; no WeChat app here). A sign-in
 * request is granted at once: WeChat's answer (a code made from the request) goes to the app's
 * <package>.wxapi.WXEntryActivity, as WeChat does, and handleIntent hands it to the handler. If
 * refuseNext says so, the answer is the user's cancel ("cancel") or a denial (other text, its message).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {
    /** How the user answers the next sign-in: null grants, "cancel" cancels, other text is a denial. */
    public static String refuseNext;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                String refuse = refuseNext;
                refuseNext = null;
                if (refuse == null) {
                    resp.code = appId + "." + UUID.randomUUID().toString().replace("-", "");
                } else {
                    resp.errCode = "cancel".equals(refuse) ? BaseResp.ErrCode.ERR_USER_CANCEL : -4;
                    resp.errStr = refuse;
                }
                resp.state = ((SendAuth.Req) req).state;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey("_wxapi_sendauth_resp_token")) {
                    return false;
                }
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            }
        };
    }
}
