/*
 * Tests the user centre opened from the floating button, and the screens it leads to, against the
 * server. centre() adds player1 with a chosen phone and flags, logs in, enters the game, and
 * clicks the newest view the floating service put on screen. It then builds the centre from the
 * intent that click started and keeps the controller. Tests change fields of the server's own
 * Account object, then call reload() to pause and resume the centre, and check that what it shows
 * follows. opened() reads an intent without building the screen, while next() from the base builds
 * it.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk.activites.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import okhttp3.Request;
import platform.PlatformServer;

public class UserCentreTest extends SdkTestBase {
    /**
     * This is the server's live Account object, not a copy, so field changes here change the
     * server's next answers.
     */
    private PlatformServer.Account acct;
    /**
     * The tests expect the server to count this id as player1's: the order paid with it as uid
     * must show in player1's records.
     */
    private String sub;
    /**
     * The controller is kept so reload() can pause and resume the same centre instance.
     */
    private ActivityController<Bjkyzh_MyUserContentActivity> centre;

    /** Logs player1 in, enters the game and taps the floating button. */
    private Bjkyzh_MyUserContentActivity centre(String phone, String shiwan, String verify) {
        // A null phone means no bound phone. shiwan and verify take the server's "0" or "1" flag
        // values.
        acct = server.addAccount("player1", "secret12", phone);
        acct.shiwan = shiwan;
        acct.idcard_verify = verify;
        sub = enter(login("player1", "secret12")).substring("loginSuccess:".length());
        // The window manager shadow lists the views added to windows. The floating button is
        // expected to be the last one added.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(
                floatService.getSystemService(Context.WINDOW_SERVICE))).getViews();
        shown.get(shown.size() - 1).performClick();
        // The centre is built from the intent the button's click started, then awaited so its
        // first requests are answered.
        centre = Robolectric.buildActivity(Bjkyzh_MyUserContentActivity.class,
                opened(Bjkyzh_MyUserContentActivity.class)).setup();
        await();
        return centre.get();
    }

    /** The user leaves the centre and comes back to it. */
    private void reload() {
        // Leaving and coming back. The profile tests expect the centre to fetch user info again on
        // resume, and await lets that answer land.
        centre.pause().resume();
        await();
    }

    private Intent opened(Class<? extends Activity> type) {
        // The game's application is the same one whose queue next() reads, so this also consumes
        // the intent.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static int shown(Activity activity, String id) {
        return view(activity, id).getVisibility();
    }

    private static View dialogView(String id) {
        // Only the newest AlertDialog is searched, so this must run after the wanted dialog opened
        // and before any other.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    private String get(String url) throws Exception {
        // Goes around the SDK with a blocking call. The rewriting client sends any host in the URL
        // to this server.
        return server.client().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void subAccountsListAddAboutAndRealNameDialog() {
        server.addAccount("player1", "secret12", null);
        // The account is created with idcard_verify "0", and logging in is expected to pop the
        // real-name dialog over the sub-account list.
        Bjkyzh_SmallAccountNumber s = login("player1", "secret12");
        AlertDialog realName = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogView("edt_real_name")).setText("张三");
        ((EditText) dialogView("edt_idcard")).setText("1101051949");
        // A ten-digit number fails the server's 17 digits plus digit-or-X rule. The dialog must
        // stay open with the server's message.
        dialogView("btn_start").performClick();
        await();
        assertEquals("姓名或身份证号不正确", toast());
        assertTrue(realName.isShowing());
        ((EditText) dialogView("edt_idcard")).setText("11010519491231002X");
        dialogView("btn_start").performClick();
        await();
        // The 18-character number passes, the server marks the account verified, and the dialog
        // must close.
        assertEquals("1", server.account("player1").idcard_verify);
        assertFalse(realName.isShowing());
        // Every new server account starts with one sub-account named 小号1.
        assertEquals(1, ((ListView) view(s, "bjkyzh_myList")).getAdapter().getCount());
        assertEquals("小号1", text(row(s, "bjkyzh_myList", 0), "tv_name"));
        // A saved sub-account is appended after the existing one, at position 1.
        click(s, "iv_add");
        ((EditText) dialogView("et_userName")).setText("小号2");
        dialogView("btn_bc").performClick();
        await();
        assertEquals(2, ((ListView) view(s, "bjkyzh_myList")).getAdapter().getCount());
        assertEquals("小号2", text(row(s, "bjkyzh_myList", 1), "tv_name"));
        click(s, "iv_add");
        ((EditText) dialogView("et_userName")).setText("小号2");
        dialogView("btn_bc").performClick();
        await();
        // A repeated name gets the server's code 2 with this message, and the list must not grow.
        assertEquals("小号名称已存在", toast());
        assertEquals(2, ((ListView) view(s, "bjkyzh_myList")).getAdapter().getCount());
        click(s, "iv_qa");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        dialogView("btn_close").performClick();
        assertFalse(about.isShowing());
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())))
                .getText().toString();
    }

    @Test
    public void profileShowsTheEntriesOfTheAccountType() {
        // shiwan "1" marks a trial account. Only rl_setuser should show, and rl_zhaq and rl_zhcz
        // stay hidden.
        Bjkyzh_MyUserContentActivity c = centre(null, "1", "1");
        // The nickname starts as the user name, because the server's addAccount copies it, and the
        // coin balance is the server's default 0.00.
        assertEquals("player1", text(c, "act_myuser_nc"));
        assertEquals("账号:player1", text(c, "user_name"));
        assertEquals("0.00", text(c, "ptb_text"));
        assertEquals(View.VISIBLE, shown(c, "rl_setuser"));
        assertEquals(View.GONE, shown(c, "rl_zhaq"));
        assertEquals(View.GONE, shown(c, "rl_zhcz"));

        // As a regular account with a phone, rl_setuser hides and both security entries show.
        // rl_zhaq must open unbinding for that phone.
        acct.shiwan = "0";
        acct.phone = "13800138000";
        reload();
        assertEquals(View.GONE, shown(c, "rl_setuser"));
        assertEquals(View.VISIBLE, shown(c, "rl_zhaq"));
        assertEquals(View.VISIBLE, shown(c, "rl_zhcz"));
        click(c, "rl_zhaq");
        assertEquals("13800138000", opened(Bjkyzh_UnBindPhoneActivity.class).getStringExtra("phone"));

        // With no phone, rl_zhaq must open binding in type "0", and rl_zhcz is refused with a
        // toast asking for a phone first.
        acct.phone = null;
        reload();
        assertEquals(View.VISIBLE, shown(c, "rl_zhaq"));
        click(c, "rl_zhaq");
        assertEquals("0", opened(Bjkyzh_BindPhoneActivity.class).getStringExtra("type"));
        click(c, "rl_zhcz");
        assertEquals("请先绑定手机！", toast());

        // A verified email must not change the choice: it still opens phone binding.
        acct.email_verify = "1";
        reload();
        click(c, "rl_zhaq");
        assertEquals("0", opened(Bjkyzh_BindPhoneActivity.class).getStringExtra("type"));
    }

    @Test
    public void changeNicknameUpdatesTheServerAndTheProfile() {
        Bjkyzh_MyUserContentActivity c = centre(null, "0", "1");
        click(c, "change_userName");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // An empty nickname is checked on the spot, with no request, since the toast is read
        // without await.
        dialogView("confirm").performClick();
        assertEquals("请输入昵称！", toast());
        ((EditText) dialogView("et_userName")).setText("新昵称");
        dialogView("confirm").performClick();
        await();
        assertEquals("新昵称", server.account("player1").pet_name);
        assertFalse(d.isShowing());
        // The header must take the new name without a reload.
        assertEquals("新昵称", text(c, "act_myuser_nc"));
    }

    @Test
    public void trialAccountSetsItsUserName() {
        Bjkyzh_MyUserContentActivity c = centre(null, "1", "1");
        click(c, "rl_setuser");
        Bjkyzh_SetTheUserNameActivity s = next(Bjkyzh_SetTheUserNameActivity.class);
        type(s, "user_name", "newname1");
        // A three-character password is refused before any request. The toast is not the server's
        // wording.
        type(s, "password", "123");
        click(s, "btn_qr");
        assertEquals("请输入6-15位密码", toast());
        type(s, "password", "secret99");
        click(s, "btn_qr");
        // The server renames the same Account object and moves it to the new key, so the lookup
        // must return acct itself, now with shiwan "0" and the new password.
        PlatformServer.Account renamed = server.account("newname1");
        assertSame(acct, renamed);
        assertEquals("0", renamed.shiwan);
        assertEquals("secret99", renamed.passwd);
        assertTrue(s.isFinishing());
        reload();
        assertEquals("账号:newname1", text(c, "user_name"));
        assertEquals(View.GONE, shown(c, "rl_setuser"));
    }

    @Test
    public void giftCentreClaimsAndCopiesTheCode() throws Exception {
        click(centre(null, "0", "1"), "rl_lb");
        Bjkyzh_GiftPackageCenterActivity g = next(Bjkyzh_GiftPackageCenterActivity.class);
        await();
        ListView list = (ListView) view(g, "my_listView");
        // The server offers three gifts. The third has style "3", which its claim refuses as used
        // up.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        await();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String card = ((TextView) dialogView("lb_card")).getText().toString();
        // The server accepts a token only when it is a live session id and the uid is the
        // account's own.
        String token = PreferenceManager.getDefaultSharedPreferences(game).getString("token", "");
        // Claiming again directly must return the card the dialog showed, because the server keeps
        // one card per uid and gift id.
        assertTrue(get("https://api.games.example/?ct=gift&ac=claim&id=1&uid=" + acct.uid + "&token=" + token)
                .contains("\"card\":\"" + card + "\""));
        dialogView("btn_fz").performClick();
        assertEquals(card, ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功！", toast());
        // Tapping the style-3 gift must open no new dialog. The newest dialog must still be the
        // first one.
        list.performItemClick(null, 2, 2);
        await();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void realNameVerificationThenTheVerifiedState() {
        Bjkyzh_MyUserContentActivity c = centre(null, "0", "0");
        click(c, "rl_smrz");
        Bjkyzh_VerifiedActivity v = next(Bjkyzh_VerifiedActivity.class);
        assertEquals(View.VISIBLE, shown(v, "ly_wrz"));
        // This screen takes the name in phoneNumber and the id number in phone_code.
        type(v, "phoneNumber", "张三");
        type(v, "phone_code", "1101051949");
        click(v, "btn_start");
        assertEquals("姓名或身份证号不正确", toast());
        type(v, "phone_code", "11010519491231002X");
        click(v, "btn_start");
        next(Bjkyzh_VerifiedSuccessActivity.class);
        assertEquals("1", acct.idcard_verify);

        // After a reload, reopening must show the verified view with the name and id the server
        // stored.
        reload();
        click(c, "rl_smrz");
        v = next(Bjkyzh_VerifiedActivity.class);
        assertEquals(View.VISIBLE, shown(v, "rl_rzg"));
        assertEquals(View.GONE, shown(v, "ly_wrz"));
        assertEquals("张三", text(v, "textView2"));
        assertEquals("11010519491231002X", text(v, "textView3"));
    }

    @Test
    public void rechargeRecordsShowEmptyThenTheOrder() throws Exception {
        Bjkyzh_MyUserContentActivity c = centre(null, "0", "1");
        click(c, "rl_czjl");
        RechargeRecordAcitivy r = next(RechargeRecordAcitivy.class);
        await();
        // With no orders, the server's order/list answers code "0" with a message, and the screen
        // must show rl_empty.
        assertEquals(View.VISIBLE, shown(r, "rl_empty"));
        get("https://api.payhost.example/?ct=h5pay&uid=" + sub + "&appid=app-1&serverid=s1&amount=6&sign="
                + H5Pay_Activity.md5(sub + "app-1" + "s1" + "6"));
        // The pay page opened an order only because its sign matched md5 of uid, appid, serverid
        // and amount joined, e.g. sub + "app-1" + "s1" + "6". get(0) is that order, since each
        // test's server starts with none.
        String oid = server.orders().get(0).get("oid");
        click(c, "rl_czjl");
        r = next(RechargeRecordAcitivy.class);
        await();
        assertTrue(text(row(r, "my_listView", 0), "tv_oid").contains(oid));
    }

    @Test
    public void coinPageLoadsForTheUserWithTheBalance() throws Exception {
        click(centre(null, "0", "1"), "rl_ptbcz");
        PTB_H5Pay_Activity p = next(PTB_H5Pay_Activity.class);
        String url = shadowOf((WebView) view(p, "my_webView")).getLastLoadedUrl();
        // The coin page URL must end with the account's own uid. The server resolves it by uid or
        // sub-account uid and shows the user name and coin balance.
        assertTrue(url, url.endsWith("uid=" + acct.uid));
        String page = get(url);
        assertTrue(page, page.contains("账号：player1") && page.contains("<b id=\"coin\">0.00</b>"));
    }

    @Test
    public void aCertificateErrorOnTheCoinPageLetsNoInsecureContentIn() {
        click(centre(null, "0", "1"), "rl_ptbcz");
        assertCertificateErrorLetsNoInsecureContentIn((WebView) view(next(PTB_H5Pay_Activity.class), "my_webView"));
    }

    @Test
    public void realNameVerificationReportsALostConnection() {
        Bjkyzh_MyUserContentActivity c = centre(null, "0", "0");
        click(c, "rl_smrz");
        Bjkyzh_VerifiedActivity v = next(Bjkyzh_VerifiedActivity.class);
        type(v, "phoneNumber", "张三");
        type(v, "phone_code", "11010519491231002X");
        // With the server stopped, the request cannot connect. The screen must show the network
        // toast and stay open.
        server.stop();
        click(v, "btn_start");
        assertEquals("网络连接失败", toast());
        assertFalse(v.isFinishing());
    }
}
