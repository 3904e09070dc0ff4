/*
 * Shows the signed-in user's sub-accounts for this app, lets them add one, and may first demand
 * real-name verification. onCreate reads uid, username, idcard_verify and sessionid from the
 * launching intent, then starts and binds the float view service. It then wires the views and
 * requests the list. Every callback and dialog uses the static instance as its Context, so
 * instance must be set before any of them run. Adding an account posts the new name and, on code
 * "1", reloads the whole list. A static call can finish the registered screen from outside.
 */
package com.tellerel.sdk.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk.adapter.SmallAccountAdapter;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.bean.XHInfo;
import com.tellerel.sdk.verify.IdentityVerifier;
import com.tellerel.sdk.callback.Bjkyzh_VerifiedCallBack;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.ui.FloatViewService;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Bjkyzh_SmallAccountNumber extends Bjkyzh_BaseActivity {
    SmallAccountAdapter adapter;
    AlertDialog addDialog;
    AlertDialog aboutDialog;
    AlertDialog realNameDialog;
    /**
     * Set in onCreate and read by closeActivity, the dialogs and the network callbacks. onDestroy
     * clears it only while it still points at the destroyed activity, so an older screen being
     * destroyed cannot wipe a newer one's reference.
     */
    private static Bjkyzh_SmallAccountNumber instance;
    private String sessionId;
    private String uid;
    private String userName;
    private TextView phoneNumText;
    private TextView cancellationText;
    private ImageView qaIcon;
    private ImageView addIcon;
    private ListView accountList;
    /**
     * Holds the last trimmed name typed into the add dialog, which is also passed directly to
     * addAccount.
     */
    private String newUserName;
    /**
     * Raw idcard_verify extra; onCreate opens the real-name dialog only when it is exactly "0".
     */
    private String idcardVerify;

    /**
     * Finishes whichever screen is registered in instance; the argument is not used. The call does
     * nothing when no screen is open or after onDestroy has cleared the reference.
     */
    public static void closeActivity(Activity activity) {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Posts uid and the SDK APPID, then branches on the response's code field. "1" carries the
     * accounts as a JSON string under "list"; "0" and "2" only show the server message. Any other
     * code changes nothing.
     */
    private void loadAccounts(String uid) {
        OkHttpUtils.post().url(AgreementConfig.SMALL_ACCOUNT_LIST_URL)
                .addParams("uid", uid)
                .addParams("appid", Bjkyzh_InitSdk.APPID)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                Map<String, Object> map = JsonUtil.parseJsonObject(response);

                // Both values are cast to String, so the code is matched as text; "1" matches but
                // a numeric 1 would not.
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                if ("0".equals(code)) {

                    ToastUtil.showShort(instance, message);
                } else if ("1".equals(code)) {
                    // The list arrives as a nested JSON string and is parsed a second time into
                    // XHInfo objects.
                    String list = (String) map.get("list");
                    List<XHInfo> infoList = JsonUtil.getListFromJson(list, new TypeToken<List<XHInfo>>() {
                    }.getType());
                    // A new adapter is built on every load, so a reload after adding replaces the
                    // whole list instead of appending to it.
                    adapter = new SmallAccountAdapter(instance, infoList);
                    accountList.setAdapter(adapter);
                } else if ("2".equals(code)) {

                    ToastUtil.showShort(instance, message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(instance, "网络连接失败");
            }
        });
    }

    /**
     * Codes "0", "2", "3" and "4" only show the server message. Only "1" reloads the list, using
     * the same uid, so the new account appears.
     */
    private void addAccount(String uid, String newUserName) {
        OkHttpUtils.post().url(AgreementConfig.ADD_SMALL_ACCOUNT_URL)
                .addParams("uid", uid)
                .addParams("user_name", newUserName)
                .addParams("appid", Bjkyzh_InitSdk.APPID)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {

                Map<String, Object> map = JsonUtil.parseJsonObject(response);
                String code = (String) map.get("code");
                String message = (String) map.get("message");
                if ("0".equals(code)) {

                    ToastUtil.showShort(instance, message);
                } else if ("1".equals(code)) {


                    ToastUtil.showShort(instance, message);
                    // The reload runs after the toast and issues a second request; the list
                    // refreshes only when that request returns.
                    loadAccounts(uid);

                } else if ("2".equals(code)) {

                    ToastUtil.showShort(instance, message);
                } else if ("3".equals(code)) {

                    ToastUtil.showShort(instance, message);
                } else if ("4".equals(code)) {

                    ToastUtil.showShort(instance, message);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                ToastUtil.showShort(instance, "网络连接超时");
            }
        });
    }

    /**
     * Resolves every view id by its resource name at runtime. It must run after setContentView,
     * and after onCreate has read userName, because it writes the greeting straight away.
     */
    private void initViews() {
        phoneNumText = (TextView) findViewById(CPResourceUtil.getId(instance, "tv_phoneNum"));
        cancellationText = (TextView) findViewById(CPResourceUtil.getId(instance, "tv_Cancellation"));
        qaIcon = (ImageView) findViewById(CPResourceUtil.getId(instance, "iv_qa"));
        addIcon = (ImageView) findViewById(CPResourceUtil.getId(instance, "iv_add"));
        accountList = (ListView) findViewById(CPResourceUtil.getId(instance, "bjkyzh_myList"));

        // A missing username extra leaves userName null, so the text shows as "null,".
        phoneNumText.setText(userName + ",");

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        qaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAboutDialog();
            }
        });
        cancellationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cancellation screen on top; this screen stays underneath and is not
                // finished.
                Intent intent = new Intent(instance, Bjkyzh_CancellationActivitty.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Every call inflates and shows a fresh dialog and overwrites addDialog. Both buttons close it
     * through that field rather than through a local variable.
     */
    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance, CPResourceUtil.getStyleId(instance, "dialog"));
        View view = LayoutInflater.from(instance).inflate(CPResourceUtil.getLayoutId(instance, "bjkyzh_act_small_dialog_add"), null);
        builder.setView(view);
        final EditText userNameInput = (EditText) view.findViewById(CPResourceUtil.getId(instance, "et_userName"));
        Button saveButton = (Button) view.findViewById(CPResourceUtil.getId(instance, "btn_bc"));
        Button cancelButton = (Button) view.findViewById(CPResourceUtil.getId(instance, "btn_qx"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the trimmed text is sent. The request starts before the dialog closes, and
                // its result arrives later as a toast.
                newUserName = userNameInput.getText().toString().trim();
                addAccount(uid, newUserName);
                addDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        // The assignment comes after the listeners are attached, but they read addDialog only when
        // clicked, and by then it holds the dialog returned by show().
        addDialog = builder.show();
    }

    /**
     * Same pattern as the add dialog; the close button dismisses through the aboutDialog field.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance, CPResourceUtil.getStyleId(instance, "dialog"));
        View view = LayoutInflater.from(instance).inflate(CPResourceUtil.getLayoutId(instance, "bjkyzh_act_small_dialog_about"), null);
        builder.setView(view);
        Button closeButton = (Button) view.findViewById(CPResourceUtil.getId(instance, "btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutDialog.dismiss();
            }
        });
        aboutDialog = builder.show();
    }

    /**
     * Both fields must be non-empty after trimming before IdentityVerifier is called with the
     * session id. Only a success dismisses the dialog; an error toast leaves it open so the user
     * can retry.
     */
    private void showRealNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance, CPResourceUtil.getStyleId(instance, "dialog"));
        View view = LayoutInflater.from(instance).inflate(CPResourceUtil.getLayoutId(instance, "bjkyzh_realname_dialog"), null);
        builder.setView(view);
        Button btn_start = (Button) view.findViewById(CPResourceUtil.getId(instance, "btn_start"));

        final EditText edt_real_name = (EditText) view.findViewById(CPResourceUtil.getId(instance, "edt_real_name"));
        final EditText edt_idcard = (EditText) view.findViewById(CPResourceUtil.getId(instance, "edt_idcard"));


        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String real_name = edt_real_name.getText().toString().trim();
                final String idcard = edt_idcard.getText().toString().trim();
                if (TextUtils.isEmpty(real_name)) {
                    ToastUtil.showShort(instance, "名字不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(idcard)) {
                    ToastUtil.showShort(instance, "身份证号不能为空！");
                    return;
                }
                IdentityVerifier.verifyIdentity(instance, sessionId, real_name, idcard, new Bjkyzh_VerifiedCallBack() {
                    @Override
                    public void VerifiedError(String message) {
                        ToastUtil.showShort(instance, message);
                    }

                    @Override
                    public void VerifiedSuccess(String message) {
                        // Shows the entered name and ID number together in a long toast, then the
                        // success message.
                        ToastUtil.show(instance, real_name + idcard, Toast.LENGTH_LONG);
                        ToastUtil.show(instance, "认证成功", Toast.LENGTH_LONG);
                        realNameDialog.dismiss();
                    }
                });
            }
        });

        // Back presses and outside touches cannot dismiss the dialog. Because the key listener
        // returns false, keys keep their default handling, so verification or leaving the app is
        // the only way past it.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        realNameDialog = builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the real-name dialog below and initViews both use instance as
        // their Context.
        instance = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_smallaccountnum"));
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            userName = intent.getStringExtra("username");
            idcardVerify = intent.getStringExtra("idcard_verify");
            sessionId = intent.getStringExtra("sessionid");
            // A null or any value other than "0" skips verification. The dialog is shown before
            // the views are wired and sits over the content.
            if (idcardVerify != null && TextUtils.equals("0", idcardVerify)) {
                showRealNameDialog();
            }
        }
        try {
            // The service is both started and bound, so it keeps running after onDestroy unbinds.
            // Any failure is printed and rethrown, so onCreate aborts instead of continuing
            // without the service.
            Intent bintent = new Intent(instance.getApplicationContext(), FloatViewService.class);
            instance.startService(bintent);
            instance.bindService(bintent, Bjkyzh_InitSdk.mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        initViews();
        // Runs after initViews because the success callback sets the adapter on accountList.
        loadAccounts(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the same shared connection object that onCreate bound.
        unbindService(Bjkyzh_InitSdk.mServiceConnection);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press; every other key goes unhandled
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
