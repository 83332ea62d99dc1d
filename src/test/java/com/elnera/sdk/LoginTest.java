/*
 * Drives the Elnera SDK's login, registration, recovery and advert-reporting flows against an
 * in-process stub server. ElneraServer's static collections hold the games, accounts, SMS codes,
 * advert events and endpoints marked down, and tests both seed and inspect them. setUp starts the
 * stub, registers game 7001 with its key, builds a plain activity as the game, grants phone-state
 * permission and initialises the SDK; tearDown clears btnFlags. Most tests open a screen by
 * calling an SDK entry point, taking the intent it started from the game's shadow and building
 * that activity, then type into and click views looked up by resource name. await polls a
 * condition while advancing the main looper's clock, and the callback records each SDK callback as
 * a line in heard.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldaza.sdk.DigestUtil;
import com.elnera.sdk.util.AccessTokenKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ElneraServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The same key is given to the stub server for game 7001 and to initformInfo.
     */
    static final String APP_KEY = "7001appkey0123456789";
    Activity game;
    /** What the game heard, one line a callback. */
    final List<String> heard = new ArrayList<String>();
    /**
     * Each method appends one line, and loginFinish writes "loginFinish <ok> <id> <name> <token>"
     * with single spaces, so split(" ")[3] is the name; for player01 the line is "loginFinish true
     * id-player01 player01 <token>".
     */
    final ElneraSDKInterface callback = new ElneraSDKInterface() {
        public void webviewFinish() { heard.add("webviewFinish"); }
        public void payFinish() { heard.add("payFinish"); }
        public void loginFinish(Boolean ok, String id, String name, String token) { heard.add("loginFinish " + ok + " " + id + " " + name + " " + token); }
        public void loginOutFinish() { heard.add("loginOutFinish"); }
        public void exitGameFinish() { heard.add("exitGameFinish"); }
        public void exitGameCancel() { heard.add("exitGameCancel"); }
        public void backToGame() { heard.add("backToGame"); }
        public void animationFinish() { heard.add("animationFinish"); }
        public void versionReqFinish() { heard.add("versionReqFinish"); }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ElneraServer.games.put("7001", APP_KEY);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ElneraSDK.initformInfo("7001", "ad7", "mark7", APP_KEY, "1");
        ElneraSDK.initAdverSystem(true);
        ElneraSDK.setScreenAndStatus(2, false);
    }

    @After
    public void tearDown() {
        // btnFlags is static, so without clearing it the third-party button settings made by one
        // test would carry into the next.
        ElneraSDK.btnFlags.clear();
    }

    /**
     * The stub keeps only the MD5 of the password, and the id is "id-" plus the name, so
     * "player01" gets "id-player01".
     */
    static void account(String name, String password) {
        ElneraServer.Account a = new ElneraServer.Account();
        a.id = "id-" + name;
        a.name = name;
        a.md5 = DigestUtil.md5(password);
        ElneraServer.accounts.put(name, a);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        // The condition is polled every 10 ms for up to 15 seconds, and each failed check moves
        // the looper's clock on by 100 ms so delayed posts can run.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    Intent awaitStarted(Activity from, Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // the array for the checks below.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    LoginDialogDefault openLogin() throws Exception {
        ElneraSDK.login(game, false, callback);
        // Robolectric does not launch the started activity, so it is built from the intent the SDK
        // sent.
        return Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game, LoginDialogDefault.class)).setup().get();
    }

    static View view(Activity a, String id) {
        // Ids are resolved by name at run time, so views can be found without compile-time
        // constants.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    static void click(Activity screen, String id) {
        view(screen, id).performClick();
        // Idling after the click runs the UI work it posted before the next step; logIn does not
        // idle, so the toasts read straight after it are shown during the click itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitShown(Activity screen, String id) throws Exception {
        // The view is null-checked because it may not exist on the page currently shown.
        await(() -> view(screen, id) != null && view(screen, id).isShown());
    }

    static void awaitToast(String text) throws Exception {
        await(() -> ShadowToast.showedToast(text));
    }

    static void logIn(Activity screen, String name, String password) {
        ((TextView) view(screen, "defaultAccount")).setText(name);
        ((TextView) view(screen, "defaultPassword")).setText(password);
        view(screen, "defaultLogin").performClick();
    }

    boolean heardLogin() {
        // Only a successful login counts, so a "loginFinish false" line never ends the wait.
        return heard.stream().anyMatch(h -> h.startsWith("loginFinish true"));
    }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        account("player01", "secret1");
        LoginDialogDefault screen = openLogin();
        // Opening the login screen leaves the saved init state set.
        assertTrue(new AccessTokenKeeper(game).getInitState());
        logIn(screen, "player01", "secret1");
        await(this::heardLogin);
        // The trailing space after the name leaves the token unchecked.
        assertTrue(heard.get(0).startsWith("loginFinish true id-player01 player01 "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongOrMissingInputIsRefused() throws Exception {
        account("player02", "secret2");
        LoginDialogDefault screen = openLogin();
        logIn(screen, "", "secret2");
        // An empty account is refused first, before the password is looked at.
        assertEquals("请输入通行证账号", ShadowToast.getTextOfLatestToast());
        logIn(screen, "player02", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(screen, "_player02", "secret2");
        // "_player02" breaks the rule that the first character must be a letter or a digit.
        assertEquals("账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式", ShadowToast.getTextOfLatestToast());
        logIn(screen, "player02", "bad");
        // "bad" has 3 characters, below the 6-character minimum, so it is refused without a server
        // call.
        assertEquals("密码由6-32位字母,数字,下划线组成，字母区分大小写", ShadowToast.getTextOfLatestToast());
        logIn(screen, "player02", "wrong22");
        // A well-formed but wrong password is rejected by the server, so this toast arrives
        // asynchronously and is awaited.
        awaitToast("账号或密码错误");
        view(screen, "loginDialogClose").performClick();
        // None of the refused attempts produced a callback, so closing the dialog gives the first
        // one, a failed login.
        assertTrue(heard.get(0).startsWith("loginFinish false"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextLoginIsAutomaticAndCanSwitchAccount() throws Exception {
        account("player03", "secret3");
        logIn(openLogin(), "player03", "secret3");
        await(this::heardLogin);
        heard.clear();
        // With the login saved, calling login again logs in without the test opening any screen.
        ElneraSDK.login(game, false, callback);
        await(this::heardLogin);
        assertTrue(heard.get(0).startsWith("loginFinish true id-player03 player03 "));

        heard.clear();
        ElneraSDK.login(game, false, callback);
        // The dialog is read straight after login, before any looper time passes.
        Dialog auto = ShadowDialog.getLatestDialog();
        assertEquals("player03", ((TextView) auto.findViewById(game.getResources().getIdentifier("currentAccount", "id", game.getPackageName()))).getText().toString());
        auto.findViewById(game.getResources().getIdentifier("switchAccount", "id", game.getPackageName())).performClick();
        awaitStarted(game, LoginDialogDefault.class);
        // Switching account removes the "switch" entry from the autoLoginInfo preferences and
        // opens the full login screen.
        await(() -> !game.getSharedPreferences("autoLoginInfo", 0).contains("switch"));
        // Switching account reports no login callback.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void guestLogsIn() throws Exception {
        LoginDialogDefault screen = openLogin();
        view(screen, "defaultVisitor").performClick();
        await(this::heardLogin);
        String name = heard.get(0).split(" ")[3];
        // Guest names are "zqw" followed by 9 digits, and the same name is saved under
        // visitorLogin.
        assertTrue(name, name.matches("zqw[0-9]{9}"));
        assertEquals(name, game.getSharedPreferences("visitorLogin", 0).getString("name", ""));
        String password = com.elnera.sdk.util.ZQSDK_3DesKey.DES3_Decrypt(game.getSharedPreferences("visitorLogin", 0).getString("password", ""));
        // The saved guest password is 3DES-encrypted; it decrypts to "p" plus 9 digits, which must
        // differ from "p" plus the name's digits.
        assertTrue(password, password.matches("p[0-9]{9}") && !password.equals("p" + name.substring(3)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logOutClearsTheSavedLogin() throws Exception {
        account("player04", "secret4");
        logIn(openLogin(), "player04", "secret4");
        await(this::heardLogin);
        ElneraSDK.loginOut(game, callback);
        // Index 1 is checked because index 0 holds the login that came first.
        assertEquals("loginOutFinish", heard.get(1));
        // The default "x" tells a removed key apart from one set to empty; logging out leaves the
        // name stored as an empty string.
        assertEquals("", game.getSharedPreferences("autoLoginInfo", 0).getString("name", "x"));
        openLogin();
    }

    static boolean advert(String code, String first, String type) {
        // The list is locked while it is scanned, because the stub's server threads add to it.
        synchronized (ElneraServer.adverts) {
            return ElneraServer.adverts.stream().anyMatch(a -> code.equals(a.get("AD_CODE")) && first.equals(a.get("FIRST_FLAG")) && type.equals(a.get("EVENT_TYPE")));
        }
    }

    @Test
    public void installStartAndLoginAreReportedToTheAdvertSystem() throws Exception {
        // Each advert test uses its own ad code, so events left in the static list by other tests
        // cannot match.
        ElneraSDK.initformInfo("7001", "ad75", "mark7", APP_KEY, "1");
        ElneraSDK.adverManager(game, "install"); // a new device: no handshake keys yet
        ElneraSDK.adverManager(game, "start");
        // The install and start calls must produce type 0 events with first flags 0 and 1; the
        // logged-in account then adds a type 1 event with first flag 1.
        await(() -> advert("ad75", "0", "0") && advert("ad75", "1", "0"));
        account("player05", "secret5");
        logIn(openLogin(), "player05", "secret5");
        await(this::heardLogin);
        await(() -> advert("ad75", "1", "1"));
    }

    @Test
    public void configurationShapesTheLoginScreen() throws Exception {
        ElneraSDK.setScreenAndStatus(1, true);
        ElneraSDK.showThirdLoginBtn(3);
        ElneraSDK.initAdverSystem(false);
        ElneraSDK.initformInfo("7001", "ad76", "mark7", APP_KEY, "1");
        account("player06", "secret6");
        LoginDialogDefault screen = openLogin();
        // setScreenAndStatus(1, true) makes the login screen request portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(screen, "defaultWXLogin").getVisibility());
        // showThirdLoginBtn(3) shows the WX button and hides the QQ one.
        assertEquals(View.GONE, view(screen, "defaultQQLogin").getVisibility());
        logIn(screen, "player06", "secret6");
        await(this::heardLogin);
        // An event sent with adverts on after the login: once it is in, a login event would be too.
        ElneraSDK.initAdverSystem(true);
        // This start event follows the login, so once it has arrived any event from that login
        // would have arrived too.
        ElneraSDK.adverManager(game, "start");
        await(() -> ElneraServer.adverts.stream().anyMatch(a -> "ad76".equals(a.get("AD_CODE")) && "0".equals(a.get("EVENT_TYPE"))));
        // Adverts were off during the login, so no type 1 event was sent for ad76.
        assertTrue(ElneraServer.adverts.stream().noneMatch(a -> "ad76".equals(a.get("AD_CODE")) && "1".equals(a.get("EVENT_TYPE"))));
    }

    @Test
    public void accountFileOnTheSdCard() {
        // The SD card must be reported as mounted, or the account file is not written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ElneraSDK.saveFile("player07", "secret7");
        TextView name = new TextView(game), password = new TextView(game);
        ElneraSDK.readFile(name, password);
        assertEquals("player07", name.getText().toString());
        assertEquals("secret7", password.getText().toString());
        ElneraSDK.delFile();
        // The file is removed from the external storage root.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ElneRaFile.bin").exists());
    }

    @Test
    public void animationReportsItsEnd() throws Exception {
        ElneraSDK.playAnimation(game, callback);
        LoginAnimation screen = Robolectric.buildActivity(LoginAnimation.class, awaitStarted(game, LoginAnimation.class))
                .setup().windowFocusChanged(true).get();
        // The animation finishes after the window gets focus, and its screen then closes itself.
        await(() -> heard.contains("animationFinish"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerAnAccountThenBindAPhone() throws Exception {
        LoginDialogDefault screen = openLogin();
        click(screen, "defaultRegiest");
        click(screen, "userTab");
        type(screen, "userAccount", "player10");
        type(screen, "userPassword", "secret10");
        click(screen, "userOK");
        awaitShown(screen, "bindPhone");
        type(screen, "bindPhone", "13800000010");
        click(screen, "bindGetCode");
        await(() -> ElneraServer.sms.containsKey("13800000010"));
        // Appending "9" to the real code always gives a different code, so the server must refuse
        // it.
        type(screen, "bindVerify", ElneraServer.sms.get("13800000010") + "9");
        click(screen, "bindOK");
        awaitToast("验证码错误");
        type(screen, "bindVerify", ElneraServer.sms.get("13800000010"));
        click(screen, "bindOK");
        await(this::heardLogin);
        // The phone number is bound to the new account on the server.
        assertEquals("13800000010", ElneraServer.accounts.get("player10").phone);
        assertTrue(heard.get(0).contains(" player10 "));
    }

    @Test
    public void registerWithAPhoneNumberAndSmsCode() throws Exception {
        LoginDialogDefault screen = openLogin();
        click(screen, "defaultRegiest");
        type(screen, "phoneNumber", "13800000011");
        click(screen, "phoneGetCode");
        await(() -> ElneraServer.sms.containsKey("13800000011"));
        type(screen, "phonePassword", "secret11");
        type(screen, "phoneVerify", ElneraServer.sms.get("13800000011") + "9");
        click(screen, "phoneOK");
        awaitToast("验证码错误");
        type(screen, "phoneVerify", ElneraServer.sms.get("13800000011"));
        ((android.widget.CheckBox) view(screen, "phoneCheckbox")).setChecked(false);
        // With the agreement box cleared, registration is refused with a toast even though the
        // code is right.
        click(screen, "phoneOK");
        assertTrue(ShadowToast.showedToast("请勾选用户使用协议才能注册"));
        ((android.widget.CheckBox) view(screen, "phoneCheckbox")).setChecked(true);
        click(screen, "phoneOK");
        await(this::heardLogin);
        // A phone registration logs in with the phone number as the account name.
        assertTrue(heard.get(0).contains(" 13800000011 "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activateAnAccountNotYetActive() throws Exception {
        account("player12", "secret12");
        // An inactive account is sent to the activation page, and the stub files its code in sms
        // under the account name.
        ElneraServer.accounts.get("player12").active = false;
        LoginDialogDefault screen = openLogin();
        logIn(screen, "player12", "secret12");
        awaitShown(screen, "activateCode");
        type(screen, "activateCode", "x");
        click(screen, "activateOK");
        awaitToast("激活码错误，请核实后重试");
        type(screen, "activateCode", ElneraServer.sms.get("player12"));
        click(screen, "activateOK");
        await(this::heardLogin);
        assertTrue(ElneraServer.accounts.get("player12").active);
        // The password is saved to autoLoginInfo 3DES-encrypted.
        assertEquals("secret12", com.elnera.sdk.util.ZQSDK_3DesKey.DES3_Decrypt(
                game.getSharedPreferences("autoLoginInfo", 0).getString("password", "")));
    }

    /** An account with a phone, on the forgotten-password page with a code sent to the phone. */
    LoginDialogDefault forgetWithCodeSent(String name, String password, String phone) throws Exception {
        // The phone is set on the stub's account, so the recovery code request for it succeeds.
        account(name, password);
        ElneraServer.accounts.get(name).phone = phone;
        LoginDialogDefault screen = openLogin();
        type(screen, "defaultAccount", name);
        click(screen, "defaultForget");
        type(screen, "forgetPhone", phone);
        click(screen, "forgetGetCode");
        await(() -> ElneraServer.sms.containsKey(phone));
        return screen;
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        LoginDialogDefault screen = forgetWithCodeSent("player13", "secret13", "13800000013");
        type(screen, "forgetVerify", ElneraServer.sms.get("13800000013") + "9");
        click(screen, "forgetOK");
        awaitToast("验证码错误");
        type(screen, "forgetVerify", ElneraServer.sms.get("13800000013"));
        click(screen, "forgetOK");
        awaitShown(screen, "verifyPwd");
        type(screen, "verifyPwd", "newpass13");
        type(screen, "verifyRePwd", "newpass13");
        click(screen, "verifyOK");
        // A successful reset returns to the login page, where the new password works.
        awaitShown(screen, "defaultLogin");
        logIn(screen, "player13", "newpass13");
        await(this::heardLogin);
    }

    @Test
    public void accountsUsedHereAreListedAndCopied() throws Exception {
        account("player14", "secret14");
        logIn(openLogin(), "player14", "secret14");
        await(this::heardLogin);
        ElneraSDK.login(game, true, callback);
        LoginDialogDefault screen = Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game, LoginDialogDefault.class)).setup().get();
        click(screen, "defaultForget");
        click(screen, "accountTab");
        android.widget.ListView list = (android.widget.ListView) view(screen, "accountListview");
        // Only the single account that logged in on this device is listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player14", ((TextView) row.findViewById(screen.getResources().getIdentifier("accountItem", "id", screen.getPackageName()))).getText().toString());
        row.findViewById(screen.getResources().getIdentifier("copyBtn", "id", screen.getPackageName())).performClick();
        // The copy button puts the account name on the clipboard.
        assertEquals("player14", ((android.content.ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void autoLoginWithKeysTheServerNoLongerKnowsEndsAndShakesHandsAgain() throws Exception {
        account("player18", "secret18");
        logIn(openLogin(), "player18", "secret18");
        await(this::heardLogin);
        heard.clear();
        // A public key the stub does not know makes the saved auto login fail.
        game.getSharedPreferences("networkInitInfo", 0).edit().putString("publicKey", "0123456789abcdef").commit();
        ElneraSDK.login(game, false, callback);
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0).startsWith("loginFinish false"));
        // The failure clears the saved init state, and the login screen then opens again.
        assertFalse(new AccessTokenKeeper(game).getInitState());
        openLogin();
    }

    static long adverts(String code, String type) {
        synchronized (ElneraServer.adverts) {
            return ElneraServer.adverts.stream().filter(a -> code.equals(a.get("AD_CODE")) && type.equals(a.get("EVENT_TYPE"))).count();
        }
    }

    @Test
    public void aSavedGuestLogsInWithoutAnotherRegisterEvent() throws Exception {
        ElneraSDK.initformInfo("7001", "ad78", "mark7", APP_KEY, "1");
        view(openLogin(), "defaultVisitor").performClick();
        await(this::heardLogin);
        ElneraSDK.login(game, true, callback);
        LoginDialogDefault screen = Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game, LoginDialogDefault.class)).setup().get();
        heard.clear();
        view(screen, "defaultVisitor").performClick();
        await(this::heardLogin);
        // A start event sent after both logins: once it is in, their events are too.
        ElneraSDK.adverManager(game, "start");
        // This start event follows both logins, so once it has arrived their events have arrived
        // too.
        await(() -> adverts("ad78", "0") == 1);
        assertEquals(1, adverts("ad78", "2"));
        // Two guest logins give one type 2 event and two type 1 events, one per login.
        assertEquals(2, adverts("ad78", "1"));
    }

    @Test
    public void aSavedGuestWithKeysTheServerDroppedIsToldToLogInAgain() throws Exception {
        view(openLogin(), "defaultVisitor").performClick();
        await(this::heardLogin);
        // Clearing atk means the saved guest path cannot reuse a token held in memory.
        LoginDialogDefaultFrament.atk = null; // the game starts anew
        // Both guest buttons are checked, the default page's button and the one on the zqb tab.
        for (String tab : new String[] {"defaultVisitor", "zqbTab"}) {
            // Toasts are reset on each pass, so awaitToast only sees the one raised in this pass.
            ShadowToast.reset();
            ElneraSDK.login(game, true, callback);
            LoginDialogDefault screen = Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game, LoginDialogDefault.class)).setup().get();
            // The key is replaced after the screen has opened but before the guest login is tried.
            game.getSharedPreferences("networkInitInfo", 0).edit().putString("publicKey", "dropped").commit();
            click(screen, tab);
            if (tab.equals("zqbTab")) click(screen, "zqbVisitor");
            await(() -> !new AccessTokenKeeper(game).getInitState());
            awaitToast("密钥已失效，请退出重新登陆");
        }
    }

    @Test
    public void codeRequestsTellOfANetworkFailure() throws Exception {
        // The named endpoints are marked down in the stub, and finally clears them again because
        // the set is static.
        ElneraServer.down.addAll(Arrays.asList("phonevalidatecodeforpass", "phonevalidatecode", "phonebingdingvalidate"));
        try {
            LoginDialogDefault screen = openLogin();
            click(screen, "defaultForget");
            type(screen, "forgetPhone", "13800000015");
            click(screen, "forgetGetCode");
            awaitToast("网络异常，请检查网络后重试");
            ShadowToast.reset();
            // The back button returns to the default page, so the registration page can be opened.
            click(screen, "forgetBack");
            click(screen, "defaultRegiest");
            type(screen, "phoneNumber", "13800000015");
            click(screen, "phoneGetCode");
            awaitToast("网络异常，请检查网络后重试");
            ShadowToast.reset();
            click(screen, "userTab");
            type(screen, "userAccount", "player15");
            type(screen, "userPassword", "secret15");
            click(screen, "userOK");
            // An account registration moves on to the bind page even while code requests fail.
            awaitShown(screen, "bindPhone");
            type(screen, "bindPhone", "13800000015");
            click(screen, "bindGetCode");
            awaitToast("网络异常，请检查网络后重试");
        } finally {
            ElneraServer.down.clear();
        }
    }

    @Test
    public void aNewPasswordTheServerRefusesIsNotKept() throws Exception {
        LoginDialogDefault screen = forgetWithCodeSent("player16", "secret16", "13800000016");
        type(screen, "forgetVerify", ElneraServer.sms.get("13800000016"));
        click(screen, "forgetOK");
        awaitShown(screen, "verifyPwd");
        // Back and check the code again: the server's new pass code is not the one the page holds.
        click(screen, "verifyBack");
        // Pressing confirm again without a new code request sends the old code once more.
        click(screen, "defaultForget");
        click(screen, "forgetOK");
        awaitShown(screen, "verifyPwd");
        type(screen, "verifyPwd", "newpass16");
        type(screen, "verifyRePwd", "newpass16");
        click(screen, "verifyOK");
        awaitToast("验证已失效，请重新获取验证码");
        // The refused password is not stored in passwordFile, and the page stays on the
        // new-password step.
        assertFalse(game.getSharedPreferences("passwordFile", 0).contains("player16"));
        assertTrue(view(screen, "verifyPwd").isShown());
    }

    @Test
    public void aPhoneRegistrationLogsInAfterItsScreenIsGone() throws Exception {
        ElneraSDK.login(game, false, callback);
        ActivityController<LoginDialogDefault> login = Robolectric.buildActivity(LoginDialogDefault.class, awaitStarted(game, LoginDialogDefault.class)).setup();
        LoginDialogDefault screen = login.get();
        click(screen, "defaultRegiest");
        type(screen, "phoneNumber", "13800000017");
        click(screen, "phoneGetCode");
        await(() -> ElneraServer.sms.containsKey("13800000017"));
        type(screen, "phonePassword", "secret17");
        type(screen, "phoneVerify", ElneraServer.sms.get("13800000017"));
        click(screen, "phoneOK");
        await(() -> "13800000017".equals(com.elnera.sdk.entity.Users.getReg_Username())); // in the delay before logging in
        // The screen is destroyed before the delayed login runs; the login must still be reported
        // and the phone number saved for auto login.
        login.pause().stop().destroy();
        await(this::heardLogin);
        assertEquals("13800000017", game.getSharedPreferences("autoLoginInfo", 0).getString("name", ""));
    }
}
