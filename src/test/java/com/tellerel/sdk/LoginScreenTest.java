/*
 * Drives the SDK's login, guest, registration, password-recovery and user-agreement screens
 * through Robolectric against the inherited fake server. Each test checks what the screens show
 * and what the server and the local saved-account table end up holding. Screens are opened through
 * the plugin or the SDK entry points and are then stepped through with next. Views are found by
 * resource name for typing and clicking, and asynchronous steps are settled with await before
 * results are read.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.sdk.activites.Bjkyzh_Recover_PasswordActivity;
import com.tellerel.sdk.activites.Bjkyzh_SmallAccountNumber;
import com.tellerel.sdk.activites.Bjkyzh_XyActivity;
import com.tellerel.sdk.activites.demo.Bjkyzh_LoginActivity;
import com.tellerel.sdk.activites.demo.Bjkyzh_PhoneRegisterActivity;
import com.tellerel.sdk.activites.demo.Bjkyzh_UserRegisterActivity;
import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.bean.XHInfo;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.db.AccountDBDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import platform.PlatformServer;

public class LoginScreenTest extends SdkTestBase {
    private static final Bjkyzh_InitSdk SDK = Bjkyzh_InitSdk.getInstance();

    @Test
    public void accountLoginEntersTheGameAndSavesTheAccount() {
        // The uid from the server belongs to the main account, while the listener string carries
        // the uid of the first sub-account in the list, so the two are checked separately.
        String uid = server.addAccount("player1", "secret12", null).uid;
        Bjkyzh_SmallAccountNumber accounts = login("player1", "secret12");
        XHInfo sub = (XHInfo) ((ListView) view(accounts, "bjkyzh_myList")).getAdapter().getItem(0);
        assertEquals("loginSuccess:" + sub.getUid(), enter(accounts));
        assertTrue(accounts.isFinishing());
        // The saved row holds the name, the password as typed and the main account uid, e.g.
        // player1/secret12/uid; reopening the login screen then prefills that name and password.
        AccountNumber saved = saved().get(0);
        assertEquals("player1/secret12/" + uid, saved.getUser_name() + "/" + saved.getPassword() + "/" + saved.getUid());
        assertFields(loginScreen(), "player1", "secret12");
    }

    @Test
    public void guestLoginCreatesATrialAccountAndReachesTheSubAccounts() {
        Bjkyzh_LoginActivity screen = loginScreen();
        // The guest button needs no typed fields; the server creates an account flagged shiwan
        // "1", and its name and uid arrive as extras on the sub-account screen.
        click(screen, "dia_rl_rd_login");
        Intent extras = next(Bjkyzh_SmallAccountNumber.class).getIntent();
        PlatformServer.Account guest = server.account(extras.getStringExtra("username"));
        assertEquals("1", guest.shiwan);
        assertEquals(guest.uid, extras.getStringExtra("uid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccountsFillTheFieldsAndTheDropdownDeletesOne() {
        server.addAccount("alice", "alice123", null);
        server.addAccount("bob", "bob12345", null);
        // Two logins save two rows; the login screen then prefills the last one saved, bob, while
        // the dropdown lists alice first at position 0.
        login("alice", "alice123");
        login("bob", "bob12345");
        Bjkyzh_LoginActivity screen = loginScreen();
        assertFields(screen, "bob", "bob12345");
        ListView list = dropdown(screen);
        assertEquals(2, list.getAdapter().getCount());
        View alice = list.getAdapter().getView(0, null, list);
        assertEquals("alice", ((TextView) alice.findViewById(id(screen, "user_name"))).getText().toString());
        // Picking a row copies that account's name and password into the fields.
        list.performItemClick(alice, 0, 0);
        assertFields(screen, "alice", "alice123");
        // The list is fetched again because dropdown reads whichever popup was shown last.
        list = dropdown(screen);
        // Deleting alice's row removes it from the table, and the fields keep showing bob.
        list.getAdapter().getView(0, null, list).findViewById(id(screen, "iv_delete")).performClick();
        assertEquals(1, saved().size());
        assertEquals("bob", saved().get(0).getUser_name());
        assertFields(screen, "bob", "bob12345");
    }

    @Test
    public void phoneRegistrationHandsTheNewAccountToTheLoginScreen() {
        loginScreen();
        SDK.start_registActivity(game, SDK.getmLoginListener());
        Bjkyzh_PhoneRegisterActivity reg = next(Bjkyzh_PhoneRegisterActivity.class);
        // The code typed is the one the fake server last issued for this phone, so the test
        // depends on the get-code click having reached the server.
        type(reg, "et_phone", "13800138000");
        click(reg, "btn_get_code");
        type(reg, "et_code", server.lastCode("13800138000"));
        type(reg, "et_password", "secret12");
        click(reg, "btn_register");
        assertEquals("secret12", server.account("13800138000").passwd);
        assertLoggedInAfter(reg, "13800138000");
    }

    @Test
    public void userNameRegistrationHandsTheNewAccountToTheLoginScreen() {
        loginScreen();
        SDK.Start_UserRegisterActivity(game, SDK.getmLoginListener());
        Bjkyzh_UserRegisterActivity reg = next(Bjkyzh_UserRegisterActivity.class);
        type(reg, "et_user_name", "newbie");
        type(reg, "et_password", "secret12");
        click(reg, "btn_register");
        assertEquals("secret12", server.account("newbie").passwd);
        assertLoggedInAfter(reg, "newbie");
    }

    @Test
    public void recoverySetsANewPasswordThroughTheBoundPhone() {
        server.addAccount("player1", "secret12", "13900139000");
        // Recovery is reached from the login screen's bjkyzh_iv_back view.
        click(loginScreen(), "bjkyzh_iv_back");
        Bjkyzh_Recover_PasswordActivity rec = next(Bjkyzh_Recover_PasswordActivity.class);
        type(rec, "user_name", "player1");
        // The same btn_go advances all three steps: name, then phone and code, then the new
        // password typed twice; each panel becomes visible only after the step before it succeeds.
        click(rec, "btn_go");
        assertEquals(View.VISIBLE, view(rec, "rl_phone").getVisibility());
        type(rec, "phoneNumber", "13900139000");
        click(rec, "re_phone_code");
        type(rec, "phone_code", server.lastCode("13900139000"));
        click(rec, "btn_go");
        assertEquals(View.VISIBLE, view(rec, "rl_password").getVisibility());
        type(rec, "new_password", "newpass1");
        type(rec, "re_new_password", "newpass1");
        click(rec, "btn_go");
        assertEquals("newpass1", server.account("player1").passwd);
        assertTrue(rec.isFinishing());
    }

    @Test
    public void registrationScreensOpenTheUserAgreement() throws Exception {
        SDK.start_registActivity(game, SDK.getmLoginListener());
        click(next(Bjkyzh_PhoneRegisterActivity.class), "tv_agreement");
        // This call just consumes the first agreement screen so that the second one can be
        // inspected.
        next(Bjkyzh_XyActivity.class);
        SDK.Start_UserRegisterActivity(game, SDK.getmLoginListener());
        click(next(Bjkyzh_UserRegisterActivity.class), "tv_agreement");
        // Both registration screens load AgreementConfig.agreementUrl, and the fake server answers
        // that URL with a page containing the agreement title.
        String url = shadowOf((WebView) view(next(Bjkyzh_XyActivity.class), "my_webView")).getLastLoadedUrl();
        assertEquals(AgreementConfig.agreementUrl, url);
        try (Response page = server.client().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("用户协议"));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndAWrongSign() {
        server.addAccount("player1", "secret12", null);
        Bjkyzh_LoginActivity screen = loginScreen();
        // Checks run in order: an empty name, then an empty password, each refused with its own
        // toast.
        click(screen, "bjkyzh_btn_login");
        assertEquals("请输入账号！", toast());
        type(screen, "dia_login_user_edit", "player1");
        click(screen, "bjkyzh_btn_login");
        assertEquals("请输入密码!", toast());
        type(screen, "dia_login_psd_edit", "wrong123");
        click(screen, "bjkyzh_btn_login");
        // A wrong password keeps the name but clears the password field.
        assertFields(screen, "player1", "");
        // With a different login key, the correct password is refused in the same way, so the
        // login request depends on that key.
        Bjkyzh_InitSdk.LoginKey = "other-key";
        type(screen, "dia_login_psd_edit", "secret12");
        click(screen, "bjkyzh_btn_login");
        assertFields(screen, "player1", "");
        // Nothing is started and nothing is saved (queryDataList gives null for an empty table),
        // and the screen stays open.
        assertNull(app().getNextStartedActivity());
        assertNull(saved());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registrationRefusesABadPhoneAWrongCodeABadPasswordAndATakenName() {
        server.addAccount("taken", "secret12", null);
        click(loginScreen(), "bjkyzh_iv_regist");
        Bjkyzh_PhoneRegisterActivity phone = next(Bjkyzh_PhoneRegisterActivity.class);
        // The five-digit "12345" fails the phone format check before any code is requested.
        type(phone, "et_phone", "12345");
        click(phone, "btn_get_code");
        assertEquals("手机号格式不正确！", toast());
        type(phone, "et_phone", "13800138000");
        click(phone, "btn_get_code");
        String code = server.lastCode("13800138000");
        // Appending a digit makes the code wrong while the password is valid. The next attempt
        // restores the code and uses a five-character password, below the 6-15 range.
        type(phone, "et_code", code + "9");
        type(phone, "et_password", "secret12");
        click(phone, "btn_register");
        assertEquals("验证码错误", toast());
        type(phone, "et_code", code);
        type(phone, "et_password", "12345");
        click(phone, "btn_register");
        assertEquals("请输入6-15位密码", toast());
        // Neither failed attempt creates the account on the server.
        assertNull(server.account("13800138000"));
        SDK.Start_UserRegisterActivity(game, SDK.getmLoginListener());
        Bjkyzh_UserRegisterActivity user = next(Bjkyzh_UserRegisterActivity.class);
        type(user, "et_user_name", "taken");
        type(user, "et_password", "other123");
        click(user, "btn_register");
        // A taken name is refused, and the existing account's password stays unchanged.
        assertEquals("用户名已存在", toast());
        assertEquals("secret12", server.account("taken").passwd);
        assertFalse(user.isFinishing());
    }

    @Test
    public void recoveryStaysOnItsStepForAnUnknownNameOrAWrongCode() {
        server.addAccount("player1", "secret12", "13900139000");
        server.addAccount("player2", "secret34", "13700137000");
        click(loginScreen(), "bjkyzh_iv_back");
        Bjkyzh_Recover_PasswordActivity rec = next(Bjkyzh_Recover_PasswordActivity.class);
        type(rec, "user_name", "nobody");
        click(rec, "btn_go");
        assertEquals("用户不存在", toast());
        assertEquals(View.GONE, view(rec, "rl_phone").getVisibility());
        type(rec, "user_name", "player1");
        click(rec, "btn_go");
        type(rec, "phoneNumber", "13900139000");
        click(rec, "re_phone_code");
        String code = server.lastCode("13900139000");
        type(rec, "phone_code", code + "9");
        click(rec, "btn_go");
        assertEquals("验证码错误", toast());
        assertEquals(View.GONE, view(rec, "rl_password").getVisibility());
        // The code sent to player1's phone is refused when paired with player2's phone, so a code
        // only works with the number it was sent to.
        type(rec, "phoneNumber", "13700137000");
        type(rec, "phone_code", code);
        click(rec, "btn_go");
        assertEquals("验证码错误", toast());
        assertEquals(View.GONE, view(rec, "rl_password").getVisibility());
    }

    private Bjkyzh_LoginActivity loginScreen() {
        plugin.login(game);
        return next(Bjkyzh_LoginActivity.class);
    }

    private void assertLoggedInAfter(Activity reg, String user) {
        assertTrue(reg.isFinishing());
        // Peek rather than consume, so that next below can still take this intent; the mask checks
        // CLEAR_TOP whatever other flags are set.
        Intent toLogin = app().peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        next(Bjkyzh_LoginActivity.class);
        // The login screen logs the new account in asynchronously, so await runs before the
        // sub-account screen is taken.
        await();
        assertEquals(user, next(Bjkyzh_SmallAccountNumber.class).getIntent().getStringExtra("username"));
    }

    private ListView dropdown(Bjkyzh_LoginActivity screen) {
        // The popup is opened by clicking the arrow view, and its list is looked up inside the
        // latest popup window's content view.
        view(screen, "dia_login_popwindow").performClick();
        return app().getLatestPopupWindow().getContentView().findViewById(id(screen, "pop_listview"));
    }

    private static void assertFields(Activity screen, String user, String password) {
        assertEquals(user, ((TextView) view(screen, "dia_login_user_edit")).getText().toString());
        assertEquals(password, ((TextView) view(screen, "dia_login_psd_edit")).getText().toString());
    }

    private static List<AccountNumber> saved() {
        // Each call opens a fresh DAO and reads the table as the app wrote it; queryDataList
        // returns null rather than an empty list when no rows remain.
        AccountDBDao dao = new AccountDBDao(RuntimeEnvironment.getApplication());
        dao.openDataBase();
        return dao.queryDataList();
    }

    private static int id(Activity activity, String name) {
        // Resources.getIdentifier returns 0 for an unknown name, so a misspelled id leads to a
        // null view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void closingTheLoginScreenErasesTheLoginKeysAndKeepsTheGamesOwn() {
        server.addAccount("player1", "secret12", null);
        login("player1", "secret12");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // PREF_KEY is written next to an unrelated game key, game_volume set to "7", to show that
        // closing removes only the SDK's keys.
        prefs.edit().putString(AgreementConfig.PREF_KEY, "1").putString("game_volume", "7").commit();
        Bjkyzh_LoginActivity screen = loginScreen();
        click(screen, "rl_close");
        assertTrue(screen.isFinishing());
        // Every SDK key, including the saved account and password, must be gone after the close
        // button.
        for (String key : new String[]{AgreementConfig.PREF_KEY, AgreementConfig.KEY_USER_ID, AgreementConfig.KEY_SESSION_ID,
                AgreementConfig.KEY_TOKEN, AgreementConfig.KEY_ACCOUNT, AgreementConfig.KEY_PASSWORD}) {
            assertFalse(key, prefs.contains(key));
        }
        assertEquals("7", prefs.getString("game_volume", ""));
    }
}
