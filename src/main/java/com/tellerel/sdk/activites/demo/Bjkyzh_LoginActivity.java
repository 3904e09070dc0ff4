/*
 * Account login screen (登录界面). onCreate stores the static instance, opens the AccountDBDao
 * database and reads the saved accounts, gets two preference stores, then initViews binds the
 * widgets and prefills the fields. Logins come from three places: the login button, a stored flag
 * checked in onResume, and tourist login once TouristLoginApi returns credentials. Each goes to
 * AccountLoginApi with an MD5 sign over the user, password, APPID, timestamp and LoginKey. On
 * success, Bjkyzh_SmallAccountNumber opens with uid, username, auth flag and session id, and this
 * screen finishes. The close area clears stored session keys and notifies the SDK close listener,
 * and onDestroy closes the database.
 */
package com.tellerel.sdk.activites.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.adapter.AccountListAdapter;
import com.tellerel.sdk.activites.Bjkyzh_Recover_PasswordActivity;
import com.tellerel.sdk.activites.Bjkyzh_SmallAccountNumber;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.verify.AccountLoginApi;
import com.tellerel.sdk.verify.TouristLoginApi;
import com.tellerel.sdk.callback.Bjkyzh_TouristLoginCallBack;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.listener.Bjkyzh_AccountInitializationListener;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ManifestUtil;
import com.tellerel.sdk.util.SoftHideKeyBoardUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.tellerel.sdk.util.UtilBox;

import java.util.Date;
import java.util.List;

/**
 * 登录界面（起点）
 *
 * @ClassName: Bjkyzh_LoginActivity
 */
public class Bjkyzh_LoginActivity extends Bjkyzh_BaseActivity {
    /**
     * Static reference set in onCreate; used as the Context for lookups and toasts, and by
     * closeLogin to finish the screen from outside.
     */
    static Bjkyzh_LoginActivity instance;
    /**
     * Starts from queryDataList in onCreate and is read again in initViews and after changes in
     * the dropdown adapter.
     */
    private List<AccountNumber> accountList;
    private PopupWindow popupWindow;
    private AccountDBDao accountDao;

    EditText accountEdit;
    ImageView popupButton;
    EditText passwordEdit;
    CheckBox showPasswordCheck;
    Button loginButton;

    // 注册
    TextView registerText;
    // 返回
    TextView backText;

    //wx登录
    RelativeLayout wxLoginLayout;
    RelativeLayout qqLoginLayout;
    RelativeLayout touristLoginLayout;
    RelativeLayout closeLayout;

    /**
     * Read from the manifest on tourist login; an empty value becomes "-1" before the request.
     */
    String channel;
    /**
     * Named store (PREFS_NAME) that onResume reads for the auto-login fields "userName",
     * "userPass" and "flag".
     */
    SharedPreferences loginPrefs;
    /**
     * Default store whose session and account keys the close handler removes.
     */
    SharedPreferences defaultPrefs;
    /**
     * Shared editor, reassigned from whichever store is being changed before each use.
     */
    SharedPreferences.Editor prefsEditor;

    public static void closeLogin(Activity activity) {
        instance.finish();
    }

    private void initViews() {
        ImageView closeImage = (ImageView) findViewById(CPResourceUtil.getId(instance, "dia_login_close"));
        accountEdit = (EditText) findViewById(CPResourceUtil.getId(instance, "dia_login_user_edit"));
        popupButton = (ImageView) findViewById(CPResourceUtil.getId(instance, "dia_login_popwindow"));
        passwordEdit = (EditText) findViewById(CPResourceUtil.getId(instance, "dia_login_psd_edit"));
        showPasswordCheck = (CheckBox) findViewById(CPResourceUtil.getId(instance, "dia_login_psd_iv"));
        loginButton = (Button) findViewById(CPResourceUtil.getId(instance, "bjkyzh_btn_login"));
        registerText = (TextView) findViewById(CPResourceUtil.getId(instance, "bjkyzh_iv_regist"));
        backText = (TextView) findViewById(CPResourceUtil.getId(instance, "bjkyzh_iv_back"));
        wxLoginLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(instance, "dia_rl_wx_login"));
        qqLoginLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(instance, "dia_rl_qq_login"));
        touristLoginLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(instance, "dia_rl_rd_login"));
        closeLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(instance, "rl_close"));

        UtilBox.setEditTextInhibitInputSpace(accountEdit);
        UtilBox.StringWatcher(accountEdit);

        UtilBox.setEditTextInhibitInputSpace(passwordEdit);
        UtilBox.StringWatcher(passwordEdit);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes the removals synchronously, so the keys are gone before the
                // close listener gets "dis" and the screen finishes.
                prefsEditor = defaultPrefs.edit();
                prefsEditor.remove(AgreementConfig.PREF_KEY);
                prefsEditor.remove(AgreementConfig.KEY_USER_ID);
                prefsEditor.remove(AgreementConfig.KEY_SESSION_ID);
                prefsEditor.remove(AgreementConfig.KEY_TOKEN);
                prefsEditor.remove(AgreementConfig.KEY_ACCOUNT);
                prefsEditor.remove(AgreementConfig.KEY_PASSWORD);
                prefsEditor.commit();

                Bjkyzh_InitSdk.getInstance().getmIBtn_closeListener().dialogDis("dis");
                finish();
            }
        });

        // 读取保存的账号列表
        accountList = accountDao.queryDataList();
        // Prefills both fields from the last entry in the list that queryDataList returned.
        if (accountList != null) {
            accountEdit.setText(accountList.get(accountList.size() - 1).getUser_name());
            passwordEdit.setText(accountList.get(accountList.size() - 1).getPassword());
        }

        accountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the account field closes an open account dropdown.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // 读取保存的账号密码
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new popup, with its width matched to the account field and
                // focusable set to true.
                final View contentView = LayoutInflater.from(instance).inflate(CPResourceUtil.getLayoutId(instance, "bjzhky_pop_list"), null);

                ListView listView = (ListView) contentView.findViewById(CPResourceUtil.getId(instance, "pop_listview"));
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                Drawable drawableOpen = instance.getResources().getDrawable(CPResourceUtil.getColorId(instance, "bjkyzh_font_white"));
                popupWindow.setBackgroundDrawable(drawableOpen);
                popupWindow.setWidth(accountEdit.getWidth());

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The name comes from the tapped row's view but the password from
                        // accountList at the same position, so the adapter's rows must keep
                        // accountList's order.
                        TextView userName = (TextView) view.findViewById(CPResourceUtil.getId(instance, "user_name"));
                        accountEdit.setText(userName.getText());

                        passwordEdit.setText(accountList.get(position).getPassword());
                        popupWindow.dismiss();
                    }
                });

                if (accountList != null) {
                    listView.setAdapter(new AccountListAdapter(instance, accountList, new AccountListAdapter.OnAccountChangedListener() {
                        @Override
                        public void onAccountChanged(String account) {
                            // After the adapter reports a change, the list is read again; this
                            // path prefills from the first entry, not the last as at startup, and
                            // clears both fields when the list is null.
                            accountList = accountDao.queryDataList();
                            if (accountList != null) {
                                accountEdit.setText(accountList.get(0).getUser_name());
                                passwordEdit.setText(accountList.get(0).getPassword());
                            } else {
                                accountEdit.setText("");
                                passwordEdit.setText("");
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                            }
                        }
                    }));
                } else {
                    // With no saved list, the popup is dismissed and never shown.
                    popupWindow.dismiss();
                    return;
                }
                popupWindow.showAsDropDown(accountEdit, 0, 0);
            }
        });

        // 密码明文显示
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle resets the input type; the two branches differ only in whether
                // TYPE_CLASS_TEXT is included.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, and an empty value shows a toast and stops before any
                // request.
                String user = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(user)) {
                    ToastUtil.showShort(instance, "请输入账号！");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(instance, "请输入密码!");
                    return;
                }

                login(user, password);
            }
        });

        // 注册
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, Bjkyzh_PhoneRegisterActivity.class);
                startActivity(intent);
            }
        });

        // 找回密码
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, Bjkyzh_Recover_PasswordActivity.class);
                instance.startActivity(intent);
            }
        });

        //微信登录
        wxLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(instance, "暂未开通！");
            }
        });

        //QQ登录
        qqLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(instance, "暂未开通！");
            }
        });

        //游客登录
        touristLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channel = ManifestUtil.getChannel(instance);

                if (channel.isEmpty()) {
                    channel = "-1";
                }
                //获取游客账号
                TouristLoginApi.touristLogin(instance, channel, Bjkyzh_InitSdk.APPID, new Bjkyzh_TouristLoginCallBack() {
                    @Override
                    public void LoginError(String msg) {
                        ToastUtil.showShort(instance, msg);
                    }

                    @Override
                    public void LoginSuccess(String userName, String password) {
                        // Millisecond timestamp, signed the same way as in login(). For example,
                        // user "a" and password "b" give the MD5 of "ab" followed by APPID, the
                        // timestamp digits and LoginKey.
                        Long timestamp = new Date().getTime();
                        String signSource = userName + password + Bjkyzh_InitSdk.APPID + timestamp + Bjkyzh_InitSdk.LoginKey;
                        String sign = UtilBox.md5(signSource);
                        /**【游客账号登录】**/
                        AccountLoginApi.login(instance, Bjkyzh_InitSdk.APPID, userName, password, timestamp, sign, new Bjkyzh_AccountInitializationListener() {
                            @Override
                            public void Error(String msg) {
                                ToastUtil.showShort(instance, msg);
                            }

                            @Override
                            public void Success(String uid, String username, String isauth, String sessionid) {
                                // Passes the same four extras as login(): uid, username,
                                // idcard_verify and sessionid. The screen then finishes, so back
                                // does not return here.
                                Intent intent = new Intent(instance, Bjkyzh_SmallAccountNumber.class);

                                intent.putExtra("uid", uid);
                                intent.putExtra("username", username);
                                intent.putExtra("idcard_verify", isauth);
                                intent.putExtra("sessionid", sessionid);
                                startActivity(intent);
                                instance.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_login"));

        // The database is opened before any query and closed in onDestroy.
        accountDao = new AccountDBDao(instance);
        accountDao.openDataBase();
        accountList = accountDao.queryDataList();
        loginPrefs = getSharedPreferences(AgreementConfig.PREFS_NAME, Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(instance.getApplicationContext());
        SoftHideKeyBoardUtil.assistActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        accountDao.closeDataBase();
        super.onDestroy();
    }

    // 监听到返回按钮点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back (repeat count 0) is consumed, so back does nothing here. Every
        // other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "flag" triggers one automatic login with the stored name and password;
        // removing the flag and committing stops later resumes from repeating it.
        String name = loginPrefs.getString("userName", "");
        String psd = loginPrefs.getString("userPass", "");
        String flag = loginPrefs.getString("flag", "");
        prefsEditor = loginPrefs.edit();
        if (!flag.equals("")) {
            //登录
            login(name, psd);
            prefsEditor.remove("flag");
            prefsEditor.commit();
        }
    }

    //账号登录
    private void login(final String user, final String psd) {
        // Sign source is user + psd + APPID + timestamp + LoginKey in that order. The same
        // millisecond timestamp is sent with the request, so both must match.
        Long timestamp = new Date().getTime();
        String signSource = user + psd + Bjkyzh_InitSdk.APPID + timestamp + Bjkyzh_InitSdk.LoginKey;
        String sign = UtilBox.md5(signSource);

        AccountLoginApi.login(instance, Bjkyzh_InitSdk.APPID, user, psd, timestamp, sign, new Bjkyzh_AccountInitializationListener() {
            @Override
            public void Error(String msg) {
                ToastUtil.showShort(instance, msg);
                // On failure only the password field is cleared; the account stays for a retry.
                passwordEdit.setText("");
            }

            @Override
            public void Success(String uid, String username, String isauth, String sessionid) {
                // On success the session details go to Bjkyzh_SmallAccountNumber and this screen
                // finishes.
                Intent intent = new Intent(instance, Bjkyzh_SmallAccountNumber.class);

                intent.putExtra("uid", uid);
                intent.putExtra("username", username);
                intent.putExtra("idcard_verify", isauth);
                intent.putExtra("sessionid", sessionid);
                startActivity(intent);
                instance.finish();
            }
        });
    }
}
