/*
 * Drives the plugin through one whole session as a host SDK would, inside Robolectric, with a
 * local PlatformServer answering its HTTP calls. The session runs setup, onCreate, a guest login
 * that enters the first sub-account, a role report, a payment, a logout that switches account, and
 * exit. Each step calls the plugin, takes the activity it started with next(), and performs the
 * player's taps on ids resolved by name. It then calls await(), so pending requests and their
 * main-thread callbacks finish before the next step. fetch() and await() both need the client
 * field set during setup.
 */
package com.tellerel.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.SdkListener;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.JzOldSdkPlugin;
import com.tellerel.sdk.activites.H5Pay_Activity;
import com.tellerel.sdk.ui.FloatViewService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import platform.PlatformServer;

/**
 * The union host's part, under Robolectric (the Android host) and against the platform server
 * stand-in: it loads JzOldSdkPlugin and calls it as a union SDK does, printing what came of each
 * call. Where a call opens a screen, the player's taps are made too. Run it with
 * `mvn -B -q test -Dtest=UnionHostExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionHostExample {
    private PlatformServer server;
    /**
     * Taken from server.client() and handed to OkHttpUtils, so the plugin's requests and fetch()
     * share one dispatcher, whose running-call count await() watches.
     */
    private OkHttpClient client;

    @Test
    public void run() throws Exception {
        server = new PlatformServer("demo-app", "demo-key");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        FloatViewService floatService = Robolectric.buildService(FloatViewService.class).create().get();
        // Makes a bindService for FloatViewService receive the binder of the service created just
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), floatService.onBind(null));
        JzOldSdkPlugin plugin = new JzOldSdkPlugin(app);
        // The appId and loginKey are the same two values the PlatformServer was created with.
        plugin.setSDKParams("{\"appId\":\"demo-app\",\"loginKey\":\"demo-key\"}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.setCurrentActivity(game);
        plugin.setSdkListener(new SdkListener() {
            public void onLoginSuccess(UserInfo user) { print("host heard: login success, user " + user.getUserId()); }
            public void onLoginFailed(String msg) { print("host heard: login failed, " + msg); }
            public void onPaySuccess() { print("host heard: pay success"); }
            public void onPayFailed(String msg) { print("host heard: pay failed, " + msg); }
            public void onPayCancel() { print("host heard: pay cancelled"); }
            public void onLogout(UserInfo user) { print("host heard: logout"); }
        });

        plugin.onApplicationCreate(app);
        client = server.client();
        // Set after onApplicationCreate, so from here on OkHttpUtils sends through the client
        // aimed at the local server, whatever was installed during that call.
        OkHttpUtils.initClient(client);
        print("onApplicationCreate: params read, HTTP client pointed at the server stand-in on port " + server.port());

        plugin.onCreate(game);
        // onCreate shows an AlertDialog; its message is printed and it is dismissed before the
        // game resumes.
        AlertDialog permission = ShadowAlertDialog.getLatestAlertDialog();
        print("onCreate: dialog \"" + shadowOf(permission).getMessage() + "\"");
        permission.dismiss();

        plugin.onResume(game);
        print("onResume: no user yet, no floating button");

        plugin.login(game);
        Activity login = next();
        print("login: opened " + login.getClass().getSimpleName() + "; the player taps 游客登录");
        // The tap sends a request; await lets it and its callback finish before the next started
        // activity is popped.
        login.findViewById(id(login, "dia_rl_rd_login")).performClick();
        await();
        Activity accounts = next();
        ListView list = accounts.findViewById(id(accounts, "bjkyzh_myList"));
        print("  opened " + accounts.getClass().getSimpleName() + " with " + list.getCount()
                + " sub-account(s); the player taps 进入游戏");
        // getView with a null convertView inflates the first row afresh with its listener
        // attached, and its btn_enter is tapped; this needs at least one sub-account in the list.
        list.getAdapter().getView(0, null, list).findViewById(id(accounts, "btn_enter")).performClick();
        Thread.sleep(200);
        await();

        plugin.onReportRoleInfo(new RoleInfo("enterServer", "r-1", "勇者", "s1", "10", "一区"));
        await();
        print("onReportRoleInfo: the server recorded " + server.roles());

        // The order JSON carries amount 600, cporderid cp-1 and an empty extinfo, for server s1.
        plugin.pay(game, new PayInfo("{\"amount\":600,\"cporderid\":\"cp-1\",\"extinfo\":\"\"}", "", "s1"));
        H5Pay_Activity pay = (H5Pay_Activity) next();
        WebView page = pay.findViewById(id(pay, "my_webView"));
        // A WebView under Robolectric renders nothing, so the URL it was asked to load is read
        // back and the page is fetched directly.
        String url = shadowOf(page).getLastLoadedUrl();
        // Swaps the pay host for the local server's address and port, keeping path and query.
        String html = fetch(url.replace("https://api.payhost.example", "http://127.0.0.1:" + server.port()));
        // The 13 skips exactly the 13 characters of "getOlder_id('" up to the first "')"; for a
        // page with getOlder_id('A7') the order id is A7.
        String oid = html.substring(html.indexOf("getOlder_id('") + 13, html.indexOf("')"));
        print("pay: opened the pay page " + url + "; the server opened order " + oid + "; the player pays");
        // Marks the order paid on the server through its ct=h5pay&ac=paid call, as a completed
        // payment on the page would.
        fetch("http://127.0.0.1:" + server.port() + "/?ct=h5pay&ac=paid&oid=" + oid);
        // The object the activity registered as the page's "android" interface is called as the
        // page script would: first with the order id, then to close the screen.
        H5Pay_Activity.JsBridge bridge = (H5Pay_Activity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        bridge.getOlder_id(oid);
        bridge.closeActivity();
        await();

        plugin.logout(game);
        Activity cancellation = next();
        print("logout: opened " + cancellation.getClass().getSimpleName() + "; the player taps 切换账号");
        // Taps btn_zh; the screen it leads to is the one popped and printed next.
        cancellation.findViewById(id(cancellation, "btn_zh")).performClick();
        await();
        print("  opened " + next().getClass().getSimpleName() + " again");

        plugin.exit(game, null, null);
        Activity exit = next();
        print("exit: opened " + exit.getClass().getSimpleName() + "; the player confirms");
        // The confirming tap goes to the view whose id is bjkyzh_btn_Cancel.
        exit.findViewById(id(exit, "bjkyzh_btn_Cancel")).performClick();
        print("  game finished: " + game.isFinishing() + ", process killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
        server.stop();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * getIdentifier gives 0 when the package has no id of that name, and findViewById(0) then
     * returns null.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Builds and fully sets up the activity of the next recorded intent, passing that intent, so
     * its onCreate sees the extras the caller put in. With no started activity waiting, the intent
     * is null and the call throws a NullPointerException.
     */
    private static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private String fetch(String url) throws Exception {
        // Blocking GET on the shared client returning the whole body; an error status still yields
        // its body, only network failures throw.
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Lets every request come back and its answer run on the main thread. */
    private void await() throws InterruptedException {
        // Runs at least once, so a step that started no request still gets its posted work run.
        // Each pass sleeps 20 ms, then drains the main looper, which may start further requests.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (client.dispatcher().runningCallsCount() > 0);
        // A last drain runs whatever the call that finished in the final pass posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
