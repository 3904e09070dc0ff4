/*
 * Sets up a full SDK session before each test: an in-process platform server, the union plugin
 * loaded with the server's app id and login key, the floating-button service bound through
 * Robolectric, and a bare game activity with a listener that records every callback. All
 * OkHttpUtils traffic goes through the server's client, which rewrites each request to 127.0.0.1.
 * The helpers work screen by screen: next() builds the screen the SDK just started, and type() and
 * click() fill fields and press buttons by resource name. After each click, await() pumps the main
 * looper until no request is in flight, so assertions see the answered state. login() and enter()
 * chain these steps from plugin.login to the login success the host hears.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.elbeto.sdk.union.bridge.SdkListener;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.JzOldSdkPlugin;
import com.tellerel.sdk.activites.Bjkyzh_SmallAccountNumber;
import com.tellerel.sdk.activites.demo.Bjkyzh_LoginActivity;
import com.tellerel.sdk.services.PollingState;
import com.tellerel.sdk.ui.FloatViewService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import platform.PlatformServer;

/** Starts the platform server stand-in and the plugin as a union host would, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server gets these same two values, and the plugin gets them as JSON params. The server
     * refuses a login whose appid differs or whose md5 sign was not built with this key.
     */
    protected static final String APP_ID = "app-1";
    protected static final String LOGIN_KEY = "key-1";

    protected PlatformServer server;
    protected JzOldSdkPlugin plugin;
    protected Activity game;
    protected FloatViewService floatService;
    /**
     * Each listener callback adds one tagged string here, such as "loginSuccess:" plus the user
     * id, or "payCancel". A copy-on-write list lets awaitHeard iterate while a callback adds.
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * This is the server's rewriting client, also handed to OkHttpUtils, so await() can watch its
     * dispatcher for calls still running.
     */
    private OkHttpClient client;

    @Before
    public void startSdk() {
        server = new PlatformServer(APP_ID, LOGIN_KEY);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        plugin = new JzOldSdkPlugin(app);
        plugin.setSDKParams("{\"appId\":\"" + APP_ID + "\",\"loginKey\":\"" + LOGIN_KEY + "\"}");
        plugin.onApplicationCreate(app);
        // The client is only usable after start(), because it asks the server for its port on each
        // request. Requests keep their path and query, which is what the server routes on.
        client = server.client();
        OkHttpUtils.initClient(client);
        // Robolectric binds services with no binder of its own: hand it the floating button's.
        floatService = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), floatService.onBind(null));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.setCurrentActivity(game);
        // onLogout records only "logout" and drops the user. The other callbacks keep their
        // argument after the colon.
        plugin.setSdkListener(new SdkListener() {
            public void onLoginSuccess(UserInfo user) { heard.add("loginSuccess:" + user.getUserId()); }
            public void onLoginFailed(String msg) { heard.add("loginFailed:" + msg); }
            public void onPaySuccess() { heard.add("paySuccess"); }
            public void onPayFailed(String msg) { heard.add("payFailed:" + msg); }
            public void onPayCancel() { heard.add("payCancel"); }
            public void onLogout(UserInfo user) { heard.add("logout"); }
        });
        // PollingState.running is static and outlives a test, so it is cleared both here and in
        // stopServer to keep one test's state out of the next.
        PollingState.running = false;
    }

    @After
    public void stopServer() {
        PollingState.running = false;
        server.stop();
    }

    /** Lets every request come back and its answer run on the main thread. */
    protected void await() {
        // Polls every 5 ms for up to 10 seconds, then fails the test with "no answer".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The dispatcher is checked twice with a second idle in between, because a callback
            // run on the looper can start a new request. Returning after the first empty check
            // would miss that request.
            if (client.dispatcher().runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (client.dispatcher().runningCallsCount() == 0) {
                    return;
                }
            }
            sleep();
        }
        fail("no answer");
    }

    /** Waits until the host has heard something starting with the prefix, and returns it. */
    protected String awaitHeard(String prefix) {
        // Each round first waits for pending requests, then scans heard in order, so the earliest
        // matching event wins. After 10 seconds it fails, listing everything heard.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            await();
            for (String event : heard) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            sleep();
        }
        throw new AssertionError("host heard " + heard + ", not " + prefix);
    }

    private static void sleep() {
        try {
            // The short sleep keeps both wait loops from spinning while server threads answer. An
            // interrupt ends the test through a RuntimeException.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen the SDK opened, built as Android would build it. */
    protected <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the application's queue, so each started screen can be claimed only
        // once. The screen is then built with that intent and set up through resume, so its extras
        // reach onCreate.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static View view(Activity activity, String id) {
        // The view is found by resource name in the app's own package, so tests name ids as the
        // layouts do.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected void click(Activity activity, String id) {
        // Clicking and then waiting means any request the click starts has been answered, and its
        // main-thread callback run, before the caller asserts.
        view(activity, id).performClick();
        await();
    }

    protected static String toast() {
        // Only the newest toast is returned, so a test must check after each action. A later toast
        // hides an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A row of a screen's list, as the list shows it. */
    protected static View row(Activity activity, String listId, int position) {
        // Asks the adapter for a fresh row view instead of a laid-out child, so it works without
        // layout. Clicks on this view run whatever listeners the adapter attached.
        ListView list = (ListView) view(activity, listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** A pay page's web view meets a certificate error: no insecure content may load after it. */
    protected static void assertCertificateErrorLetsNoInsecureContentIn(WebView web) {
        web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // a device's default
        // The page's WebViewClient gets an expired-certificate error for the page's own host. The
        // assertion fails if handling that error relaxes the strict mixed-content mode set just
        // before.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(), new SslError(SslError.SSL_EXPIRED,
                new SslCertificate(Uri.parse(web.getUrl()).getHost(), "CA", new Date(0), new Date(1)), web.getUrl()));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** Login through the plugin and the login screen, up to the sub-account screen. */
    protected Bjkyzh_SmallAccountNumber login(String user, String password) {
        // The account must already exist on the server. The plugin must start the login screen,
        // and a good login must start the sub-account screen. The last await lets that screen's
        // own requests finish.
        plugin.login(game);
        Bjkyzh_LoginActivity screen = next(Bjkyzh_LoginActivity.class);
        type(screen, "dia_login_user_edit", user);
        type(screen, "dia_login_psd_edit", password);
        click(screen, "bjkyzh_btn_login");
        Bjkyzh_SmallAccountNumber accounts = next(Bjkyzh_SmallAccountNumber.class);
        await();
        return accounts;
    }

    /** Enters the game with the first sub-account; returns what the host heard. */
    protected String enter(Bjkyzh_SmallAccountNumber accounts) {
        // Presses btn_enter inside the first row and returns the whole event. Callers cut off
        // "loginSuccess:" to get the id the host was given.
        row(accounts, "bjkyzh_myList", 0).findViewById(
                accounts.getResources().getIdentifier("btn_enter", "id", accounts.getPackageName())).performClick();
        return awaitHeard("loginSuccess:");
    }
}
