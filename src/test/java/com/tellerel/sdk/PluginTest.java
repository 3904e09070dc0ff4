/*
 * Exercises the plugin entry points a game calls: login, pay, role reports, logout, exit and the
 * activity lifecycle. Each test checks what reaches the game's listener, the fake server, the
 * overlay window and the started services. Most tests first log in and enter the game through
 * enterGame, so that a sub-account uid and a session exist. Pay tests read the order id from the
 * served pay page and hand it to the page's JavaScript bridge, as the page's script would. Polling
 * tests pick out the background thread by its class name and interrupt it before waiting for its
 * ping.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.tellerel.sdk.activites.Bjkyzh_CancellationActivitty;
import com.tellerel.sdk.activites.Bjkyzh_LogOutActivity;
import com.tellerel.sdk.activites.Bjkyzh_MyUserContentActivity;
import com.tellerel.sdk.activites.H5Pay_Activity;
import com.tellerel.sdk.activites.demo.Bjkyzh_LoginActivity;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.services.PollingService;
import com.tellerel.sdk.services.PollingState;
import com.tellerel.sdk.ui.FloatViewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PluginTest extends SdkTestBase {
    /**
     * Pay payload; its amount 600 and cporderid cp-1 are checked on the order the server records.
     */
    private static final String DATA = "{\"amount\":600,\"cporderid\":\"cp-1\",\"extinfo\":\"x\"}";

    /** Logs in and enters the game; returns the sub-account uid. */
    private String enterGame() {
        server.addAccount("player1", "secret12", null);
        // The listener string is "loginSuccess:" plus the uid, so cutting off that 13-character
        // prefix leaves the uid; await then lets the post-login work settle.
        String uid = enter(login("player1", "secret12")).substring("loginSuccess:".length());
        await();
        return uid;
    }

    private H5Pay_Activity pay(String roleId) {
        // The server id is fixed to s1; an empty roleId leaves the role to whatever the SDK kept
        // from earlier role reports.
        plugin.pay(game, new PayInfo(DATA, roleId, "s1"));
        return next(H5Pay_Activity.class);
    }

    private static String url(H5Pay_Activity pay) {
        // The pay page's address is the WebView's last loaded URL, which carries the charid
        // parameter checked in the role test.
        return shadowOf((WebView) view(pay, "my_webView")).getLastLoadedUrl();
    }

    private String fetch(String url) throws Exception {
        return server.client().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Opens the order through the pay page and hands its id to the page's bridge. */
    private H5Pay_Activity.JsBridge order(H5Pay_Activity pay) throws Exception {
        // The first oid=digits in the served page is the new order's id. Passing it to the bridge
        // registered as "android" imitates the page's own script, and the bridge is returned so
        // that a test can close the page through it.
        Matcher m = Pattern.compile("oid=(\\d+)").matcher(fetch(url(pay)));
        assertTrue(m.find());
        H5Pay_Activity.JsBridge bridge = (H5Pay_Activity.JsBridge)
                shadowOf((WebView) view(pay, "my_webView")).getJavascriptInterface("android");
        bridge.getOlder_id(m.group(1));
        return bridge;
    }

    private View floatView() {
        // The floating button is the window added with the application-overlay type; null means no
        // button is shown.
        WindowManager wm = (WindowManager) floatService.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void appStartHandsTheParamsToTheSdk() {
        // Both statics are cleared, so only the login call can have set them again from the app's
        // start parameters.
        Bjkyzh_InitSdk.APPID = null;
        Bjkyzh_InitSdk.LoginKey = null;
        plugin.login(game);
        next(Bjkyzh_LoginActivity.class);
        assertEquals(APP_ID, Bjkyzh_InitSdk.APPID);
        assertEquals(LOGIN_KEY, Bjkyzh_InitSdk.LoginKey);
    }

    @Test
    public void initAsksForTheOverlayPermissionAndClosesTheGameWithoutIt() {
        // Without the overlay permission, onCreate shows a dialog whose positive button asks
        // Settings for that permission with REQUEST_CODE.
        plugin.onCreate(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用程序需要获取悬浮窗权限,无此权限程序不能运行!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await();
        IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(Bjkyzh_InitSdk.REQUEST_CODE, asked.requestCode);
        // A cancelled result while the permission is still missing closes the game; once
        // canDrawOverlays is true, an OK result leaves a fresh activity open.
        plugin.onActivityResult(game, Bjkyzh_InitSdk.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());

        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        plugin.onActivityResult(granted, Bjkyzh_InitSdk.REQUEST_CODE, Activity.RESULT_OK, null);
        assertFalse(granted.isFinishing());
    }

    @Test
    public void switchAccountTellsTheGameAndOpensTheLoginScreen() {
        enterGame();
        plugin.logout(game);
        // btn_zh on the switch screen reports logout to the game, and then the login screen opens.
        click(next(Bjkyzh_CancellationActivitty.class), "btn_zh");
        assertEquals("logout", awaitHeard("logout"));
        next(Bjkyzh_LoginActivity.class);
    }

    @Test
    public void closingTheSwitchScreenIsNoLogout() {
        enterGame();
        // Both close buttons only cancel: each shows the cancel toast and finishes the screen, and
        // no logout is heard afterwards.
        for (String close : new String[]{"btn_close", "iv_btn_close"}) {
            plugin.logout(game);
            Bjkyzh_CancellationActivitty screen = next(Bjkyzh_CancellationActivitty.class);
            click(screen, close);
            assertEquals("取消", toast());
            assertTrue(screen.isFinishing());
        }
        assertFalse(heard.contains("logout"));
    }

    @Test
    public void payOpensTheOrderAndReportsSuccess() throws Exception {
        String uid = enterGame();
        H5Pay_Activity pay = pay("role-1");
        H5Pay_Activity.JsBridge bridge = order(pay);
        // The recorded order carries the sub-account uid, the amount and cporderid from DATA, and
        // the role id passed to pay as charid.
        Map<String, String> order = server.orders().get(0);
        assertEquals(uid, order.get("uid"));
        assertEquals("600", order.get("amount"));
        assertEquals("cp-1", order.get("cporderid"));
        assertEquals("role-1", order.get("charid"));
        // The order is marked paid through the paid endpoint on the pay page's own host, and only
        // after that does closing through the bridge report paySuccess.
        fetch(HttpUrl.get(url(pay)).resolve("/?ct=h5pay&ac=paid&oid=" + order.get("oid")).toString());
        bridge.closeActivity();
        assertEquals("paySuccess", awaitHeard("pay"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payReportsFailureAndCancel() throws Exception {
        enterGame();
        // Closing an unpaid order reports payFailed with the server's reason.
        order(pay("role-1")).closeActivity();
        assertEquals("payFailed:订单未支付", awaitHeard("pay"));
        heard.clear();
        // The title back button reports payCancel and nothing else.
        click(pay("role-1"), "rl_title_back");
        assertEquals("[payCancel]", heard.toString());
        heard.clear();
        // Null pay data fails at once with a fixed reason and starts no pay screen.
        plugin.pay(game, new PayInfo(null, "role-1", "s1"));
        assertEquals("[payFailed:server pay data is null]", heard.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPageOnAnotherHostCannotHandTheGameItsOrder() throws Exception {
        enterGame();
        H5Pay_Activity pay = pay("role-1");
        order(pay);
        // The first order is paid before the page moves to another host.
        fetch(HttpUrl.get(url(pay)).resolve("/?ct=h5pay&ac=paid&oid=" + server.orders().get(0).get("oid")).toString());
        // the page links to a pay page on another host, which hands the bridge an order of its own
        WebView web = (WebView) view(pay, "my_webView");
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                HttpUrl.get(url(pay)).newBuilder().host("api.game-portal.example").build().toString());
        await();
        // The order handed over from the other host is recorded as a second order, but closing
        // through that bridge leaves the pay page open; the back button then reports the success
        // of the first order.
        H5Pay_Activity.JsBridge bridge = order(pay);
        assertEquals(2, server.orders().size());
        bridge.closeActivity();
        assertFalse(pay.isFinishing());
        click(pay, "rl_title_back");
        assertEquals("paySuccess", awaitHeard("pay"));
    }

    @Test
    public void aCertificateErrorOnThePayPageLetsNoInsecureContentIn() {
        assertCertificateErrorLetsNoInsecureContentIn((WebView) view(pay("role-1"), "my_webView"));
    }

    @Test
    public void payNotOpenShowsItAndClosesThePayPage() throws Exception {
        H5Pay_Activity pay = pay("role-1");
        H5Pay_Activity.JsBridge bridge = (H5Pay_Activity.JsBridge)
                shadowOf((WebView) view(pay, "my_webView")).getJavascriptInterface("android");
        // The bridge is called from a separate thread, as a WebView would call it; join and await
        // let its effects settle before the toast and the finish are checked.
        Thread page = new Thread(bridge::finshActivy); // the web view calls its bridge on a thread of its own
        page.start();
        page.join();
        await();
        assertEquals("支付未开通！", toast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void roleReportReachesTheServerAndFillsAPayWithoutRole() {
        String uid = enterGame();
        // Reports with role id "0" or name "undefine" leave the pay charid empty, while the report
        // for r-7 reaches the server with the sub-account uid and fills charid for pays that give
        // no role.
        plugin.onReportRoleInfo(new RoleInfo("1", "0", "Hero", "s1", "10", "S1"));
        plugin.onReportRoleInfo(new RoleInfo("1", "r-8", "undefine", "s1", "10", "S1"));
        assertTrue(url(pay("")).endsWith("&charid="));
        plugin.onReportRoleInfo(new RoleInfo("2", "r-7", "Hero", "s1", "10", "S1"));
        await();
        Map<String, String> role = server.roles().stream()
                .filter(r -> "r-7".equals(r.get("role_id"))).findFirst().get();
        assertEquals("Hero", role.get("role_name"));
        assertEquals("s1", role.get("server_id"));
        assertEquals(uid, role.get("uid"));
        assertTrue(url(pay("")).endsWith("&charid=r-7"));
        assertTrue(url(pay("role-1")).endsWith("&charid=role-1"));

        // A role id passed to pay takes precedence over the reported one, and switching account
        // clears the kept role.
        plugin.logout(game);
        click(next(Bjkyzh_CancellationActivitty.class), "btn_zh");
        awaitHeard("logout");
        next(Bjkyzh_LoginActivity.class);
        assertTrue(url(pay("")).endsWith("&charid="));
    }

    @Test
    public void exitFinishesEverythingAndKillsTheProcess() {
        // dia_login_close only finishes the exit screen; bjkyzh_btn_Cancel finishes the game and
        // kills the process.
        plugin.exit(game, null, null);
        Bjkyzh_LogOutActivity screen = next(Bjkyzh_LogOutActivity.class);
        click(screen, "dia_login_close");
        assertTrue(screen.isFinishing());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        plugin.exit(game, null, null);
        click(next(Bjkyzh_LogOutActivity.class), "bjkyzh_btn_Cancel");
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatingButtonFollowsTheGameAndOpensTheUserCentre() {
        enterGame();
        assertNotNull(floatView());
        // The button follows the game: onPause removes it, onResume adds it back, and a click
        // opens the user centre.
        plugin.onPause(game);
        assertNull(floatView());
        plugin.onResume(game);
        floatView().performClick();
        next(Bjkyzh_MyUserContentActivity.class);
        // onDestroy stops FloatViewService and unbinds the SDK's static service connection.
        plugin.onDestroy(game);
        assertEquals(FloatViewService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(Bjkyzh_InitSdk.mServiceConnection));
    }

    @Test
    public void noFloatingButtonAfterSwitchingAccountAndClosingTheLoginScreen() {
        enterGame();
        plugin.onPause(game);
        plugin.logout(game);
        click(next(Bjkyzh_CancellationActivitty.class), "btn_zh");
        awaitHeard("logout");
        // After switching account and closing the login screen without logging in, onResume must
        // not bring the button back.
        click(next(Bjkyzh_LoginActivity.class), "rl_close");
        plugin.onResume(game);
        assertNull(floatView());
    }

    @Test
    public void loginFailedWipesTheSavedAccountsAndClosesTheLoginScreen() {
        enterGame();
        plugin.login(game);
        Bjkyzh_LoginActivity screen = next(Bjkyzh_LoginActivity.class);
        assertEquals("player1", ((EditText) view(screen, "dia_login_user_edit")).getText().toString());
        List<String> got = new ArrayList<>();
        // LoginFailed reports its fixed message to the given listener, finishes the login screen
        // and empties the saved table, which then reads as null.
        Bjkyzh_InitSdk.getInstance().LoginFailed(screen, got::add);
        assertEquals("[登录失败,注销账户]", got.toString());
        assertTrue(screen.isFinishing());
        AccountDBDao db = new AccountDBDao(screen);
        db.openDataBase();
        assertNull(db.queryDataList());
    }

    @Test
    public void onlinePingIsPostedWhileRunning() throws Exception {
        String uid = enterGame();
        Intent started;
        // Services started during login are drained until PollingService appears; its intent
        // carries the sub-account uid and a non-empty session id.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PollingService.class.getName().equals(started.getComponent().getClassName()));
        String session = started.getStringExtra("sessionid");
        assertEquals(uid, started.getStringExtra("uid"));
        assertFalse(session.isEmpty());
        // Threads alive before the start are recorded, so the new polling thread can be picked out
        // by its class name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
        Thread polling = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().contains("LoginPollingThread")) {
                polling = t;
            }
        }
        // The thread is interrupted before the test waits up to 10000 ms for the first ping, which
        // the server records as uid and session id.
        polling.interrupt();
        long end = System.currentTimeMillis() + 10000;
        while (server.pings().isEmpty() && System.currentTimeMillis() < end) {
            await();
        }
        assertEquals(uid + "/" + session, server.pings().get(0)[0] + "/" + server.pings().get(0)[1]);
        // Clearing the shared running flag and interrupting again lets the thread leave its loop;
        // join waits up to 10000 ms.
        PollingState.running = false;
        polling.interrupt();
        polling.join(10000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void pollingServiceKeepsOneThreadAndStopsItAtDestroy() throws Exception {
        // Two start commands on one service must leave a single polling thread, and destroying the
        // service ends that thread before any ping reaches the server.
        PollingState.running = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PollingService.class)
                .putExtra("uid", "20001").putExtra("sessionid", "s-1");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, intent)
                .create().startCommand(0, 1).startCommand(0, 2);
        List<Thread> polling = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass().getName().contains("LoginPollingThread")) {
                polling.add(t);
            }
        }
        assertEquals(1, polling.size());
        service.destroy();
        polling.get(0).join(10000);
        assertFalse(polling.get(0).isAlive());
        assertTrue(server.pings().isEmpty());
    }
}
