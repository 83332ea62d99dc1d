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
import com.beldaza.sdk.LoginActivity;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    Activity game;
    SdkElnera sdk;
    final List<Integer> inits = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new SdkElnera(game);
        sdk.setPropStr("APPID", "g1");
        sdk.setPropStr("APP_KEY", "k1");
        sdk.init(inits::add);
        sdk.logout(); // the YSDK channel keeps its sign-in across games: start signed out
        sdk.reports.clear();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void consent() {
        game.getSharedPreferences("protocol_sp", Context.MODE_PRIVATE).edit().putInt("SP_PROTOCOL_KEY", 1).commit();
    }

    /** Picks QQ or WeChat on the LoginActivity the channel opened and hands its result to the channel. */
    void pick(int button) {
        Intent start = shadowOf(game).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(button).performClick();
        sdk.sdkOnActivityResult(10, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    void loginQq() throws InterruptedException {
        consent();
        sdk.login();
        pick(R.id.login_qq);
        await(() -> sdk.reports.contains("loginDone 0"));
        sdk.reports.clear();
    }

    @Test
    public void initFinishesAndNeedsTheAppIds() {
        assertEquals("[0]", inits.toString());
        assertTrue(sdk.features.get("FEATURE_EXIT_VIEW"));
        SdkElnera bare = new SdkElnera(game);
        bare.init(inits::add);
        assertEquals("[0, 1]", inits.toString());
    }

    @Test
    public void loginAsksConsentFirst() {
        sdk.login();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_cancelBtn).performClick();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        sdk.login();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_okBtn).performClick();
        sdk.login();
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loginWithQqThenAutoLoginThenSwitchToWeChat() throws Exception {
        loginQq();
        assertEquals("qq_openid", sdk.getPropStr("USER_ID"));
        assertEquals("101", sdk.getPropStr("CPID"));
        assertTrue(sdk.getLoginSession().contains("\"openkey\":\"access_"));
        assertEquals("1", sdk.getPropStr("REAL_NAME_VERIFIED"));
        assertEquals("{\"realname_type\":1}", sdk.jfSauth.get("realname"));
        await(() -> BeldazaRoutes.events.toString().contains("/ZqLogin {"));

        sdk.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> sdk.reports.contains("loginDone 0"));

        sdk.login();
        ShadowDialog.getLatestDialog().findViewById(R.id.switchAccount).performClick();
        pick(R.id.login_wx);
        assertEquals("wx_openid", sdk.getPropStr("USER_ID"));
        assertEquals("102", sdk.getPropStr("CPID"));
    }

    @Test
    public void realNameAnswerSetsTheAdultType() throws Exception {
        YSDKApi.adultType = 2;
        try {
            loginQq();
        } finally {
            YSDKApi.adultType = 1;
        }
        assertEquals("2", sdk.getPropStr("REAL_NAME_VERIFIED"));
        assertEquals("{\"realname_type\":0}", sdk.jfSauth.get("realname"));
    }

    @Test
    public void failedSignInAndWakeUpsLogOut() throws Exception {
        consent();
        UserLoginRet failed = new UserLoginRet();
        failed.flag = 1001;
        YSDKApi.userListener.OnLoginNotify(failed);
        assertEquals("[logoutDone 0, ntExtendFunc {\"methodId\":\"unisdkChannelAASRoleQuit\",\"code\":0,\"step\":\"logoutDone\"}]",
                sdk.reports.toString());
        loginQq();
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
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
        for (String stage : new String[] {"CREATE_ROLE", "ENTER_SERVER", "LEVEL_UP", "OTHER"}) {
            sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_" + stage);
            sdk.upLoadUserInfo();
        }
        assertEquals(3, YSDKApi.reports.size());
        assertEquals("role s1  r1  55 7", YSDKApi.reports.get(0));
        await(() -> BeldazaRoutes.events.toString().contains("\"act_role_id\":\"r1\""));
    }

    @Test
    public void toolBarShowsOnlyWhenSignedIn() throws Exception {
        List<String> performed = ImmersiveIconApi.getInstance().performed;
        performed.clear();
        sdk.setFloatBtnVisible(true);
        assertEquals(0, performed.size());
        loginQq();
        sdk.setFloatBtnVisible(true);
        assertEquals("[bbs]", performed.toString());
    }
}
