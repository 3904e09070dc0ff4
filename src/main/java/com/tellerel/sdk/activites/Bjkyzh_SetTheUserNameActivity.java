/*
 * Lets the user choose a user name and password for the session passed in by the launching intent
 * under the "sessionid" extra. The confirm button checks both inputs locally, then hands them with
 * the session id to AccountApi.setUserName. The screen closes only when that call reports success.
 */
package com.tellerel.sdk.activites;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.verify.AccountApi;
import com.tellerel.sdk.callback.Bjkyzh_SetUserCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;

public class Bjkyzh_SetTheUserNameActivity extends Bjkyzh_BaseActivity {

    private ImageView backIcon;
    private TextView titleText;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button confirmButton;
    private String userName;
    private RelativeLayout titleBackLayout;

    /**
     * Set to this in onCreate and used as the context for resource lookups, toasts and the API
     * call.
     */
    Bjkyzh_SetTheUserNameActivity activity;
    /**
     * Read from the intent in onCreate; it stays null when the intent or the extra is absent.
     */
    private String sessionId;
    private String password;

    /**
     * Looks up views by runtime-resolved names, adds input helpers to both fields, and wires the
     * two back controls and the confirm button.
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(CPResourceUtil.getId(activity,"title_back"));
        titleText = (TextView) findViewById(CPResourceUtil.getId(activity,"title_text"));
        userNameEdit = (EditText) findViewById(CPResourceUtil.getId(activity,"user_name"));
        passwordEdit = (EditText) findViewById(CPResourceUtil.getId(activity,"password"));
        confirmButton = (Button) findViewById(CPResourceUtil.getId(activity,"btn_qr"));
        UtilBox.setEditTextInhibitInputSpace(userNameEdit);
        UtilBox.setEditTextInhibitInputSpace(passwordEdit);
        UtilBox.StringWatcher(passwordEdit);
        UtilBox.StringWatcher(userNameEdit);

        titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity,"rl_title_back"));
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText.setText("设置用户名");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = userNameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                // Checks run in order, and the first failure toasts and stops: empty name, then
                // empty password, then a password rejected by UtilBox.isPassword.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showShort(activity, "用户名不能为空！");
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(activity, "密码不能为空！");
                    return;
                } else if (!UtilBox.isPassword(password)) {
                    ToastUtil.showShort(activity, "请输入6-15位密码");
                    return;
                }
                // The result arrives through the callback; an error only toasts the message, while
                // success toasts it and closes the screen.
                AccountApi.setUserName(activity, sessionId, userName, password, new Bjkyzh_SetUserCallBack() {
                    @Override
                    public void setUserError(String msg) {
                        ToastUtil.showShort(activity, msg);
                    }

                    @Override
                    public void setUserSuccess(String msg) {
                        ToastUtil.showShort(activity,msg);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * activity must be assigned before initViews, since every lookup uses it, and sessionId is
     * read before any click can send it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjzhky_setusername"));
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("sessionid");
        }
        initViews();
    }
}
