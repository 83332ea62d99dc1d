/*
 * Robolectric tests drive the SDK's payment, web page, floating menu, game center, online service
 * and exit dialog screens against the stub servers started in setUp, and also test its picture
 * loader. Each test calls the SDK's static entry points on a bare Activity playing the game. It
 * then follows the screens that get started: open takes the game's next started intent and builds
 * that screen from it, and loaded waits for a web view's URL. The callback proxy records into
 * heard the name of each interface method the SDK calls, so a test can assert the exact sequence
 * of callbacks. setUp leaves the SDK initialised for game 7001 and logged out, with heard empty.
 */
package com.elnera.sdk;

import static com.elnera.sdk.LoginTest.await;
import static com.elnera.sdk.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubserver.ElneraServer;
import stubserver.ElneraShopRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayAndPagesTest {
    /**
     * Page prefix the tests expect for game 7001; it ends in the same mark7 given to initformInfo,
     * and openUrl, the online service, the exit advert and most game center modes are checked as
     * paths under it.
     */
    static final String PAGES = "http://assets.example/page/mark7/";
    /**
     * Bare Activity that plays the game; screens the SDK starts from it are read back from its
     * shadow by open.
     */
    Activity game;
    /** The callbacks the game heard, by name. */
    final List<String> heard = new ArrayList<String>();
    /**
     * Dynamic proxy over ElneraSDKInterface: whatever method the SDK calls, its name is appended
     * to heard and null is returned, so assertions like [backToGame] compare the whole call
     * sequence.
     */
    final ElneraSDKInterface callback = (ElneraSDKInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ElneraSDKInterface.class}, (proxy, method, args) -> {
                heard.add(method.getName());
                return null;
            });

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Registers game 7001 with the same key that initformInfo passes below, so the stub
        // accepts the SDK's requests for this game.
        ElneraServer.games.put("7001", LoginTest.APP_KEY);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ElneraSDK.initformInfo("7001", "ad7", "mark7", LoginTest.APP_KEY, "1");
        ElneraSDK.setScreenAndStatus(2, false);
        // Logging out makes each test start without a user; heard is cleared afterwards so the
        // logout's own callback is not counted.
        ElneraSDK.loginOut(game, callback);
        heard.clear();
    }

    <T extends Activity> T open(Class<T> screen) throws Exception {
        // One-slot array so the lambda can keep the intent it polled, since getNextStartedActivity
        // removes the intent it returns and a second call would not see it again.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        // Fails at once if the game started a different screen than the one asked for.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Built from the started intent so its extras reach the screen's onCreate.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /**
     * Finds the web view by resource name through LoginTest.view, then waits because the URL may
     * be loaded only after setup returns.
     */
    static String loaded(Activity screen, String id) throws Exception {
        WebView web = (WebView) view(screen, id);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void payWithoutAlipayAccountChoosesAMethodAndStaysUnpaid() throws Exception {
        LoginTest.account("payer1", "secret1");
        ElneraSDK.pay(game, "payer1", "3", "月卡", callback);
        // This first pay comes before initPayInfo and is expected to stop at the not-logged-in
        // toast.
        assertEquals("还未登录", ShadowToast.getTextOfLatestToast());

        // initPayInfo with select 2 lets the next pay open the method chooser; the 2 reappears as
        // select=2 in the web pay URL below.
        ElneraSDK.initPayInfo("7001", "ad7", "2");
        ElneraSDK.pay(game, "payer1", "3", "月卡", callback);
        PaySelectActivity select = open(PaySelectActivity.class);
        view(select, "alipay").performClick();
        // The Alipay choice must first place an order with the shop stub, matched here by account
        // and remark.
        await(() -> ElneraShopRoutes.orders.values().stream().anyMatch(o -> "payer1".equals(o.get("accounts")) && "月卡".equals(o.get("remark"))));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        await(() -> !ShadowLog.getLogsForTag("payResult = ").isEmpty()); // Alipay has answered
        // An unpaid Alipay answer reports nothing to the game and keeps the chooser open, so
        // another method can still be picked.
        assertTrue(heard.isEmpty());
        assertFalse(select.isFinishing());

        view(select, "otherspay").performClick();
        // The other-methods page is started from the chooser, not the game, so its intent is taken
        // from the chooser's shadow.
        PayActivity page = Robolectric.buildActivity(PayActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // URL traced from the calls: game 7001 in the path, accounts payer1 and areaId 3 from pay,
        // adCode ad7 and select 2 from initPayInfo, and remark 月卡 URL-encoded as UTF-8.
        assertEquals("http://shop.example/pay/toPayModel/7001?accounts=payer1&areaId=3&adCode=ad7&select=2&remark=%E6%9C%88%E5%8D%A1",
                loaded(page, "payWV"));
        view(page, "pay_back").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageGoesBackThenReportsItsEnd() throws Exception {
        ElneraSDK.openUrl(game, PAGES + "news", callback);
        WebViewActivity page = open(WebViewActivity.class);
        assertEquals(PAGES + "news", loaded(page, "gameWebView"));
        // With history in the web view, back is expected to step back inside the page and keep the
        // screen open.
        shadowOf((WebView) view(page, "gameWebView")).setCanGoBack(true);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        // With no history left, back reports webviewFinish and finishes the screen.
        shadowOf((WebView) view(page, "gameWebView")).setCanGoBack(false);
        page.onBackPressed();
        assertEquals("[webviewFinish]", heard.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void floatMenuOpensItsFiveButtonsAndEachItsScreen() throws Exception {
        ElneraSDK.viewFloatMenu(game, 0, callback);
        ImageButton button = FloatWindows.menubtn;
        // The floating window is attached through work posted to the main looper, so the looper is
        // idled before the attachment check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isAttachedToWindow());
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, which is expected to expand
        // the menu and give closehide a parent.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(FloatWindows.closehide.getParent() != null);
        // the five buttons stand side by side, one button width apart
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton[] row = {FloatWindows.closehide, FloatWindows.gamenews, FloatWindows.gamegift, FloatWindows.myself, FloatWindows.gamequestion};
        for (int i = 0; i < row.length; i++) {
            // With param.width w, button i sits at x = i*w, so the five buttons are at 0, w, 2w,
            // 3w and 4w.
            assertEquals(i * FloatWindows.param.width, row[i].getViewRootImpl().mWindowAttributes.x);
        }

        // Without a login token, myself only shows a toast and starts nothing.
        FloatWindows.myself.performClick();
        assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Once a token is set, the same button opens the personal center.
        Users.setLogin_tocken("token1");
        FloatWindows.myself.performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ImageButton[] items = {FloatWindows.gamenews, FloatWindows.gamegift, FloatWindows.gamequestion};
        // Expected GameCenterActivity.mode for news, gift and question; mode is a static field, so
        // each check reads the value left by the click just before it.
        int[] modes = {0, 2, 1};
        for (int i = 0; i < items.length; i++) {
            items[i].performClick();
            assertEquals(GameCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            assertEquals(modes[i], GameCenterActivity.mode);
        }

        ElneraSDK.closeFloatMenu();
        // Removing the window also goes through the looper, so it is idled before checking that
        // the button is detached.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void gameCenterLoadsThePageOfEachModeAndGoesBackToTheGame() throws Exception {
        // With a null fourth argument the pay mode is refused with a toast; the loop below passes
        // 3 and expects the shop pay page with areaId=3.
        GameCenterActivity.startPay(game, null, 4, null, "vip", callback);
        assertEquals("该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", ShadowToast.getTextOfLatestToast());
        // Expected page for each mode from 0 to 6; the check uses startsWith because the gift and
        // pay pages carry further parameters after these prefixes.
        String[] pages = {"news", "question", "gift?time=", "kf", "http://shop.example/pay/toPayModel/7001?areaId=3&adCode=ad7&", "play", "center"};
        GameCenterActivity center = null;
        for (int mode = 0; mode < pages.length; mode++) {
            if (mode == 4) {
                GameCenterActivity.startPay(game, null, 4, "3", "vip", callback);
            } else {
                // All non-pay modes are given the same play URL, while the expected page follows
                // the mode.
                GameCenterActivity.startMe(game, PAGES + "play", mode, callback);
            }
            center = open(GameCenterActivity.class);
            String url = loaded(center, "gamewebview");
            assertTrue(url, url.startsWith(mode == 4 ? pages[4] : PAGES + pages[mode]));
        }
        // Back from the last screen, opened in mode 6, reports backToGame once and finishes it.
        view(center, "gamecenterback").performClick();
        assertEquals("[backToGame]", heard.toString());
        assertTrue(center.isFinishing());
    }

    @Test
    public void onlineServiceLoadsTheMailPageAndGoesBackToTheGame() throws Exception {
        // Passed 3, the number that selects kf in the game center test, and expected to load the
        // kf page.
        OnlineServiceActivity.startMe(game, 3, callback);
        OnlineServiceActivity online = open(OnlineServiceActivity.class);
        WebView web = (WebView) view(online, "onlineservicewebview");
        await(() -> (PAGES + "kf").equals(shadowOf(web).getLastLoadedUrl()));
        // The back button uses the same resource name as the game center's.
        view(online, "gamecenterback").performClick();
        assertEquals("[backToGame]", heard.toString());
        assertTrue(online.isFinishing());
    }

    @Test
    public void exitDialogShowsTheAdvertAndAnswersEachButton() throws Exception {
        ElneraSDK.exitGame(game, callback);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The dialog's views come from the SDK's resources, so their ids are looked up by name in
        // the game's package.
        ImageView advert = (ImageView) alert.findViewById(game.getResources().getIdentifier("viewnew", "id", game.getPackageName()));
        // Before the advert picture has loaded, a tap starts nothing.
        advert.performClick();
        assertNull(shadowOf(game).getNextStartedActivity());
        await(() -> advert.getDrawable() != null);
        // Once the drawable is set, a tap opens the advert page in the web view screen.
        advert.performClick();
        assertEquals(PAGES + "advert", loaded(open(WebViewActivity.class), "gameWebView"));

        // Clicks ok, more and cancle in that order. Afterwards heard holds exitGameFinish then
        // exitGameCancel, the game center has been started in mode 6, and the dialog is closed.
        for (String button : new String[] {"ok", "more", "cancle"}) {
            alert.findViewById(game.getResources().getIdentifier(button, "id", game.getPackageName())).performClick();
        }
        assertEquals("[exitGameFinish, exitGameCancel]", heard.toString());
        assertEquals(6, GameCenterActivity.mode);
        assertEquals(GameCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertFalse(alert.isShowing());
    }

    @Test
    public void exitDialogShownWithItsOwnCallbackAnswersIt() throws Exception {
        // The static callback is cleared first, so the cancel can only reach the callback passed
        // to showExitGameAlert.
        ExitGameAlert._callback = null;
        ExitGameAlert.showExitGameAlert(game, null, callback);
        ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier("cancle", "id", game.getPackageName())).performClick();
        assertEquals("[exitGameCancel]", heard.toString());
    }

    @Test
    public void payWithAlipayAccountRefusedByTheShopClosesItsDialogAndChoosesAMethod() throws Exception {
        // Static switch that makes the Alipay class report an account on the device; it is reset
        // in finally because it outlives the test.
        PayTask.accountOnDevice = true;
        try {
            ElneraSDK.initPayInfo("7001", "ad7", "2");
            ElneraSDK.pay(game, "nobody1", "3", "月卡", callback); // the shop knows no such account
            open(PaySelectActivity.class);
            // The shop's refusal is expected to show 支付渠道异常 and close the SDK's payment dialog,
            // with the chooser opened.
            assertTrue(ShadowToast.showedToast("支付渠道异常"));
            assertFalse(ElneraSDK.payDialog.isShowing());
        } finally {
            PayTask.accountOnDevice = false;
        }
    }

    @Test
    public void pictureThatCannotBeFetchedGivesNoPath() {
        // A fetchable picture gives its own URL back, while a missing file or a URL without a
        // scheme gives null.
        assertEquals("http://assets.example/image/mark7.png", HttpUtil.elneRa_LoadPic("http://assets.example/image/mark7.png"));
        assertNull(HttpUtil.elneRa_LoadPic("http://assets.example/nothing.png"));
        assertNull(HttpUtil.elneRa_LoadPic("assets.example/image/mark7.png"));
    }
}
