/*
 * Runs a password recovery flow on one screen with three forms and four step indicators. The user
 * enters a user name, proves control of the phone bound to it with an SMS code, and then sets a
 * new password. The int field step decides what the single button does. Server replies arrive in
 * callbacks and move the screen forward through the handler, whose three cases swap the visible
 * form, recolour the indicators and raise step. The user-name check stores the bound phone, which
 * later gates sending a code. The phone and code collected in the second form are reused in the
 * final reset request.
 */
package com.tellerel.sdk.activites;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.callback.Bjkyzh_RecoverPasswordCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;
import com.tellerel.sdk.verify.VerifyCodeSender;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public class Bjkyzh_Recover_PasswordActivity extends Bjkyzh_BaseActivity {
    /**
     * Set to this in onCreate and used for resource lookups and toasts, including from inside
     * network callbacks.
     */
    private Context context;
    // phone number bound to the entered user name
    String boundPhone;

    /**
     * Filled from the code box in the second form and read again in showCompleteStep; it is sent
     * along with the reset request.
     */
    String verifyCode;

    RelativeLayout userNameLayout;
    EditText userNameEdit;
    private String userName;
    /**
     * Written by checkUserName before its request and again in the response callback.
     */
    private boolean userNameEnable = false;
    EditText phoneNumberEdit;
    EditText phoneCodeEdit;
    RelativeLayout passwordLayout;

    Button re_phone_code;
    ImageView stepIcon1;
    ImageView stepIcon2;
    ImageView stepIcon3;
    ImageView stepIcon4;
    TextView stepText1;
    TextView stepText2;
    TextView stepText3;
    TextView stepText4;
    RelativeLayout rl_title_back;

    Button btn_go;
    /**
     * 1 is the user name form, 2 the phone and code form, 3 the new password form; only
     * showPhoneStep and showPasswordStep raise it, and the button's switch dispatches on it.
     */
    int step = 1;
    TextView title_text;
    ImageView title_back_icon;
    /**
     * Created in onCreate for 60,000 ms with 1,000 ms ticks, and started only when the server
     * accepts a send-code request.
     */
    CodeCountDownTimer codeCountDownTimer;



    /**
     * Drives the cooldown of the resend button so a new code cannot be requested until the
     * countdown ends.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and grey background and makes the button clickable again once the
            // countdown has run out.
            re_phone_code.setText("重新获取验证码");
            re_phone_code.setClickable(true);
            re_phone_code.setBackgroundColor(Color.parseColor("#e1e1e1"));
        }

        @Override
        public void onTick(long l) {
            // l is the remaining time in milliseconds, and integer division truncates it, so
            // 59,400 ms shows as 59; the button stays unclickable on every tick.
            re_phone_code.setBackgroundColor(Color.parseColor("#B6B6D8"));
            re_phone_code.setClickable(false);
            re_phone_code.setText("(" + l / 1000 + ") 秒后可重新发送");
        }
    }


    /**
     * Maps message what values 1, 2 and 3 to the three stage transitions and ignores any other
     * value; it is created during field initialisation on the main thread, so messages posted from
     * network callbacks are handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showPhoneStep();
                    break;
                case 2:
                    showPasswordStep();
                    break;
                case 3:
                    showCompleteStep();
                    break;
            }
        }

        // reads the entered code and passwords and highlights the last step
        private void showCompleteStep() {
            // Assigns the fields that the step 3 click handler compares right after this runs, so
            // this must happen before that comparison.
            verifyCode = phoneCodeEdit.getText().toString().trim();
            newPassword = new_password.getText().toString().trim();
            confirmPassword = re_new_password.getText().toString().trim();
            stepIcon3.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd6"));
            stepText3.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
            stepIcon4.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd7"));
            stepText4.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
        }

        // Marks indicator 2 as done and 3 as current, replaces the phone form with the password
        // form, relabels the button as confirm, and sets step to 3.
        private void showPasswordStep() {
            stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd4"));
            stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
            stepIcon3.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd5"));
            stepText3.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
            phoneLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            btn_go.setText("确认");
            step = 3;
        }

        // Marks indicator 1 as done and 2 as current, hides the user name form, shows the phone
        // form, and sets step to 2.
        private void showPhoneStep() {
            stepIcon1.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd2"));
            stepText1.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
            stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd3"));
            stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
            userNameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            step = 2;
        }
    };
    /**
     * Hidden by showPasswordStep once the code has been verified.
     */
    RelativeLayout phoneLayout;
    EditText new_password;
    EditText re_new_password;
    /**
     * Filled when a code is requested and again when the second form is submitted; it is the phone
     * sent with the reset request.
     */
    String phone;
    /**
     * newPassword and confirmPassword are assigned only in showCompleteStep.
     */
    String newPassword;
    String confirmPassword;


    /**
     * POSTs the phone to the send-code endpoint. Code "1" starts the cooldown; "0", "2" and "3"
     * toast the text under the "success" key; any other code gives no feedback. A network failure
     * shows a connection error toast.
     */
    private void sendMessage(String phoneNum) {


        OkHttpUtils.post().url(AgreementConfig.SEND_CODE_URL)
                .addParams("phone", phoneNum)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Map<String, Object> map = JsonUtil.parseJsonObject(response);
                        String code = (String) map.get("code");


                        if ("1".equals(code)) {
                            codeCountDownTimer.start();


                        } else if ("0".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        } else if ("2".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        } else if ("3".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        }

                    }
                });
    }

    /**
     * POSTs phone, new password and verification code. Code "1" toasts the server text and closes
     * the screen; "0" to "4" only toast it, leaving the user on the password form to retry; any
     * other code is silent.
     */
    private void rePassword(String phoneNum, String password, String verifyCode) {


        OkHttpUtils.post().url("https://api.games.example/?ct=repwd")
                .addParams("phone", phoneNum)
                .addParams("passwd", password)
                .addParams("code", verifyCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Map<String, Object> map = JsonUtil.parseJsonObject(response);
                        String code = (String) map.get("code");
                        if ("1".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                            finish();
                        } else if ("0".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        } else if ("2".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        } else if ("3".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        } else if ("4".equals(code)) {
                            String s = (String) map.get("success");
                            ToastUtil.showShort(context, s);
                        }

                    }
                });
    }

    // the request runs asynchronously: a valid user name moves on to the phone step when the answer comes,
    // so until then this returns false
    private boolean checkUserName(String userName) {
        // Cleared before sending so the method's own return value starts from false for this
        // request.
        userNameEnable = false;

        OkHttpUtils.get().url(AgreementConfig.CHECK_USER_URL)
                .addParams("user_name", userName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String ret, int id) {

                        Map<String, Object> map = JsonUtil.parseJsonObject(ret);
                        String code = (String) map.get("code");
                        if ("1".equals(code)) {
                            // On code "1" the "message" field carries the phone bound to the
                            // account, which the resend button later compares against the typed
                            // phone.
                            boundPhone = (String) map.get("message");
                            userNameEnable = true;
                            // Posts message 1, so showPhoneStep runs on the handler's thread once
                            // this response arrives.
                            handler.sendEmptyMessage(1);
                        } else {
                            String s1 = (String) map.get("message");
                            ToastUtil.showShort(context, s1);
                            userNameEnable = false;
                        }


                    }
                });
        return userNameEnable;
    }
    /**
     * Views are found through names resolved by CPResourceUtil at runtime, so this must run after
     * setContentView has inflated the layout.
     */
    private void initViews() {
        title_back_icon = findViewById(CPResourceUtil.getId(context,"title_back"));
        stepIcon1 = findViewById(CPResourceUtil.getId(context, "iv_01"));
        stepIcon2 = findViewById(CPResourceUtil.getId(context, "iv_02"));
        stepIcon3 = findViewById(CPResourceUtil.getId(context, "iv_03"));
        stepIcon4 = findViewById(CPResourceUtil.getId(context, "iv_04"));
        stepText1 = findViewById(CPResourceUtil.getId(context, "textView1"));
        stepText2 = findViewById(CPResourceUtil.getId(context, "textView2"));
        stepText3 = findViewById(CPResourceUtil.getId(context, "textView3"));
        stepText4 = findViewById(CPResourceUtil.getId(context, "textView4"));
        userNameLayout = findViewById(CPResourceUtil.getId(context, "rl_user_name"));
        phoneLayout = findViewById(CPResourceUtil.getId(context, "rl_phone"));
        passwordLayout = findViewById(CPResourceUtil.getId(context, "rl_password"));
        new_password = findViewById(CPResourceUtil.getId(context, "new_password"));
        re_new_password = findViewById(CPResourceUtil.getId(context, "re_new_password"));
        title_text = findViewById(CPResourceUtil.getId(context,"title_text"));
        rl_title_back = findViewById(CPResourceUtil.getId(context,"rl_title_back"));
        rl_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text.setText("忘记密码");

        userNameEdit = (EditText) findViewById(CPResourceUtil.getId(context, "user_name"));
        phoneNumberEdit = (EditText) findViewById(CPResourceUtil.getId(context, "phoneNumber"));
        re_phone_code = (Button) findViewById(CPResourceUtil.getId(context, "re_phone_code"));
        phoneCodeEdit = (EditText) findViewById(CPResourceUtil.getId(context, "phone_code"));
        btn_go = (Button) findViewById(CPResourceUtil.getId(context, "btn_go"));
        // Comes after the edit fields above are looked up, since it attaches helpers to each of
        // them.
        initInputWatchers();
        title_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dispatches on the current stage; each case either returns early with a toast or
                // advances through the handler.
                switch (step) {
                    case 1:
                        userName = userNameEdit.getText().toString().trim();
                        // An empty user name returns without any message.
                        if (TextUtils.isEmpty(userName)) {
                            return;
                        } else if (!checkUserName(userName)) {
                            return;
                        }
                        Message msg1 = new Message();
                        msg1.what = 1;
                        // handleMessage is called directly, so the transition runs at once on this
                        // thread rather than being queued.
                        handler.handleMessage(msg1);
                        break;
                    case 2:
                        phone = phoneNumberEdit.getText().toString().trim();
                        verifyCode = phoneCodeEdit.getText().toString().trim();

                        // The phone is checked first and the code second; only the first empty
                        // field is reported.
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.showShort(context, "手机号不能为空");
                            return;
                        } else if (TextUtils.isEmpty(verifyCode)) {
                            ToastUtil.showShort(context, "验证码不能为空！");
                            return;
                        }
                        // the server checks the code against the phone; a right code moves on to the password step
                        VerifyCodeSender.checkCode(phone, verifyCode, new Bjkyzh_RecoverPasswordCallBack() {
                            @Override
                            public void RecoverPasswordCodeError(String message) {
                                ToastUtil.showShort(context, message);
                            }

                            @Override
                            public void RecoverPasswordCodeSuccess(String message) {
                                Message msg2 = new Message();
                                msg2.what = 2;
                                // Called directly from the verification callback, so the password
                                // form appears as soon as the server confirms the code.
                                handler.handleMessage(msg2);
                            }
                        });
                        break;
                    case 3:

                        // The handler call runs showCompleteStep, which reads the two password
                        // boxes into newPassword and confirmPassword before the comparison below
                        // uses them.
                        Message msg4 = new Message();
                        msg4.what = 3;
                        handler.handleMessage(msg4);
                        // A mismatch is reported before the format check, so two different but
                        // valid passwords still give the mismatch toast.
                        if (!newPassword.equals(confirmPassword)) {
                            ToastUtil.showShort(context, "两次密码不一致！");
                        } else if (UtilBox.isPassword(newPassword)) {
                            rePassword(phone, newPassword, verifyCode);
                        } else {
                            // Reached when both entries match but UtilBox.isPassword rejects them;
                            // the toast asks for 6 to 15 characters.
                            ToastUtil.showShort(context, "请输入6-15位密码");
                        }
                        break;

                }
            }
        });
        // Sends a code only after three checks in order: the phone is not empty,
        // UtilBox.isMobileNO accepts it, and it equals the phone returned by the user-name check.
        re_phone_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(context, "手机号不能为空！");
                    return;
                } else if (!UtilBox.isMobileNO(phone)) {
                    ToastUtil.showShort(context, "手机号格式错误！");
                    return;
                }else if (!boundPhone.equals(phone)){
                    ToastUtil.showShort(context,"绑定手机号码错误！");
                    return;
                }
                sendMessage(phone);
            }
        });

    }

    /**
     * Applies the same two UtilBox helpers to each of the five edit fields: the no-space input
     * rule and the string watcher.
     */
    private void initInputWatchers() {
        UtilBox.setEditTextInhibitInputSpace(userNameEdit);
        UtilBox.StringWatcher(userNameEdit);
        UtilBox.setEditTextInhibitInputSpace(phoneNumberEdit);
        UtilBox.StringWatcher(phoneNumberEdit);
        UtilBox.setEditTextInhibitInputSpace(phoneCodeEdit);
        UtilBox.StringWatcher(phoneCodeEdit);
        UtilBox.setEditTextInhibitInputSpace(new_password);
        UtilBox.StringWatcher(new_password);
        UtilBox.setEditTextInhibitInputSpace(re_new_password);
        UtilBox.StringWatcher(re_new_password);
    }

    /**
     * context is assigned before initViews because every view lookup and listener uses it; the
     * timer is built before any code request can start it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_recover_password"));
        codeCountDownTimer = new CodeCountDownTimer(60000, 1000);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so pending ticks do not keep updating the button after the
        // activity is destroyed.
        codeCountDownTimer.cancel();
    }
}
