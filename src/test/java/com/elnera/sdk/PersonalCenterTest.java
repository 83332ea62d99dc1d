/*
 * Robolectric tests cover the personal center reached after a real login through LoginTest's
 * screens, plus the update check and role reports against the stub user routes. setUp runs
 * LoginTest's own setUp and reuses its game activity, callback and heard list, so whatever that
 * setup prepares applies here too. enterCenter creates an account, logs in through the login
 * dialog, waits for the login callback and then enters PersonalActivity. open waits through
 * login.awaitStarted for the given screen to be started from a given activity, then builds it from
 * that intent.
 */
package com.elnera.sdk;

import static com.elnera.sdk.LoginTest.await;
import static com.elnera.sdk.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.elnera.sdk.role.elneraSDKUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.ElneraServer;
import stubserver.ElneraUserRoutes;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /**
     * Helper instance whose setUp, screens, callback and heard list this class reuses.
     */
    final LoginTest login = new LoginTest();
    Activity game;

    @Before
    public void setUp() throws Exception {
        login.setUp();
        game = login.game;
    }

    PersonalActivity enterCenter(String name, String password) throws Exception {
        LoginTest.account(name, password);
        LoginTest.logIn(login.openLogin(), name, password);
        // Waits for the login callback before entering the center, so the center opens for a
        // logged-in user.
        await(login::heardLogin);
        ElneraSDK.enterPersonCenter(game, login.callback);
        return open(game, PersonalActivity.class);
    }

    <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, login.awaitStarted(from, screen)).setup().get();
    }

    static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** The update question, once the "checking" progress dialog has given way to it. */
    static AlertDialog updateDialog() throws Exception {
        // The check first shows a ProgressDialog, which is itself an AlertDialog, so the wait
        // skips it and returns only a showing dialog of another kind.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void bindsPhoneAndEmail() throws Exception {
        PersonalActivity center = enterCenter("user11", "secret11");
        // Before binding, the phone row shows 未绑定.
        assertEquals("未绑定", ((TextView) view(center, "bindphonetext")).getText().toString());
        view(center, "bindPhoneNum").performClick();
        BindPhoneActivity phone = open(center, BindPhoneActivity.class);
        type(phone, "bindnum", "13912345678");
        view(phone, "phone_yzm_button").performClick();
        // The SMS code is read back from the stub's sms map once the request has reached it.
        await(() -> ElneraServer.sms.containsKey("13912345678"));
        type(phone, "phone_yzm_text", ElneraServer.sms.get("13912345678"));
        view(phone, "bindPhone_submit").performClick();
        await(phone::isFinishing);
        // Binding is checked on the server's account record, not only on the screen.
        assertEquals("13912345678", ElneraServer.accounts.get("user11").phone);

        view(center, "bindEmail").performClick();
        BindEmailActivity mail = open(center, BindEmailActivity.class);
        // Without an @ the address is refused with a toast that is checked right after the click,
        // without waiting.
        type(mail, "bindmail", "user11.example.com");
        view(mail, "mail_submit").performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(mail, "bindmail", "user11@example.com");
        view(mail, "mail_submit").performClick();
        await(mail::isFinishing);
        assertEquals("user11@example.com", ElneraServer.accounts.get("user11").email);
        // The center refreshes its bound values when it regains focus, which is what makes the new
        // phone and address appear.
        center.onWindowFocusChanged(true);
        assertEquals("13912345678", ((TextView) view(center, "bindphonetext")).getText().toString());
        assertEquals("user11@example.com", ((TextView) view(center, "bindmailboxtext")).getText().toString());
    }

    @Test
    public void changesPasswordThenLogsOut() throws Exception {
        PersonalActivity center = enterCenter("user12", "secret12");
        view(center, "modifyPassword").performClick();
        ModifyPwdActivity pwd = open(center, ModifyPwdActivity.class);
        type(pwd, "oldPwd", "secret12");
        // new12 has 5 characters, below the 6 to 32 rule, and the toast is checked straight after
        // the click.
        type(pwd, "newPwd", "new12");
        view(pwd, "modify_pwd_submit").performClick();
        assertEquals("密码由6-32位字母,数字,下划线组成", ShadowToast.getTextOfLatestToast());
        // A wrong old password with a valid new one gets a refusal that arrives later as a toast,
        // hence awaitToast.
        type(pwd, "oldPwd", "wrong12");
        type(pwd, "newPwd", "better12");
        view(pwd, "modify_pwd_submit").performClick();
        LoginTest.awaitToast("旧密码错误");
        // newPwd still holds better12, so only the old password is corrected.
        type(pwd, "oldPwd", "secret12");
        view(pwd, "modify_pwd_submit").performClick();
        await(pwd::isFinishing);

        view(center, "logOut").performClick();
        // Logging out reports loginOutFinish and closes the center.
        assertTrue(login.heard.contains("loginOutFinish"));
        assertTrue(center.isFinishing());
        login.heard.clear();
        // Logging in again with better12 shows that the change took effect on the server.
        LoginTest.logIn(login.openLogin(), "user12", "better12");
        await(login::heardLogin);
    }

    @Test
    public void checksForAnUpdateAndDownloadsIt() throws Exception {
        ElneraUserRoutes.Release release = new ElneraUserRoutes.Release();
        // Release on offer: version 2.0 with code 20 and 10 as oldest; the calls below pass 20, 15
        // and 9 against these numbers.
        release.version = "2.0";
        release.code = 20;
        release.oldest = 10;
        release.apk = "PK apk bytes";
        ElneraUserRoutes.releases.put(game.getPackageName(), release);
        // FileProvider keeps resolved path roots in a static cache; clearing it lets the download
        // below be shared from this run's external files folder.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache"); // an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ElneraSDK.initformInfo("7001", "ad7", "mark7", "wrongkey", "1"); // the server refuses the check
        ElneraSDK.updateVersion(game, "20", login.callback);
        await(() -> login.heard.contains("versionReqFinish"));
        // A refused check still reports versionReqFinish and leaves no dialog showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        login.heard.clear();
        ElneraSDK.initformInfo("7001", "ad7", "mark7", LoginTest.APP_KEY, "1");
        // Code 20 equals the release code, and the check ends with versionReqFinish.
        ElneraSDK.updateVersion(game, "20", login.callback);
        await(() -> login.heard.contains("versionReqFinish"));

        login.heard.clear();
        // 15 lies between 10 and 20, so the update is optional; its negative button declines it
        // and ends the check.
        ElneraSDK.updateVersion(game, "15", login.callback);
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> login.heard.contains("versionReqFinish"));

        // 9 is below the oldest code 10, so the update is forced and the negative button is
        // hidden.
        ElneraSDK.updateVersion(game, "9", login.callback);
        AlertDialog forced = updateDialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Accepting downloads the apk and starts a VIEW intent for it with the package-archive
        // type.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is named game plus the version name 2.0, and holds exactly the stub's bytes.
        File apk = new File(game.getExternalFilesDir(null), "game2.0.apk");
        assertEquals("PK apk bytes", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void roleReportsReachTheStatsServer() throws Exception {
        // The stub takes stats for statkey only when signed with statsecret.
        ElneraUserRoutes.statsApps.put("statkey", "statsecret");
        // Launch and login times are taken first; the report below carries both, and both are
        // checked to be positive.
        elneraSDKUtil.elneRa_getlanuchTime();
        elneraSDKUtil.elneRa_getLoginTime();
        // The wrongsecret call is answered but not stored, so two responses are logged while only
        // one report is kept.
        elneraSDKUtil.elneRa_getEnterGameTime(game, "statkey", "勇者 一", "d9", "s3", "wrongsecret");
        elneraSDKUtil.elneRa_getEnterGameTime(game, "statkey", "勇者 一", "d9", "s3", "statsecret");
        await(() -> ShadowLog.getLogsForTag("elneRa_getEnterGameTime onComplete response").size() == 2); // both answered
        assertEquals(1, ElneraUserRoutes.roleReports.size());
        Map<String, String> report = ElneraUserRoutes.roleReports.get(0);
        assertEquals("勇者 一", report.get("role_name"));
        assertEquals("d9 s3", report.get("distributor_id") + " " + report.get("server_id"));
        // device_id is the uuid that the SDK keeps in the elneraUUIDFile preferences.
        assertEquals(game.getSharedPreferences("elneraUUIDFile", 0).getString("uuid", ""), report.get("device_id"));
        assertTrue(Long.parseLong(report.get("login_time")) > 0 && Long.parseLong(report.get("launch_time")) > 0);
    }
}
