/*
 * Drives SdkElnera with Robolectric against a local StubServer, whose BeldazaRoutes keep the
 * posted analytics events and the per-openid balances, and against YSDKApi's static listeners and
 * answer fields, which tests call or set to play the channel's side. Each test starts from setUp's
 * state: the server is started, a fresh activity exists, the channel holds APPID and APP_KEY, init
 * has run, and the channel is logged out with its reports cleared. Login and pay go through a
 * started activity: the test finds the intent the game activity started, builds that screen from
 * it, clicks a button and hands the screen's result back through sdkOnActivityResult. Asynchronous
 * outcomes are polled with await, which idles the main looper between checks.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alrelix.music.R;
import com.alrelix.music.XiuWuActivityTest;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldaza.sdk.GameSdkObject;
import com.beldaza.sdk.LoginActivity;
import com.beldaza.sdk.PayActivity;
import com.beldaza.sdk.WebViewActivity;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.unisdk4PritaRio.AndroidPlugin;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BeldazaRoutes;
import stubserver.StubServer;

/** The NetEase host's calls on the YSDK channel SdkElnera, as the host makes them. */
@RunWith(RobolectricTestRunner.class)
public class SdkElneraTest {
    /**
     * Reassigned by gameActivityHandsItsResultsToTheChannel, so tearDown reads the OAID
     * preferences of whichever game activity the test ended with.
     */
    Activity game;
    SdkElnera sdk;
    /**
     * Collects each code handed to init's callback: setUp's init adds 0, and a later init without
     * the app ids adds 1.
     */
    final List<Integer> inits = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new SdkElnera(game);
        sdk.setPropStr("APPID", "g1");
        sdk.setPropStr("APP_KEY", "k1");
        // The app ids are set first because initFinishesAndNeedsTheAppIds shows that an init
        // without them reports 1 instead of 0.
        sdk.init(inits::add);
        sdk.logout(); // the YSDK channel keeps its sign-in across games: start signed out
        // Clearing here drops the reports made by setUp's own init and logout, so each test's
        // assertions see only its own calls.
        sdk.reports.clear();
    }

    @After
    public void tearDown() throws Exception {
        // init's activation report runs on a timer: let it post before the next test's init changes the OAID
        String oaid = game.getSharedPreferences("miitmdid", Context.MODE_PRIVATE).getString("oaid", null);
        // The activation post carries the OAID in act_unique_id, so waiting for that exact value
        // ties the wait to this test's init.
        await(() -> events().contains("\"act_unique_id\":\"" + oaid + "\""));
        // These YSDKApi answers are static and two tests change them, so they are put back here or
        // the next test would inherit an adult or unverified user.
        YSDKApi.adultType = 1;
        YSDKApi.realName = 1;
    }

    /**
     * Polls until done is true, throwing AssertionError after 10 seconds; each round idles the
     * main looper so posted callbacks run, then sleeps 20 ms so the server's threads can make
     * progress.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The analytics posts so far, read under the list's lock while the server adds to it. */
    static String events() {
        synchronized (BeldazaRoutes.events) {
            return BeldazaRoutes.events.toString();
        }
    }

    /** Waits for the game activity to start the given screen (skipping others, such as the forum page). */
    IntentForResult started(Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        IntentForResult[] next = new IntentForResult[1];
        // Each poll pops one started intent, so intents for other screens are thrown away and
        // cannot be seen by a later call.
        await(() -> (next[0] = shadowOf(game).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Picks QQ or WeChat on the LoginActivity the channel opened and hands its result to the channel. */
    void pick(int button) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class).intent).setup().get();
        login.findViewById(button).performClick();
        // The result is handed over by hand because the built screen does not return it to the
        // game activity here; gameActivityHandsItsResultsToTheChannel checks that routing.
        sdk.sdkOnActivityResult(GameSdkObject.LOGINREQUSET, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    void loginQq() throws InterruptedException {
        sdk.login();
        pick(R.id.login_qq);
        await(() -> sdk.reports.contains("loginDone 0"));
        // Cleared so the caller's later contains checks cannot match this login's loginDone.
        sdk.reports.clear();
    }

    @Test
    public void initFinishesAndNeedsTheAppIds() throws Exception {
        assertEquals("[0]", inits.toString());
        assertTrue(sdk.features.get("FEATURE_EXIT_VIEW"));
        // Built without APPID or APP_KEY, so its init reports 1.
        SdkElnera bare = new SdkElnera(game);
        bare.init(inits::add);
        assertEquals("[0, 1]", inits.toString());
        String oaid = game.getSharedPreferences("miitmdid", Context.MODE_PRIVATE).getString("oaid", null);
        String activation = "\"act_unique_id\":\"" + oaid + "\"";
        await(() -> events().contains(activation));
        // Both inits have run, yet exactly one /ZqActivation post may carry this OAID.
        synchronized (BeldazaRoutes.events) {
            assertEquals(1, BeldazaRoutes.events.stream().filter(e -> e.startsWith("/ZqActivation") && e.contains(activation)).count());
        }
    }

    @Test
    public void loginWithQqThenAutoLoginThenSwitchToWeChat() throws Exception {
        loginQq();
        assertEquals("qq_openid", sdk.getPropStr("USER_ID"));
        assertEquals("101", sdk.getPropStr("CPID"));
        assertTrue(sdk.getLoginSession().contains("\"openkey\":\"access_"));
        assertEquals("1", sdk.getPropStr("REAL_NAME_VERIFIED"));
        // With REAL_NAME_VERIFIED 1 the sauth realname_type is 1; the other tests give 2 mapping
        // to 0 and 0 mapping to 2.
        assertEquals("{\"realname_type\":1}", sdk.jfSauth.get("realname"));
        await(() -> events().contains("/ZqLogin {"));

        // A login with a session already kept opens no LoginActivity; idleFor moves the main
        // looper's clock 3 seconds on so a delayed step of the auto-login can run.
        sdk.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> sdk.reports.contains("loginDone 0"));

        sdk.login();
        // The third login shows a dialog, and its switchAccount button leads to a new pick on
        // LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.switchAccount).performClick();
        sdk.reports.clear();
        // Set before the pick because the real-name answer is read during this sign-in.
        YSDKApi.adultType = 2; // the WeChat user's real-name answer: an adult
        pick(R.id.login_wx);
        assertEquals("wx_openid", sdk.getPropStr("USER_ID"));
        assertEquals("102", sdk.getPropStr("CPID"));
        await(() -> sdk.reports.contains("loginDone 0"));
        assertEquals("2", sdk.getPropStr("REAL_NAME_VERIFIED"));
        assertEquals("{\"realname_type\":0}", sdk.jfSauth.get("realname"));

        sdk.reports.clear();
        sdk.login(); // auto-login again after the switch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> sdk.reports.contains("loginDone 0"));
    }

    @Test
    public void failedSignInAndWakeUpsLogOut() throws Exception {
        UserLoginRet failed = new UserLoginRet();
        failed.flag = 1001;
        // A sign-in failure with flag 1001 counts as a logout: logoutDone 0 is reported and then
        // the role-quit extend call.
        YSDKApi.userListener.OnLoginNotify(failed);
        assertEquals("[logoutDone 0, ntExtendFunc {\"methodId\":\"unisdkChannelAASRoleQuit\",\"code\":0,\"step\":\"logoutDone\"}]",
                sdk.reports.toString());
        loginQq();
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
        // Flag 3302 keeps the session, while 3301 below ends it and reports logoutDone.
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertTrue(sdk.hasLogin());
        wakeup.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertFalse(sdk.hasLogin());
        assertTrue(sdk.reports.contains("logoutDone 0"));
    }

    @Test
    public void exitViewAsksFirst() {
        assertTrue(sdk.openExitView());
        // The negative button closes the prompt without any report, so only the second prompt's
        // positive click yields exitDone.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        sdk.openExitView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("[exitDone]", sdk.reports.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roleReportsForEachStage() throws Exception {
        loginQq();
        sdk.setPropStr("USERINFO_HOSTID", "s1");
        sdk.setPropStr("USERINFO_UID", "r1");
        sdk.setPropStr("USERINFO_GRADE", "7");
        sdk.setPropStr("USERINFO_ORG", "55");
        YSDKApi.reports.clear();
        // Four stages give three role reports: OTHER makes none, and the first report is the one
        // for CREATE_ROLE.
        for (String stage : new String[] {"CREATE_ROLE", "ENTER_SERVER", "LEVEL_UP", "OTHER"}) {
            sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_" + stage);
            sdk.upLoadUserInfo();
        }
        assertEquals(3, YSDKApi.reports.size());
        assertEquals("role s1  r1  55 7", YSDKApi.reports.get(0));
        await(() -> events().contains("\"act_role_id\":\"r1\""));
    }

    @Test
    public void toolBarShowsOnlyWhenSignedIn() throws Exception {
        List<String> performed = ImmersiveIconApi.getInstance().performed;
        performed.clear();
        sdk.setFloatBtnVisible(true);
        // Before sign-in the call does nothing; after loginQq the same call performs bbs.
        assertEquals(0, performed.size());
        loginQq();
        sdk.setFloatBtnVisible(true);
        assertEquals("[bbs]", performed.toString());
    }

    PayActivity openPay(OrderInfo order) throws InterruptedException {
        sdk.checkOrder(order);
        return Robolectric.buildActivity(PayActivity.class, started(PayActivity.class).intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payBuysWithTheBalanceOrRechargesUnpaid() throws Exception {
        loginQq();
        // The ENTER_SERVER report comes before paying;
        // payBeforeAnyRoleReportIsNotRechargedAfterDelivery covers paying without it.
        sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
        sdk.upLoadUserInfo();
        // 4.35 yuan times 3 is 13.05 yuan, matching 1305 exactly; the screen shows 13元 and the
        // balance falls to 0.
        BeldazaRoutes.balances.put("qq_openid", 1305);
        // The last argument is the order's orderEtc, whose platorder P1 turns up in analytics as
        // act_plat_order.
        PayActivity pay = openPay(new OrderInfo("o1", "p1", "gem", 4.35f, 3, "{\"status\":200,\"data\":{\"platorder\":\"P1\"}}"));
        assertEquals("13元", text(pay, R.id.zq_tv_balance));
        assertEquals("余额充足，可以直接购买", text(pay, R.id.zq_tv_balance_msg));
        pay.findViewById(R.id.zq_btn_pay).performClick();
        sdk.sdkOnActivityResult(GameSdkObject.PAYREQUSET, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        await(() -> sdk.reports.contains("checkOrderDone o1 2 null"));
        assertEquals(0, (int) BeldazaRoutes.balances.get("qq_openid"));
        await(() -> events().contains("\"act_plat_order\":\"P1\""));

        // With a balance of 0, the 6-yuan order needs the full 6 yuan recharged; it ends with
        // checkOrderDone status 3 and a YSDK recharge 60 report.
        pay = openPay(new OrderInfo("o2", "p1", "gem", 6f, 1, null));
        assertEquals("购买该商品还需充值 6 元", text(pay, R.id.zq_tv_balance_msg));
        pay.findViewById(R.id.zq_btn_pay).performClick();
        sdk.sdkOnActivityResult(GameSdkObject.PAYREQUSET, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        await(() -> sdk.reports.contains("checkOrderDone o2 3 returned code=2"));
        assertTrue(YSDKApi.reports.contains("recharge 60 o2"));

        BeldazaRoutes.balances.put("qq_openid", 600); // o2 again, bought from the balance: no orderEtc, no platform order
        pay = openPay(new OrderInfo("o2", "p1", "gem", 6f, 1, null));
        pay.findViewById(R.id.zq_btn_pay).performClick();
        sdk.sdkOnActivityResult(GameSdkObject.PAYREQUSET, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Without orderEtc the analytics post names the platform order unknown.
        await(() -> events().contains("\"act_plat_order\":\"unknown\",\"act_game_order\":\"o2\""));
    }

    @Test
    public void antiAddictionNoticesTellOrLogOut() throws Exception {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_tip";
        ret.type = 1;
        ret.content = "played an hour";
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        // No dialog yet because the notice arrived before any sign-in.
        assertNull(ShadowDialog.getLatestDialog());
        loginQq();
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("played an hour", ((TextView) tip.findViewById(R.id.message)).getText().toString());
        // The negative button of a type 1 notice closes it and keeps the session.
        tip.findViewById(R.id.negativeButton).performClick();
        assertTrue(sdk.hasLogin());
        ret.type = 3;
        ret.modal = 1;
        ret.url = "http://g.gamevendor.example/realname";
        YSDKApi.antiAddictListener.onLoginLimitNotify(ret);
        IntentForResult page = started(WebViewActivity.class);
        assertEquals(ret.url, page.intent.getStringExtra("ad_url"));
        // The request code comes from the started intent, so the test does not hard-code the
        // channel's value; an OK result for a type 3 modal notice logs out and reports
        // antiAddictExecute 3.
        sdk.sdkOnActivityResult(page.requestCode, Activity.RESULT_OK, new Intent());
        assertFalse(sdk.hasLogin());
        assertTrue(YSDKApi.reports.contains("antiAddictExecute 3"));
    }

    @Test
    public void forumPageOpensAfterLogin() throws Exception {
        loginQq();
        // A QQ login opens the forum page by itself, with no further call from the test.
        Intent forum = started(WebViewActivity.class).intent;
        assertEquals("http://g.gamevendor.example/bbs/1", forum.getStringExtra("ad_url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, forum).setup().get();
        assertEquals("http://g.gamevendor.example/bbs/1", shadowOf((WebView) page.findViewById(R.id.gameWebView)).getLastLoadedUrl());
        page.findViewById(R.id.webview_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void gameActivityHandsItsResultsToTheChannel() throws Exception {
        // The real game activity creates its own channel, reached through AndroidPlugin.channel,
        // so results flow as in the game.
        game = XiuWuActivityTest.startGame();
        sdk = AndroidPlugin.channel;
        sdk.setPropStr("APPID", "g1");
        sdk.setPropStr("APP_KEY", "k1");
        // A null callback: this init's code is not checked.
        sdk.init(null);
        sdk.login();
        // receiveResult sends the result through the game activity's onActivityResult, which must
        // forward it to the channel for loginDone to appear.
        shadowOf(game).receiveResult(started(LoginActivity.class).intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginActivity.USER_TYPE, LoginActivity.TYPE_QQ));
        assertTrue(sdk.reports.contains("loginDone 0"));
    }

    @Test
    public void unverifiedUserLogsInUnverified() throws Exception {
        YSDKApi.realName = 0;
        loginQq();
        assertEquals("0", sdk.getPropStr("REAL_NAME_VERIFIED"));
        assertEquals("{\"realname_type\":2}", sdk.jfSauth.get("realname"));
    }

    @Test
    public void payBeforeAnyRoleReportIsNotRechargedAfterDelivery() throws Exception {
        loginQq();
        BeldazaRoutes.balances.put("qq_openid", 600);
        PayActivity pay = openPay(new OrderInfo("o3", "p1", "gem", 6f, 1, null));
        pay.findViewById(R.id.zq_btn_pay).performClick();
        sdk.sdkOnActivityResult(GameSdkObject.PAYREQUSET, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        await(() -> events().contains("\"act_game_order\":\"o3\""));
        // One more idle lets any main-thread step queued after the analytics post run before
        // checking that no YSDK report names o3.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.reports.contains("checkOrderDone o3 2 null"));
        assertFalse(YSDKApi.reports.toString().contains(" o3"));
    }
}
