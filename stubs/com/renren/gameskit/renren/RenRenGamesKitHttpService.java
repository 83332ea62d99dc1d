/*
 * Stand-in for the RenRen games kit's report service (not rebuilt): one instance per app keeps
 * every activate and login report, in order, as the fields it was given. Nothing is sent.
 */
package com.renren.gameskit.renren;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RenRenGamesKitHttpService {
    private static RenRenGamesKitHttpService instance;
    /** Each report as {"activate" or "login", fields...}. */
    public final List<String[]> reports = new ArrayList<String[]>();

    public static synchronized RenRenGamesKitHttpService getSharedInstance(Context context) {
        if (instance == null) {
            instance = new RenRenGamesKitHttpService();
        }
        return instance;
    }

    public void reportActivateEvent(String appID, String accessToken, String sdkVersion, String gclid, String referrer) {
        reports.add(new String[]{"activate", appID, accessToken, sdkVersion, gclid, referrer});
    }

    public void reportLoginEvent(String appID, String accessToken, String sdkVersion, String eventType) {
        reports.add(new String[]{"login", appID, accessToken, sdkVersion, eventType});
    }
}
