/*
 * Registers with a chosen user name and holds the static register method that the phone screen
 * also calls. register posts the name under a caller-given field key, plus password, app id and
 * code. On reply code "1" it stores the name and password in the PREFS_NAME preferences with flag
 * "1". It then opens Bjkyzh_LoginActivity with CLEAR_TOP and finishes the calling screen. Any
 * other code toasts the reply's message.
 */
package com.tellerel.sdk.activites.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.activites.Bjkyzh_XyActivity;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 用户名注册
 */
public class Bjkyzh_UserRegisterActivity extends Bjkyzh_BaseActivity {
    /**
     * Set to this in onCreate so the listeners can pass it as a Context.
     */
    Bjkyzh_UserRegisterActivity activity;
    EditText userNameInput;
    EditText passwordInput;
    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_user_register"));
        initViews();
    }

    private void initViews() {
        RelativeLayout titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_title_back"));
        ImageView titleBack = (ImageView) findViewById(CPResourceUtil.getId(activity, "title_back"));
        TextView titleText = (TextView) findViewById(CPResourceUtil.getId(activity, "title_text"));
        userNameInput = (EditText) findViewById(CPResourceUtil.getId(activity, "et_user_name"));
        passwordInput = (EditText) findViewById(CPResourceUtil.getId(activity, "et_password"));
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
        titleText.setText("账号注册");

        // Both fields get UtilBox's space blocking and text watcher.
        for (EditText editText : new EditText[]{userNameInput, passwordInput}) {
            UtilBox.setEditTextInhibitInputSpace(editText);
            UtilBox.StringWatcher(editText);
        }

        // 注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // The user name is only checked for being empty; only the password goes through
                // UtilBox.isPassword.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showShort(activity, "用户名不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(activity, "密码不能为空！");
                    return;
                }
                if (!UtilBox.isPassword(password)) {
                    ToastUtil.showShort(activity, "请输入6-15位密码");
                    return;
                }
                // This form has no code field, so an empty code is sent.
                register(activity, AgreementConfig.USER_REGISTER_URL, "user_name", userName, password, "");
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

    // 注册（手机注册也用它，并带上验证码由服务器核对），成功后把账号交给登录界面，在其onResume中登录
    static void register(final Activity activity, String url, String nameKey, final String userName, final String password, String code) {
        // Sent as a form POST; nameKey chooses the field the name goes under, "user_name" from
        // this screen or "phone" from the phone screen.
        OkHttpUtils
                .post()
                .url(url)
                .addParams(nameKey, userName)
                .addParams("passwd", password)
                .addParams("appid", Bjkyzh_InitSdk.APPID)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any network failure gives the same toast and nothing is stored.
                        ToastUtil.showShort(activity, "网络连接失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Map map = JsonUtil.parseJsonObject(response);
                        String code = (String) map.get("code");
                        // Only the string "1" counts as success; every other code, including a
                        // missing one, shows the reply's message.
                        if ("1".equals(code)) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences(AgreementConfig.PREFS_NAME, Context.MODE_PRIVATE).edit();
                            editor.putString("userName", userName);
                            editor.putString("userPass", password);
                            editor.putString("flag", "1");
                            // commit writes synchronously, so the account is stored before the
                            // login screen starts.
                            editor.commit();
                            Intent intent = new Intent(activity, Bjkyzh_LoginActivity.class);
                            // If a Bjkyzh_LoginActivity is already in the task, the screens above
                            // it are cleared rather than a second login screen being stacked on
                            // them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            // Finishes whichever register screen made the call.
                            activity.finish();
                        } else {
                            ToastUtil.showShort(activity, (String) map.get("message"));
                        }
                    }
                });
    }
}
