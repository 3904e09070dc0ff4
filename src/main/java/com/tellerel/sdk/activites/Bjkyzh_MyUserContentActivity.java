/*
 * Shows the signed-in user's account screen. It reads the session id and user id from default
 * shared preferences, requests the profile through UserInfoRequest, fills in coin, nickname and
 * account name, and chooses which rows to show. Each row's click handler opens another screen with
 * the session id and, for some rows, values cached from the last profile load in static fields. A
 * dialog posts a new nickname, and a successful reply starts a fresh profile load. onCreate must
 * inflate the layout before initViews looks up views, and onResume reloads the profile each time
 * the screen returns.
 */
package com.tellerel.sdk.activites;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.bean.DataBean;
import com.tellerel.sdk.bean.VipBean;
import com.tellerel.sdk.verify.UserInfoRequest;
import com.tellerel.sdk.callback.Bjkyzh_MyUserContentCallback;
import com.tellerel.sdk.ui.CircleImageView;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.JsonUtil;
import com.tellerel.sdk.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class Bjkyzh_MyUserContentActivity extends Bjkyzh_BaseActivity {
    /**
     * Static, so the id card number, real name, mobile and verification flag from the latest
     * profile load are shared by every instance of this screen and outlive it.
     */
    private static String idCard;
    private CircleImageView avatar;
    private ImageView backIcon;
    private ImageView changeUserNameButton;
    private RelativeLayout returnLayout;
    private TextView userNameText;
    private String userId;
    /**
     * Starts as "YES" and is rewritten only when idcard_verify is exactly "0" or "1"; any other
     * value keeps whatever was stored last.
     */
    private static String idCardVerified = "YES";
    private static String realName = null;
    private static String mobile = null;
    /**
     * Decides whether the security row opens the bind or the unbind screen. It is set only when
     * shiwan is not "1"; otherwise it keeps its earlier value, which is false on a new instance.
     */
    boolean phoneBound;
    private TextView ptbText;
    private RelativeLayout rechargeRecordLayout;
    private TextView nickname;
    private RelativeLayout securityLayout;
    private RelativeLayout verifiedLayout;
    private RelativeLayout setUserLayout;
    private RelativeLayout accountRechargeLayout;
    private RelativeLayout giftLayout;
    private RelativeLayout ptbLayout;
    private RelativeLayout ptbRechargeLayout;
    private RelativeLayout titleBackLayout;
    /**
     * The most recently shown nickname dialog; updateNickname and the dialog's buttons dismiss
     * whatever this field holds.
     */
    private AlertDialog dialog;
    /**
     * Shared by every click handler; each handler builds a fresh Intent before starting it.
     */
    private Intent intent;
    private Bjkyzh_MyUserContentActivity context;
    /**
     * Replaced by each successful profile load; until then the account row checks a
     * default-constructed bean.
     */
    private DataBean userData = new DataBean();
    private String sessionId;
    /**
     * Static and set in onCreate; onResume reads through it, so onCreate must run first.
     */
    private static SharedPreferences prefs;

    /**
     * Sends the new nickname. Only code "1" reloads the profile and closes the dialog; code "0"
     * shows a failure toast, and so does a network error. Any other code leaves the dialog open and
     * shows nothing.
     */
    private void updateNickname(final String sessionId, String pet_name) {
        OkHttpUtils.post().url(AgreementConfig.UPDATE_PET_NAME_URL).addParams("sessionid", sessionId).addParams("pet_name", pet_name).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(context, "网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // The code is cast to String, so the reply must carry it as a JSON string; "1" and
                // "0" are compared as text.
                String code = (String) JsonUtil.parseJsonObject(response).get("code");
                if ("0".equals(code)) {
                    ToastUtil.showShort(context, "修改失败");
                } else if ("1".equals(code)) {
                    ToastUtil.showShort(context, "修改成功");
                    // Reloading shows the nickname as the server now returns it, not the typed
                    // text.
                    loadUserData();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests the profile for the stored user and session and applies it to the screen. Errors
     * are ignored, so the screen keeps its previous values. The callback writes to view fields
     * that initViews sets, so it depends on running after initViews.
     */
    private void loadUserData() {
        UserInfoRequest.getUserContent(context, userId, sessionId, new Bjkyzh_MyUserContentCallback() {
            @Override
            public void MyUserContentError(String error) {
            }

            @Override
            public void MyUserContentSuccess(DataBean dataBean, VipBean vipBean) {
                userData = dataBean;
                ptbText.setText(dataBean.getCoin());
                nickname.setText(dataBean.getPet_name());
                userNameText.setText("账号:" + dataBean.getUser_name());
                // Three cases by account state. Shiwan "1" shows the set-user row and leaves the
                // security and account rows untouched. A verified email or mobile, and the plain
                // case, both hide the set-user row and show the security and account rows. For
                // example, shiwan "0", email_verify "0" and mobile_verify "1" take the second case
                // and set phoneBound to true.
                if (dataBean.getShiwan().equals("1")) {
                    setUserLayout.setVisibility(View.VISIBLE);
                    rechargeRecordLayout.setVisibility(View.VISIBLE);
                    verifiedLayout.setVisibility(View.VISIBLE);
                    ptbRechargeLayout.setVisibility(View.VISIBLE);
                    if (dataBean.getIdcard_verify().equals("0")) {
                        idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        idCardVerified = "YES";
                    }
                } else if (dataBean.getEmail_verify().equals("1") || dataBean.getMobile_verify().equals("1")) {
                    rechargeRecordLayout.setVisibility(View.VISIBLE);
                    verifiedLayout.setVisibility(View.VISIBLE);
                    securityLayout.setVisibility(View.VISIBLE);
                    accountRechargeLayout.setVisibility(View.VISIBLE);
                    ptbRechargeLayout.setVisibility(View.VISIBLE);
                    setUserLayout.setVisibility(View.GONE);
                    phoneBound = dataBean.getMobile_verify().equals("1");
                    if (dataBean.getIdcard_verify().equals("0")) {
                        idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        idCardVerified = "YES";
                    }
                } else {
                    rechargeRecordLayout.setVisibility(View.VISIBLE);
                    verifiedLayout.setVisibility(View.VISIBLE);
                    setUserLayout.setVisibility(View.GONE);
                    securityLayout.setVisibility(View.VISIBLE);
                    accountRechargeLayout.setVisibility(View.VISIBLE);
                    ptbRechargeLayout.setVisibility(View.VISIBLE);
                    // Neither email nor mobile is verified, so the security row will open the bind
                    // screen.
                    phoneBound = false;
                    if (dataBean.getIdcard_verify().equals("0")) {
                        idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        idCardVerified = "YES";
                    }
                }
                // These statics feed the verify and unbind screens opened from the rows below.
                realName = dataBean.getName();
                idCard = dataBean.getIdcard();
                mobile = dataBean.getMobile();
                // Overrides the coin text set at the top: a null coin shows "0.00" instead.
                if (dataBean.getCoin() != null) {
                    ptbText.setText(dataBean.getCoin());
                } else {
                    ptbText.setText("0.00");
                }
            }
        });
    }

    /**
     * Looks up every view by resource name through CPResourceUtil and wires the click handlers. It
     * runs after setContentView in onCreate, since findViewById searches the inflated layout.
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(CPResourceUtil.getId(context, "icon_back"));
        avatar = (CircleImageView) findViewById(CPResourceUtil.getId(context, "act_myuser_ava"));
        nickname = (TextView) findViewById(CPResourceUtil.getId(context, "act_myuser_nc"));
        userNameText = (TextView) findViewById(CPResourceUtil.getId(context, "user_name"));
        ptbText = (TextView) findViewById(CPResourceUtil.getId(context, "ptb_text"));
        giftLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_lb"));
        ptbLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_ptb"));
        accountRechargeLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_zhcz"));
        securityLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_zhaq"));
        verifiedLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_smrz"));
        rechargeRecordLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_czjl"));
        ptbRechargeLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_ptbcz"));
        setUserLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_setuser"));
        changeUserNameButton = (ImageView) findViewById(CPResourceUtil.getId(context, "change_userName"));
        returnLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_return"));
        titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(context, "rl_title_back"));
        // The title back area, the return row and the back icon all just close this screen.
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changeUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNameDialog();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Passes the session id to the set-user screen; loadUserData makes this row visible only
        // when shiwan is "1".
        setUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, Bjkyzh_SetTheUserNameActivity.class);
                intent.putExtra("sessionid", sessionId);
                startActivity(intent);
            }
        });
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, Bjkyzh_GiftPackageCenterActivity.class);
                startActivity(intent);
            }
        });
        ptbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        accountRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen only if the last loaded profile has mobile_verify "1";
                // otherwise a toast asks the user to bind a phone first.
                if (userData.getMobile_verify().equals("1")) {
                    intent = new Intent(context, Bjkyzh_ChangePassWordActivity.class);
                    intent.putExtra("sessionid", sessionId);
                    startActivity(intent);
                    return;
                }
                ToastUtil.showShort(context, "请先绑定手机！");
            }
        });
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneBound picks the screen: false opens the bind screen with type "0", and true
                // opens the unbind screen with the cached mobile.
                if (!phoneBound) {
                    intent = new Intent(context, Bjkyzh_BindPhoneActivity.class);
                    intent.putExtra("sessionid", sessionId);
                    intent.putExtra("type", "0");
                } else {
                    intent = new Intent(context, Bjkyzh_UnBindPhoneActivity.class);
                    intent.putExtra("sessionid", sessionId);
                    intent.putExtra("phone", mobile);
                }
                startActivity(intent);
            }
        });
        verifiedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the cached verification flag, real name and id card number. Before
                // the first successful load these are the static defaults or values left by an
                // earlier instance.
                intent = new Intent(context, Bjkyzh_VerifiedActivity.class);
                intent.putExtra("sessionid", sessionId);
                intent.putExtra("idCard", idCardVerified);
                intent.putExtra("name", realName);
                intent.putExtra("idcard", idCard);
                startActivity(intent);
            }
        });
        rechargeRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, RechargeRecordAcitivy.class);
                intent.putExtra("sessionid", sessionId);
                startActivity(intent);
            }
        });
        ptbRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one passes the user id rather than the session id.
                intent = new Intent(context, PTB_H5Pay_Activity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in dialog, so its buttons and updateNickname
     * act on the latest one.
     */
    private void showChangeNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, CPResourceUtil.getStyleId(context, "dialog"));
        View view = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId(context, "bjkyzh_changeusername_dialog"), null);
        builder.setView(view);
        RelativeLayout title_back = (RelativeLayout) view.findViewById(CPResourceUtil.getId(context, "title_back"));
        TextView title_text = (TextView) view.findViewById(CPResourceUtil.getId(context, "title_text"));
        final EditText editText = (EditText) view.findViewById(CPResourceUtil.getId(context, "et_userName"));
        Button confirm_button = (Button) view.findViewById(CPResourceUtil.getId(context, "confirm"));
        Button close_button = (Button) view.findViewById(CPResourceUtil.getId(context, "btn_close"));
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        title_text.setText("修改昵称");
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a blank or whitespace-only nickname is refused with a toast
                // and nothing is sent.
                String editText_value = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editText_value)) {
                    ToastUtil.showShort(context, "请输入昵称！");
                    return;
                }
                updateNickname(sessionId, editText_value);
            }
        });
        dialog = builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous callbacks and the CPResourceUtil lookups can reach this
        // activity.
        context = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_myusercontent"));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing keys fall back to an empty string, which is still sent with the profile request.
        sessionId = prefs.getString(AgreementConfig.KEY_SESSION_ID, "");
        userId = prefs.getString(AgreementConfig.KEY_USER_ID, "");
        // The profile request is sent before initViews, whose views the reply fills in.
        loadUserData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the ids so a session stored while another screen was on top is used. On first
        // start onResume follows onCreate, so the profile is requested from both.
        sessionId = prefs.getString(AgreementConfig.KEY_SESSION_ID, "");
        userId = prefs.getString(AgreementConfig.KEY_USER_ID, "");
        loadUserData();
    }
}
