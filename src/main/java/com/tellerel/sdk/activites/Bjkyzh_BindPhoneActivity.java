/*
 * Runs a three-step flow on one screen: the password is checked with the server, then a phone
 * number and SMS code are entered, then a success panel appears. onCreate reads the session id,
 * current phone, a code and a type from the Intent, then initViews looks up the views by resource
 * name and wires the clicks. Each request posts form fields through OkHttpUtils, parses the JSON
 * reply and branches on its "code" string. Progress is shown by swapping step icons and text
 * colours. The type decides whether Finish calls changePhone or bindPhone, and a 60-second
 * countdown locks the get-code button after a code is sent.
 */
package com.tellerel.sdk.activites;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public class Bjkyzh_BindPhoneActivity extends Bjkyzh_BaseActivity {
    /**
     * Read from the "type" extra; "1" makes Finish call changePhone with the stored old phone and
     * code, and any other value calls bindPhone.
     */
    private String type;
    private ImageView titleBack;
    private TextView titleText;
    private ImageView stepIcon1;
    private TextView stepText1;
    private ImageView stepIcon2;
    private TextView stepText2;
    private ImageView stepIcon3;
    private TextView stepText3;
    private RelativeLayout passwordLayout;
    private EditText passwordInput;
    private Button nextButton;
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private Button getCodeButton;
    private EditText codeInput;
    private Button prevButton;
    private Button finishButton;
    private RelativeLayout successLayout;
    private Button closeButton;
    private RelativeLayout titleBackLayout;

    /**
     * Created in initViews, started only after the server confirms an SMS was sent, and cancelled
     * in onDestroy.
     */
    CountdownTimer countDownTimer;

    /**
     * Set to this at the start of onCreate, before any resource or view lookup uses it.
     */
    Bjkyzh_BindPhoneActivity context;

    /**
     * Called from initViews after the three fields have been found, so none of the array entries
     * is null here.
     */
    private void initInputFilters() {
        EditText[] editTextList = new EditText[]{phoneInput, passwordInput, codeInput};
        for (EditText editText : editTextList) {
            UtilBox.setEditTextInhibitInputSpace(editText);
        }
        UtilBox.StringWatcher(phoneInput);
        UtilBox.StringWatcher(passwordInput);
        UtilBox.StringWatcher(codeInput);
    }

    /**
     * Posts sessionid and passwd to the check URL. Code "1" hides the password panel, marks step
     * one done and step two active, and shows the phone panel. Code "0" shows an
     * incorrect-password toast, and any other code leaves the screen unchanged.
     */
    private void verifyPassword(String sessionid, String passwd) {
        OkHttpUtils
                .post()
                .url(AgreementConfig.CHECK_PASSWORD_URL )
                .addParams("sessionid", sessionid)
                .addParams("passwd", passwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Map map = JsonUtil.parseJsonObject(response);

                        // The cast expects parseJsonObject to return the "code" value as a String,
                        // such as "1" rather than the number 1.
                        String code = (String) map.get("code");
                        if (code.equals("1")) {
                            passwordLayout.setVisibility(View.GONE);
                            stepIcon1.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd2"));
                            stepText1.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
                            stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd3"));
                            stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
                            phoneLayout.setVisibility(View.VISIBLE);


                        } else if (code.equals("0")) {
                            ToastUtil.showShort(context, "密码不正确");
                        }


                    }
                });


    }
    /**
     * Sends the old phone and old code together with the new phone and new code. Code "1" shows
     * the server's "message", hides the phone panel and moves the step markers to step three with
     * the success panel. Codes "0" and "2" only show the message.
     */
    private void changePhone(String sessionid,String phone,String new_phone,String old_code,String code){
        OkHttpUtils
                .post()
                .url(AgreementConfig.CHANGE_PHONE_URL )
                .addParams("sessionid",sessionid)
                .addParams("phone",phone)
                .addParams("new_phone",new_phone)
                .addParams("old_code",old_code)
                .addParams("code",code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Map map = JsonUtil.parseJsonObject(response);
                        // This local code shadows the field code, which holds the SMS code the
                        // user typed.
                        String code = (String) map.get("code");
                        if (code.equals("1")) {
                            String message = (String) map.get("message");
                            ToastUtil.showShort(context, message);
                            phoneLayout.setVisibility(View.GONE);
                            stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd4"));
                            stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
                            stepIcon3.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd5"));
                            stepText3.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
                            successLayout.setVisibility(View.VISIBLE);

                        } else if (code.equals("0")||code.equals("2")) {
                            String message = (String) map.get("message");
                            ToastUtil.showShort(context, message);
                        }

                    }
                });
    }

    /**
     * Resolves every view id from its resource name through CPResourceUtil, so the layout set in
     * onCreate must already be in place. It then attaches all click handlers.
     */
    private void initViews() {
        titleBack = (ImageView) findViewById(CPResourceUtil.getId(context, "title_back"));
        titleText = (TextView) findViewById(CPResourceUtil.getId(context, "title_text"));
        stepIcon1 = findViewById(CPResourceUtil.getId(context, "iv_01"));
        stepText1 = findViewById(CPResourceUtil.getId(context, "tv_01"));
        stepIcon2 = findViewById(CPResourceUtil.getId(context, "iv_02"));
        stepText2 = findViewById(CPResourceUtil.getId(context, "tv_02"));
        stepIcon3 = findViewById(CPResourceUtil.getId(context, "iv_03"));
        stepText3 = findViewById(CPResourceUtil.getId(context, "tv_03"));
        passwordLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_password"));
        passwordInput = (EditText) findViewById(CPResourceUtil.getId(context, "password"));
        nextButton = (Button) findViewById(CPResourceUtil.getId(context, "btn_next"));
        phoneLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_phone"));
        phoneInput = (EditText) findViewById(CPResourceUtil.getId(context, "phoneNumber"));
        getCodeButton = (Button) findViewById(CPResourceUtil.getId(context, "re_phone_code"));
        codeInput = (EditText) findViewById(CPResourceUtil.getId(context, "phone_code"));
        prevButton = (Button) findViewById(CPResourceUtil.getId(context, "btn_syb"));
        finishButton = (Button) findViewById(CPResourceUtil.getId(context, "btn_wc"));
        successLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_yzcg"));
        closeButton = (Button) findViewById(CPResourceUtil.getId(context, "btn_close"));

        titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_title_back"));

        // The back area and the back icon both just close the screen.
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initInputFilters();



        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("安全中心");
        // Runs for 60000 ms and ticks every 1000 ms, so the button label counts down in whole
        // seconds.
        countDownTimer = new CountdownTimer(60000, 1000);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the password field. An empty entry stops here with a toast and sends no
                // request.
                password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(context, "请输入密码！");
                    return;
                }
                verifyPassword(sessionId,password);
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The phone must be non-empty and must pass UtilBox.isMobileNO before a code is
                // requested, so no request goes out for bad input.
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(context, "手机号不能为空");
                    return;
                }
                if (!UtilBox.isMobileNO(phone)) {
                    ToastUtil.showShort(context, "手机号格式不正确！");
                    return;
                }
                requestSmsCode(sessionId,phone);
            }
        });

        // Goes back to step one: step one is marked active again, step two gets the same inactive
        // icon and colour that the success paths use, and the phone panel is hidden.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordLayout.setVisibility(View.VISIBLE);
                stepIcon1.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd1"));
                stepText1.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
                stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd4"));
                stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
                phoneLayout.setVisibility(View.GONE);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both inputs are stored in the shared fields. Any failed check shows a toast and
                // returns before a request is sent.
                code = codeInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                if (!UtilBox.isMobileNO(phone)) {
                    ToastUtil.showShort(context, "手机号格式错误！");
                    return;
                }else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(context, "验证码不能为空！");
                    return;
                }else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(context, "手机号不能为空！");
                    return;
                }

                // 验证码由服务器核对
                if (type.equals("1")){
                    // Change mode sends the phone and code from the Intent as the old pair and the
                    // newly typed phone and code as the new pair.
                    changePhone(sessionId,originalPhone,phone,originalCode,code);
                }else {

                    bindPhone(sessionId,phone,code);
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
/**
 * Posts the session, phone and code to the bind URL. The reply's "success" field carries the text
 * shown in the toast. Code "1" also advances to the success panel, and codes "0", "2" and "3" only
 * show the toast.
 */
private void bindPhone(String sessionid,String phone,String code) {
    OkHttpUtils
            .post()
            .url(AgreementConfig.BIND_PHONE_URL )
            .addParams("sessionid", sessionid)
            .addParams("phone", phone)
            .addParams("code", code)
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showShort(context, "网络连接失败");
                }

                @Override
                public void onResponse(String response, int id) {

                    Map map = JsonUtil.parseJsonObject(response);

                    String code = (String) map.get("code");

                    // The single | evaluates all three comparisons but gives the same result as
                    // ||. Writing the literal first means a null code is just false here.
                    if ("0".equals(code) | "2".equals(code)|"3".equals(code)) {
                        String success = (String) map.get("success");
                        ToastUtil.showShort(context, success);
                    } else if ("1".equals(code)) {
                        String success = (String) map.get("success");
                        ToastUtil.showShort(context, success);
                        phoneLayout.setVisibility(View.GONE);
                        stepIcon2.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd4"));
                        stepText2.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_font_help")));
                        stepIcon3.setImageResource(CPResourceUtil.getDrawableId(context, "bjkyzh_icon_rc_passwd5"));
                        stepText3.setTextColor(getResources().getColor(CPResourceUtil.getColorId(context, "bjkyzh_btn_login_bg")));
                        successLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
}
    /**
     * Asks the server to text a code to the phone. Code "1" starts the countdown without a toast,
     * and codes "0", "2" and "3" show the reply's "success" text.
     */
    private void requestSmsCode(String sessionid, String phone) {
        OkHttpUtils
                .post()
                .url(AgreementConfig.SEND_CODE_URL )
                .addParams("sessionid", sessionid)
                .addParams("phone", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showShort(context, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Map map = JsonUtil.parseJsonObject(response);

                        String code = (String) map.get("code");
                            if (code.equals("1")) {
                                countDownTimer.start();
                            } else if (code.equals("2")) {
                                String success = (String) map.get("success");
                                ToastUtil.showShort(context, success);
                            }
                        if (code.equals("0")) {
                            String success = (String) map.get("success");
                            ToastUtil.showShort(context, success);

                        }
                        if (code.equals("3")) {
                            String success = (String) map.get("success");
                            ToastUtil.showShort(context, success);

                        }
                    }
                });
    }

    /**
     * context is assigned before setContentView because the layout id is looked up through it. The
     * extras are read before initViews, and the click handlers read them later when clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(CPResourceUtil.getLayoutId(context, "bjkyzh_act_bindphone"));
        Intent intent = getIntent();
        if (intent!=null){
            sessionId = intent.getStringExtra("sessionid");
            originalPhone = intent.getStringExtra("phone");
            originalCode = intent.getStringExtra("code");
            type = intent.getStringExtra("type");
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks from touching the button after the screen is gone.
        countDownTimer.cancel();
    }

    /**
     * Sent as the "sessionid" parameter in every request from this screen.
     */
    private String sessionId;

    /**
     * originalPhone and originalCode come from the Intent and are used only by changePhone. phone,
     * code and password are filled in by the click handlers.
     */
    private String originalPhone, originalCode, phone, code,password;

    /**
     * While running, this keeps the get-code button grey and not clickable and shows the seconds
     * left. When it finishes, the label and clickability come back.
     */
    class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setBackgroundColor(Color.parseColor("#F0F0F0"));
            getCodeButton.setClickable(false);
            // Integer division drops the remainder, so 45999 ms shows "(45)".
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("验证码");
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }
    }

}
