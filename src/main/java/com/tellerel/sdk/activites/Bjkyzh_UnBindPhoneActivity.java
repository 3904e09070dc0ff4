/*
 * First step of replacing the bound phone number: shows the current number from the intent, sends
 * it a verification code and checks the code the user types. The send button is swapped for the
 * confirm button and code field only after sending succeeds. After the code is checked, it opens
 * Bjkyzh_BindPhoneActivity with the phone, session id, type "1" and that code. The close button
 * opens the same screen with only phone and type. Only the title back icon asks for confirmation
 * before leaving.
 */
package com.tellerel.sdk.activites;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.tellerel.sdk.verify.VerifyCodeSender;
import com.tellerel.sdk.callback.Bjkyzh_RecoverPasswordCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;

public class Bjkyzh_UnBindPhoneActivity extends Bjkyzh_BaseActivity {
    /**
     * Self-reference set in onCreate before initViews; every listener and callback uses it as
     * Context.
     */
    Bjkyzh_UnBindPhoneActivity activity;
    ImageView titleBackIcon;
    TextView titleText;
    TextView phoneText;
    RelativeLayout passwordLayout;
    EditText codeInput;
    Button backButton;
    Button sendCodeButton;
    Button closeButton;
    Button confirmButton;
    /**
     * Stored in a field so the success callback forwards exactly the code the server accepted.
     */
    private String inputCode;
    private RelativeLayout titleBackLayout;
    private String phone;
    private String sessionId;

    /**
     * Looks up views by resource name and shows phone, so onCreate must read the extras before
     * calling it.
     */
    private void initViews() {
        titleBackIcon = (ImageView) findViewById(CPResourceUtil.getId(activity, "title_back"));
        titleText = (TextView) findViewById(CPResourceUtil.getId(activity, "title_text"));
        phoneText = (TextView) findViewById(CPResourceUtil.getId(activity, "phone_text"));
        passwordLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_password"));
        codeInput = (EditText) findViewById(CPResourceUtil.getId(activity, "password"));
        backButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_back"));
        sendCodeButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_jcbd"));
        confirmButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_jcbd1"));
        closeButton = (Button) findViewById(CPResourceUtil.getId(activity, "btn_close"));

        titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_title_back"));

        // The title bar finishes the screen without warning, while the back icon routes through
        // the confirmation dialog.
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarningDialog();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText.setText("安全中心");
        phoneText.setText(phone);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the send button is hidden for good, so the code cannot be requested
                // again from this screen. On error only a toast appears and the send button stays
                // available.
                VerifyCodeSender.sendCode(activity, phone, new Bjkyzh_RecoverPasswordCallBack() {
                    @Override
                    public void RecoverPasswordCodeError(String message) {
                        ToastUtil.showShort(activity, message);
                    }

                    @Override
                    public void RecoverPasswordCodeSuccess(String message) {
                        sendCodeButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        passwordLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        UtilBox.setEditTextInhibitInputSpace(codeInput);
        UtilBox.StringWatcher(codeInput);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code after trimming stops here, before any network call.
                inputCode = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    ToastUtil.showShort(activity, "请填写验证码！");
                    return;
                }
                // 服务器核对验证码，更换手机号时再凭它证明原手机号
                VerifyCodeSender.checkCode(phone, inputCode, new Bjkyzh_RecoverPasswordCallBack() {
                    @Override
                    public void RecoverPasswordCodeError(String message) {
                        ToastUtil.showShort(activity, message);
                    }

                    @Override
                    public void RecoverPasswordCodeSuccess(String message) {
                        // This screen is not finished, so going back from the bind screen returns
                        // here.
                        Intent intent = new Intent(activity, Bjkyzh_BindPhoneActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("sessionid", sessionId);
                        intent.putExtra("type", "1");
                        intent.putExtra("code", inputCode);
                        startActivity(intent);
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the confirm path, this intent carries no sessionid and no verified code.
                Intent intent = new Intent(activity, Bjkyzh_BindPhoneActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
    }

    /**
     * "确定" (confirm) finishes the screen; the negative button only dismisses the dialog and stays
     * on the page.
     */
    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("警告");
        builder.setMessage("如果解绑手机号之后不绑定手机号,可能会造成账号无法登陆");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_unbindphone"));
        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            sessionId = intent.getStringExtra("sessionid");
        }
        initViews();
    }
}
