/*
 * Shows a form for changing the account password: the original password, the new password typed
 * twice, and a captcha image from the Code singleton. The session id comes in through the
 * launching intent. On confirm, the click handler checks the fields in a fixed order and stops at
 * the first failure with a toast. Only when every check passes does it call ChangePasswordApi,
 * whose callback either toasts the error and keeps the form open, or toasts success and closes the
 * screen. A wrong captcha posts a message to captchaHandler, which swaps in a new image and clears
 * the typed code.
 */
package com.tellerel.sdk.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.verify.ChangePasswordApi;
import com.tellerel.sdk.callback.Bjkyzh_ChangePassWordCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.Code;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;

public class Bjkyzh_ChangePassWordActivity extends Bjkyzh_BaseActivity {

    /**
     * Holds this activity so the anonymous listeners below can pass it as the Context for resource
     * lookups, toasts and the API call.
     */
    private Activity activity;

    private ImageView backButton;
    private TextView titleText;

    private EditText userNameInput;
    private CheckBox userNameCheck;

    private EditText newPasswordInput;
    private CheckBox newPasswordCheck;

    private EditText rePasswordInput;
    private CheckBox rePasswordCheck;

    private EditText codeInput;
    private ImageView captchaImage;

    private Button confirmButton;
    private RelativeLayout titleBackLayout;

    /**
     * Set to the Code singleton's current code whenever an image is drawn, then overwritten with
     * the user's typed text on each confirm click. The confirm check compares that text with
     * Code.getInstance().getCode(), not with this field's earlier value.
     */
    private String captchaCode;
    /**
     * Stays null when the launching intent carries no "sessionid" extra, and is passed to
     * ChangePasswordApi as it is.
     */
    private String sessionId;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread, and its view updates run there. Only what == 1 does work: it
     * draws a fresh captcha, clears the code field so the user must retype, and stores the new
     * code.
     */
    Handler captchaHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // The code is read after createBitmap, the same order used at every captcha
                    // refresh in this class.
                    captchaImage.setImageBitmap(Code.getInstance().createBitmap());
                    codeInput.setText("");
                    captchaCode = Code.getInstance().getCode();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Layout and view ids are looked up from string names through CPResourceUtil rather than
        // from compile-time R constants.
        setContentView(CPResourceUtil.getLayoutId(activity, "bjkyzh_act_changepassword"));
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the key is missing.
            sessionId = intent.getStringExtra("sessionid");
        }
        // Must follow setContentView, because every findViewById in initViews needs the inflated
        // layout.
        initViews();

    }

    /**
     * 初始化数据
     */
    private void initViews() {
        backButton = findViewById(CPResourceUtil.getId(activity, "title_back"));
        titleText = findViewById(CPResourceUtil.getId(activity, "title_text"));

        userNameInput = findViewById(CPResourceUtil.getId(activity, "user_name"));
        userNameCheck = findViewById(CPResourceUtil.getId(activity, "user_name_check"));

        newPasswordInput = findViewById(CPResourceUtil.getId(activity, "new_password"));
        newPasswordCheck = findViewById(CPResourceUtil.getId(activity, "new_password_checked"));

        rePasswordInput = findViewById(CPResourceUtil.getId(activity, "re_new_password"));
        rePasswordCheck = findViewById(CPResourceUtil.getId(activity, "re_new_password_check"));

        codeInput = findViewById(CPResourceUtil.getId(activity, "new_password_code"));
        captchaImage = findViewById(CPResourceUtil.getId(activity, "sj_yzm"));

        confirmButton = findViewById(CPResourceUtil.getId(activity, "btn_qr"));
        titleBackLayout = findViewById(CPResourceUtil.getId(activity, "rl_title_back"));
        // Both the title bar area and the back icon close the screen without sending anything.
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        captchaImage.setImageBitmap(Code.getInstance().createBitmap());
        // Only this initial value is lower-cased; the refresh paths store getCode() unchanged.
        captchaCode = Code.getInstance().getCode().toLowerCase();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("修改密码");

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image redraws the captcha but, unlike captchaHandler, keeps whatever
                // the user already typed in the code field.
                captchaImage.setImageBitmap(Code.getInstance().createBitmap());
                captchaCode = Code.getInstance().getCode();
            }
        });
        // 勾选时去掉文本类型，使密码明文显示
        userNameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked drops the TYPE_CLASS_TEXT bit and keeps only the password variation
                // flag. Unchecked restores the text class together with the password variation,
                // which is the masked state.
                if (isChecked) {
                    userNameInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    userNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Same toggle as above for the new-password field; the repeat field below follows the same
        // pattern.
        newPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        rePasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rePasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Each of the four inputs gets the same two UtilBox helpers; the trim() calls at confirm
        // time still run on their text.
        UtilBox.setEditTextInhibitInputSpace(userNameInput);
        UtilBox.StringWatcher(userNameInput);
        UtilBox.setEditTextInhibitInputSpace(newPasswordInput);
        UtilBox.StringWatcher(newPasswordInput);
        UtilBox.setEditTextInhibitInputSpace(rePasswordInput);
        UtilBox.StringWatcher(rePasswordInput);
        UtilBox.setEditTextInhibitInputSpace(codeInput);
        UtilBox.StringWatcher(codeInput);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text from userNameInput is used as the original password, as the empty-check
                // message and the API argument show.
                final String orginalPassword = userNameInput.getText().toString().trim();
                final String newPassword = newPasswordInput.getText().toString().trim();
                final String rePassword = rePasswordInput.getText().toString().trim();
                // Reuses captchaCode for the typed text; after this point nothing reads the stored
                // generated code.
                captchaCode = codeInput.getText().toString().trim();
                // Checks run in this order and stop at the first failure: original empty, new
                // empty, repeat empty, the two differ, isPassword fails, captcha wrong. For
                // example, "abc123" and "abc124" stop at the mismatch toast, and the captcha is
                // not refreshed.
                if (TextUtils.isEmpty(orginalPassword)) {
                    ToastUtil.showShort(activity, "原密码不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.showShort(activity, "新密码不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(rePassword)) {
                    ToastUtil.showShort(activity, "请再次输入新密码！");
                    return;
                }
                // Equality is checked before the format rule, so a mismatch gets its own message
                // even when both strings also break the format.
                if (!rePassword.equals(newPassword)) {
                    ToastUtil.showShort(activity, "两次密码输入不一致！");
                    return;
                }
                // A false result returns here without any toast from this method.
                if (!UtilBox.isPassword(activity, newPassword))
                    return;
                if (!UtilBox.isPassword(activity, rePassword))
                    return;
                // This is a case-sensitive String.equals against the singleton's current code, so
                // typed text that differs only in letter case fails.
                if (!captchaCode.equals(Code.getInstance().getCode())) {
                    ToastUtil.showShort(activity, "验证码输入错误！");
                    // A failed captcha posts what = 1, so captchaHandler draws a new image and
                    // clears the field; the same code cannot be retried.
                    Message message = new Message();
                    message.what = 1;
                    captchaHandler.sendMessage(message);
                    return;
                } else {
                    // Both the new password and its repeat are sent. An error keeps the form and
                    // the current captcha as they are; only success closes the screen.
                    ChangePasswordApi.changePassword(activity, sessionId, orginalPassword, newPassword, rePassword, new Bjkyzh_ChangePassWordCallBack() {
                        @Override
                        public void ChangeError(String msg) {
                            ToastUtil.showShort(activity, msg);
                        }

                        @Override
                        public void ChangeSuccess(String msg) {
                            ToastUtil.showShort(activity, msg);
                            finish();
                        }
                    });
                }

            }
        });


    }
}
