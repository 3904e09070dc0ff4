/*
 * Tests the password, phone-binding and phone-unbinding screens against the server. Each test
 * first logs player1 in through the real login flow, then builds the screen with the session id
 * that login saved in default shared preferences. SMS codes are never guessed: lastCode reads the
 * one the server stored for a phone, and a wrong code is chosen so it is sure to differ. Each test
 * checks both the toast shown and the account the server holds, so every rejected step must leave
 * the server's copy unchanged.
 */
package com.tellerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.tellerel.sdk.activites.Bjkyzh_BindPhoneActivity;
import com.tellerel.sdk.activites.Bjkyzh_ChangePassWordActivity;
import com.tellerel.sdk.activites.Bjkyzh_UnBindPhoneActivity;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.Code;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SecurityTest extends SdkTestBase {
    /**
     * Both numbers pass the server's 1[3-9] plus nine digits rule. NEW_PHONE belongs to no
     * account, so moving to it is not refused as already bound.
     */
    private static final String PHONE = "13800000001", NEW_PHONE = "13900000002";

    @Test
    public void changePasswordWithTheCaptcha() {
        server.addAccount("player1", "secret12", PHONE);
        Bjkyzh_ChangePassWordActivity screen = open(Bjkyzh_ChangePassWordActivity.class);
        // The expected captcha is read straight from the Code singleton, so the right value is
        // typed without parsing the screen.
        changePassword(screen, "secret12", "newpass99", "newpass99", Code.getInstance().getCode());
        assertEquals("newpass99", server.account("player1").passwd);
        assertEquals("修改成功", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordRejectsBadInput() {
        server.addAccount("player1", "secret12", PHONE);
        Bjkyzh_ChangePassWordActivity screen = open(Bjkyzh_ChangePassWordActivity.class);
        String code = Code.getInstance().getCode();
        // The first two messages are not the server's wording, so the screen itself is expected to
        // catch a mismatched repeat and a five-letter password, which is outside 6 to 15.
        changePassword(screen, "secret12", "newpass99", "newpass98", code);
        assertEquals("两次密码输入不一致！", toast());
        changePassword(screen, "secret12", "abcde", "abcde", code);
        assertEquals("请输入6-15位密码", toast());
        // A wrong old password is refused by the server's change_passwd with its own message. The
        // unchanged captcha is reused because none of these cases is a wrong captcha.
        changePassword(screen, "wrongpw1", "newpass99", "newpass99", code);
        assertEquals("原密码不正确", toast());
        assertEquals("secret12", server.account("player1").passwd);
        assertFalse(screen.isFinishing());
        // A wrong captcha must draw a new one. The new value must not be toasted, the field must
        // be cleared, and the password must stay as it was.
        changePassword(screen, "secret12", "newpass99", "newpass99", "0000");
        assertNotEquals(code, Code.getInstance().getCode());
        assertFalse(ShadowToast.showedToast(Code.getInstance().getCode()));
        assertEquals("", text(screen, "new_password_code"));
        assertEquals("secret12", server.account("player1").passwd);
        // showedToast searches every toast shown, not just the latest.
        assertTrue(ShadowToast.showedToast("验证码输入错误！"));
    }

    @Test
    public void bindPhoneAfterThePassword() {
        server.addAccount("player1", "secret12", null);
        // The "type" extra "0" is what the user centre sends for a first binding. The unbind flow
        // sends "1".
        Bjkyzh_BindPhoneActivity screen = open(Bjkyzh_BindPhoneActivity.class, "type", "0");
        type(screen, "password", "wrongpw1");
        // The server's check_passwd answers with this message for a wrong password, and the phone
        // section must stay hidden.
        click(screen, "btn_next");
        assertEquals("密码不正确", toast());
        assertEquals(View.GONE, view(screen, "rl_phone").getVisibility());
        bindPhone(screen, "secret12", PHONE);
        assertEquals(PHONE, server.account("player1").phone);
        assertEquals(View.VISIBLE, view(screen, "rl_yzcg").getVisibility());
    }

    @Test
    public void bindPhoneRejectsBadPhoneAndCode() {
        server.addAccount("player1", "secret12", null);
        Bjkyzh_BindPhoneActivity screen = open(Bjkyzh_BindPhoneActivity.class, "type", "0");
        type(screen, "password", "secret12");
        click(screen, "btn_next");
        // At seven digits the number fails the format check. The screen is expected to catch it,
        // since the toast differs from the server's wording.
        type(screen, "phoneNumber", "1380000");
        type(screen, "phone_code", "123456");
        click(screen, "btn_wc");
        assertEquals("手机号格式错误！", toast());
        type(screen, "phoneNumber", PHONE);
        click(screen, "re_phone_code");
        // Picks a six-digit code sure to differ from the one just sent: 111111 if the server sent
        // 000000, otherwise 000000.
        type(screen, "phone_code", server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        click(screen, "btn_wc");
        assertEquals("验证码错误", toast());
        type(screen, "phoneNumber", NEW_PHONE);
        // The server keeps each code under the phone it was sent to, so PHONE's code cannot bind
        // NEW_PHONE, which never got one.
        type(screen, "phone_code", server.lastCode(PHONE));
        click(screen, "btn_wc");
        assertEquals("验证码错误", toast());
        assertNull(server.account("player1").phone);
    }

    @Test
    public void unbindPhoneLeadsToChangePhone() {
        server.addAccount("player1", "secret12", PHONE);
        Bjkyzh_UnBindPhoneActivity screen = open(Bjkyzh_UnBindPhoneActivity.class, "phone", PHONE);
        // The first tap must show rl_password and btn_jcbd1. It must also have made the server
        // send PHONE a code, since lastCode(PHONE) is dereferenced below.
        click(screen, "btn_jcbd");
        assertEquals(View.VISIBLE, view(screen, "rl_password").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "btn_jcbd1").getVisibility());
        type(screen, "password", server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        click(screen, "btn_jcbd1");
        assertEquals("验证码错误", toast());
        // Peeking leaves the queue intact. Nothing may open after a wrong code.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        type(screen, "password", server.lastCode(PHONE));
        click(screen, "btn_jcbd1");
        Bjkyzh_BindPhoneActivity change = next(Bjkyzh_BindPhoneActivity.class);
        Intent intent = change.getIntent();
        // In change mode, type is "1", and the extras carry the old phone, its code and the
        // session. The server's change_phone refuses a change unless the old phone and that
        // phone's code match.
        assertEquals("1", intent.getStringExtra("type"));
        assertEquals(server.lastCode(PHONE), intent.getStringExtra("code"));
        assertEquals(PHONE, intent.getStringExtra("phone"));
        assertEquals(sessionId(), intent.getStringExtra("sessionid"));
        bindPhone(change, "secret12", NEW_PHONE);
        assertEquals(NEW_PHONE, server.account("player1").phone);
        assertEquals(View.VISIBLE, view(change, "rl_yzcg").getVisibility());
    }

    /** Logs player1 in and builds the screen as the user centre starts it. */
    private <T extends Activity> T open(Class<T> type, String... extras) {
        // Login, sub-account entry and the following queue drain must all come first. Without the
        // drain, next() and peekNextStartedActivity in the tests would see screens the login
        // opened.
        enter(login("player1", "secret12"));
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the login opened
        }
        Intent intent = new Intent(app, type).putExtra("sessionid", sessionId());
        // Extras come as name and value pairs, e.g. "type", "0". An odd count runs past the array
        // end.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String sessionId() {
        // This is the id the server issued at login, which its session-checked requests look up.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(AgreementConfig.KEY_SESSION_ID, "");
    }

    private static String text(Activity activity, String id) {
        return ((android.widget.TextView) view(activity, id)).getText().toString();
    }

    private void changePassword(Activity screen, String old, String password, String again, String code) {
        // All four fields are typed on every call, so nothing from an earlier attempt lingers.
        type(screen, "user_name", old);
        type(screen, "new_password", password);
        type(screen, "re_new_password", again);
        type(screen, "new_password_code", code);
        click(screen, "btn_qr");
    }

    private void bindPhone(Activity screen, String password, String phone) {
        // The password step must reveal rl_phone. Then a code is requested for the phone, and the
        // code the server stored for it is typed.
        type(screen, "password", password);
        click(screen, "btn_next");
        assertEquals(View.VISIBLE, view(screen, "rl_phone").getVisibility());
        type(screen, "phoneNumber", phone);
        click(screen, "re_phone_code");
        type(screen, "phone_code", server.lastCode(phone));
        click(screen, "btn_wc");
    }
}
