/*
 * Registers an account whose name is the phone number. The player requests an SMS code, enters it
 * with a password, and the form goes through Bjkyzh_UserRegisterActivity.register with the phone
 * register URL and the "phone" field key. A 60-second countdown starts only after the code request
 * succeeds. While it runs, the get-code button is unclickable and shows the seconds left;
 * onDestroy cancels it.
 */
package com.tellerel.sdk.activites.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.activites.Bjkyzh_XyActivity;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.callback.Bjkyzh_RecoverPasswordCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;
import com.tellerel.sdk.verify.VerifyCodeSender;

/**
 * 手机号注册（账号即手机号）
 */
public class Bjkyzh_PhoneRegisterActivity extends Bjkyzh_BaseActivity {
    /**
     * Set to this in onCreate so the anonymous listeners and callbacks can pass the activity as a
     * Context.
     */
    Bjkyzh_PhoneRegisterActivity activity;
    EditText phoneInput;
    EditText codeInput;
    EditText passwordInput;
    Button getCodeButton;
    Button registerButton;
    /**
     * Created in initViews, so onDestroy's cancel relies on initViews having run.
     */
    CountdownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout must be in place before initViews looks its views up by name through
        // CPResourceUtil.
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_phone_register"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish stop touching the button of a destroyed
        // screen.
        countDownTimer.cancel();
    }

    private void initViews() {
        RelativeLayout titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_title_back"));
        ImageView titleBack = (ImageView) findViewById(CPResourceUtil.getId(activity, "title_back"));
        TextView titleText = (TextView) findViewById(CPResourceUtil.getId(activity, "title_text"));
        phoneInput = (EditText) findViewById(CPResourceUtil.getId(activity, "et_phone"));
        codeInput = (EditText) findViewById(CPResourceUtil.getId(activity, "et_code"));
        passwordInput = (EditText) findViewById(CPResourceUtil.getId(activity, "et_password"));
        getCodeButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_get_code"));
        registerButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_register"));
        TextView agreementText = (TextView) findViewById(CPResourceUtil.getId(activity, "tv_agreement"));

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        titleBackLayout.setOnClickListener(back);
        titleBack.setOnClickListener(back);
        titleText.setText("手机注册");
        // 60000 ms total in 1000 ms steps, so the button label counts down one second per tick
        // until onFinish.
        countDownTimer = new CountdownTimer(60000, 1000);

        // Each of the three fields gets the same setup from UtilBox: spaces blocked and a text
        // watcher attached.
        for (EditText editText : new EditText[]{phoneInput, codeInput, passwordInput}) {
            UtilBox.setEditTextInhibitInputSpace(editText);
            UtilBox.StringWatcher(editText);
        }

        // 获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                // An empty phone is reported before the format check, each with its own toast, and
                // no code request is sent for either.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(activity, "手机号不能为空");
                    return;
                }
                if (!UtilBox.isMobileNO(phone)) {
                    ToastUtil.showShort(activity, "手机号格式不正确！");
                    return;
                }
                // The countdown starts only on success, so after a failed request the button stays
                // usable and the server's message is toasted.
                VerifyCodeSender.sendCode(activity, phone, new Bjkyzh_RecoverPasswordCallBack() {
                    @Override
                    public void RecoverPasswordCodeSuccess(String message) {
                        countDownTimer.start();
                    }

                    @Override
                    public void RecoverPasswordCodeError(String message) {
                        ToastUtil.showShort(activity, message);
                    }
                });
            }
        });

        // 注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Checks run in this order: empty phone, empty code, empty password, phone format,
                // password rule. The first failure toasts and stops. The code itself is not
                // checked here; it goes with the request.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(activity, "手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(activity, "验证码不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(activity, "密码不能为空！");
                    return;
                }
                if (!UtilBox.isMobileNO(phone)) {
                    ToastUtil.showShort(activity, "手机号格式不正确！");
                    return;
                }
                if (!UtilBox.isPassword(password)) {
                    ToastUtil.showShort(activity, "请输入6-15位密码");
                    return;
                }
                Bjkyzh_UserRegisterActivity.register(activity, AgreementConfig.PHONE_REGISTER_URL, "phone", phone, password, code);
            }
        });

        // 用户协议
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Bjkyzh_XyActivity.class));
            }
        });
    }

    /**
     * Inner class so it can reach the enclosing activity's getCodeButton.
     */
    class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Repeated on every tick, keeping the button unclickable through the whole countdown.
            getCodeButton.setClickable(false);
            // Seconds are truncated: with 45300 ms left, 45300 / 1000 = 45 and the label reads
            // 重新获取(45).
            getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability, so a new code can be requested.
            getCodeButton.setText("获取验证码");
            getCodeButton.setClickable(true);
        }
    }
}
