/*
 * Robolectric tests log in through QQ, WeChat and Weibo from the default login dialog. They use
 * the QQ, WeChat and Weibo classes on the test classpath, which take a static refuseNext that
 * fails the next authorisation. setUp reuses LoginTest's setup and opens the login screen. A test
 * clicks a login button and lets the started authorisation screen run. heardThirdLogin then checks
 * the reported login, the recorded login type and the saved third-login flag, and clears heard for
 * the next step. The WeChat and Weibo token keepers are read and rewritten directly to drive the
 * refresh and reuse paths.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnera.open.wxapi.WXEntryActivity;
import com.elnera.open.wxapi.WeChatToken;
import com.elnera.open.wxapi.WeChatTokenKeeper;
import com.elnera.sdk.qq.QQAuthActivity;
import com.elnera.sdk.weibo.AccessTokenKeeper;
import com.elnera.sdk.weibo.WBAuthActivity;
import com.sina.weibo.sdk.a.VisitorManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.b.WeiboAsyncTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** QQ, WeChat and Weibo login from the login screen, through the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    final LoginTest login = new LoginTest();
    LoginDialogDefault screen;

    @Before
    public void setUp() throws Exception {
        login.setUp();
        screen = login.openLogin();
    }

    void click(String button) {
        LoginTest.view(screen, button).performClick();
    }

    /** The game hears the login of the sign-in's user, kept as a third-party login of that type. */
    void heardThirdLogin(String type, String user) throws Exception {
        LoginTest.await(login::heardLogin);
        // The first heard entry must read loginFinish true, a number, the user and one word; for
        // example loginFinish true 5 qq7 tok passes for user qq\w+.
        assertTrue(login.heard.get(0), login.heard.get(0).matches("loginFinish true \\d+ " + user + " \\w+"));
        // Type codes as these tests use them: 1 for QQ, 4 for WeChat and 3 for Weibo.
        assertEquals(type, LoginDialogDefault.thirdType);
        assertTrue(login.game.getSharedPreferences("autoLoginInfo", 0).getBoolean("thirdLogin", false));
        // Cleared so that the next login step is matched at index 0 again.
        login.heard.clear();
    }

    /** WeChat's answer goes to the app's <package>.wxapi.WXEntryActivity, which the manifest points at ours. */
    WXEntryActivity weChatAnswers() {
        Intent answer = shadowOf(screen).getNextStartedActivity();
        // resolveActivity reports the alias's targetActivity, so this checks the manifest entry
        // rather than the intent's own class name.
        assertEquals(WXEntryActivity.class.getName(), screen.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void qqLogsIn() throws Exception {
        // Makes the next QQ authorisation fail; its message appears in the toast after the Auth
        // exception prefix.
        Tencent.refuseNext = "no network";
        click("defaultQQLogin");
        assertEquals("Auth exception : no network", ShadowToast.getTextOfLatestToast());
        click("defaultQQLogin");
        heardThirdLogin("1", "qq\\w+");
        // QQAuthActivity.login started from the game itself is expected to reach the login
        // callback as well.
        QQAuthActivity.login(login.game, login.callback);
        Robolectric.buildActivity(QQAuthActivity.class, login.awaitStarted(login.game, QQAuthActivity.class)).setup();
        LoginTest.await(login::heardLogin);
    }

    @Test
    public void weChatLogsInAndRefreshesItsToken() throws Exception {
        // cancel turns WeChat's next answer into a cancellation: the entry screen finishes and
        // 授权取消 is shown.
        WXAPIFactory.refuseNext = "cancel";
        click("defaultWXLogin");
        assertTrue(weChatAnswers().isFinishing());
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        click("defaultWXLogin");
        assertTrue(weChatAnswers().isFinishing());
        heardThirdLogin("4", "o\\w+");
        WeChatToken kept = WeChatTokenKeeper.readAccessToken(login.game);
        // the access token is gone: the refresh token gets a new one
        WeChatTokenKeeper.writeAccessToken(login.game, new WeChatToken(kept.getOpenid(), "", kept.getRefreshToken(), 0));
        click("defaultWXLogin");
        heardThirdLogin("4", kept.getOpenid());
        // The refresh produced an access token different from the original one.
        assertNotEquals(kept.getAccessToken(), WeChatTokenKeeper.readAccessToken(login.game).getAccessToken());
        // a kept token WeChat still honours is used without asking WeChat again
        click("defaultWXLogin");
        heardThirdLogin("4", kept.getOpenid());
        // No WeChat request was started for this login.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the token checks itself anew each time it is asked (off the main thread, whose looper answers)
        WeChatToken token = WeChatTokenKeeper.readAccessToken(login.game);
        List<Boolean> valid = new ArrayList<Boolean>();
        Thread asks = new Thread(() -> {
            valid.add(token.isSessionValid(login.game));
            // Changing the access token on the same object between the two calls makes the second
            // answer false.
            token.setAccessToken("expired");
            valid.add(token.isSessionValid(login.game));
        });
        asks.start();
        // Waits for the thread to end before reading valid.
        LoginTest.await(() -> !asks.isAlive());
        assertEquals("[true, false]", valid.toString());
    }

    @Test
    public void weiboLogsIn() throws Exception {
        // Makes the next Weibo authorisation a cancellation, shown as 授权取消, with the auth screen
        // finishing.
        SsoHandler.refuseNext = "cancel";
        click("defaultWBLogin");
        Activity auth = Robolectric.buildActivity(WBAuthActivity.class, login.awaitStarted(screen, WBAuthActivity.class)).setup().get();
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());
        click("defaultWBLogin");
        Robolectric.buildActivity(WBAuthActivity.class, login.awaitStarted(screen, WBAuthActivity.class)).setup();
        heardThirdLogin("3", "wb\\w+");
        // A successful Weibo login leaves a kept token that is still valid.
        assertTrue(AccessTokenKeeper.readAccessToken(login.game).isSessionValid());
        // with the kept token: the game hears the login on its main thread
        List<Boolean> onMain = new ArrayList<Boolean>();
        // The proxy records, for each callback, whether it ran on the main looper.
        WBAuthActivity.login(login.game, (ElneraSDKInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ElneraSDKInterface.class}, (proxy, method, args) -> {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    return null;
                }));
        Robolectric.buildActivity(WBAuthActivity.class, login.awaitStarted(login.game, WBAuthActivity.class)).setup();
        LoginTest.await(() -> !onMain.isEmpty());
        assertEquals("[true]", onMain.toString());
    }

    @Test
    public void weiboVisitorIdAndBackgroundTask() throws Exception {
        // Visitor aid for an app key; it is only checked to be non-empty.
        String aid = VisitorManager.getInstance().getAid(login.game, "2000000001");
        assertFalse(aid.isEmpty());
        List<String> got = new ArrayList<String>();
        WeiboAsyncTask<Void, Void, String> task = new WeiboAsyncTask<Void, Void, String>() {
            protected String doInBackground() {
                return Thread.currentThread().getName();
            }

            protected void onPostExecute(String result) {
                got.add(result + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // future runs on a thread named worker: doInBackground returns that name, and
        // onPostExecute is expected back on the main looper, which gives worker true.
        new Thread(task.future, "worker").start();
        LoginTest.await(() -> !got.isEmpty());
        assertEquals("worker true", got.get(0));
    }
}
