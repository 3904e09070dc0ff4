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

/**
 * Screen for the signed-in account. It loads the profile from the server, shows or hides each
 * entry by account type, and opens the follow-up screens with the session id.
 */
public class Bjkyzh_MyUserContentActivity extends Bjkyzh_BaseActivity {
    private static String idCard;
    private CircleImageView avatar;
    private ImageView backIcon;
    private ImageView changeUserNameButton;
    private RelativeLayout returnLayout;
    private TextView userNameText;
    private String userId;
    /**
     * Static, so the value is shared by every instance and kept after this screen closes. It is
     * only overwritten when the server reports idcard_verify as "0" or "1"; any other value keeps
     * the previous state.
     */
    private static String idCardVerified = "YES";
    /**
     * realName, idCard and mobile are static and refreshed on each successful profile load. The
     * click handlers read whatever the most recent load stored.
     */
    private static String realName = null;
    private static String mobile = null;
    /**
     * Set only by the profile callback. It chooses between the bind-phone and unbind-phone
     * screens, so before the first response it is false.
     */
    boolean phoneBound;
    private TextView ptbText;
    private RelativeLayout rechargeRecordLayout;
    private TextView nickname;
    private RelativeLayout securityLayout;
    private RelativeLayout verifiedLayout;
    private RelativeLayout setUserLayout;
    private RelativeLayout accountRechargeLayout;
    private RelativeLayout lbLayout;
    private RelativeLayout ptbLayout;
    private RelativeLayout ptbRechargeLayout;
    private RelativeLayout titleBackLayout;
    private AlertDialog dialog;
    private Intent intent;
    private Bjkyzh_MyUserContentActivity context;
    /**
     * Starts as an empty bean so the recharge click has an object to read before the first
     * response. It is replaced by the bean from each successful load.
     */
    private DataBean userData = new DataBean();
    private String sessionId;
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
                ToastUtil.showShort(Bjkyzh_MyUserContentActivity.this.context, "网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // The code is cast to String, so the server must send it as a string such as "1",
                // not as a number.
                String code = (String) JsonUtil.parseJsonObject(response).get("code");
                if ("0".equals(code)) {
                    ToastUtil.showShort(Bjkyzh_MyUserContentActivity.this.context, "修改失败");
                } else if ("1".equals(code)) {
                    ToastUtil.showShort(Bjkyzh_MyUserContentActivity.this.context, "修改成功");
                    Bjkyzh_MyUserContentActivity.this.loadUserData();
                    // Depends on showChangeNameDialog having assigned dialog, which is always the
                    // case when this runs from its confirm button.
                    Bjkyzh_MyUserContentActivity.this.dialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the profile for the current userId and sessionId and sets visibility from it. The
     * callback writes to views assigned in initViews. Errors are ignored, so on failure the screen
     * keeps its previous contents.
     */
    private void loadUserData() {
        UserInfoRequest.getUserContent(this.context, this.userId, this.sessionId, new Bjkyzh_MyUserContentCallback() {
            @Override
            public void MyUserContentError(String error) {
            }

            @Override
            public void MyUserContentSuccess(DataBean dataBean, VipBean vipBean) {
                Bjkyzh_MyUserContentActivity.this.userData = dataBean;
                // The same value is written again below with a "0.00" fallback. That later write
                // is the one that stays on screen.
                Bjkyzh_MyUserContentActivity.this.ptbText.setText(dataBean.getCoin());
                Bjkyzh_MyUserContentActivity.this.nickname.setText(dataBean.getPet_name());
                Bjkyzh_MyUserContentActivity.this.userNameText.setText("账号:" + dataBean.getUser_name());
                // The account type decides which entries are shown. shiwan "1" shows the
                // set-username entry and leaves the security and account-recharge entries as the
                // layout defines them. Otherwise, set-username is hidden and security plus account
                // recharge are shown.
                if (dataBean.getShiwan().equals("1")) {
                    Bjkyzh_MyUserContentActivity.this.setUserLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.rechargeRecordLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.verifiedLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.ptbRechargeLayout.setVisibility(0);
                    if (dataBean.getIdcard_verify().equals("0")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "YES";
                    }
                } else if (dataBean.getEmail_verify().equals("1") || dataBean.getMobile_verify().equals("1")) {
                    Bjkyzh_MyUserContentActivity.this.rechargeRecordLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.verifiedLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.securityLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.accountRechargeLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.ptbRechargeLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.setUserLayout.setVisibility(8);
                    Bjkyzh_MyUserContentActivity.this.phoneBound = dataBean.getMobile_verify().equals("1");
                    if (dataBean.getIdcard_verify().equals("0")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "YES";
                    }
                } else {
                    Bjkyzh_MyUserContentActivity.this.rechargeRecordLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.verifiedLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.setUserLayout.setVisibility(8);
                    Bjkyzh_MyUserContentActivity.this.securityLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.accountRechargeLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.ptbRechargeLayout.setVisibility(0);
                    Bjkyzh_MyUserContentActivity.this.phoneBound = false;
                    if (dataBean.getIdcard_verify().equals("0")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "NO";
                    } else if (dataBean.getIdcard_verify().equals("1")) {
                        Bjkyzh_MyUserContentActivity.idCardVerified = "YES";
                    }
                }
                Bjkyzh_MyUserContentActivity.realName = dataBean.getName();
                Bjkyzh_MyUserContentActivity.idCard = dataBean.getIdcard();
                Bjkyzh_MyUserContentActivity.mobile = dataBean.getMobile();
                // A null coin value shows as "0.00" instead of an empty balance.
                if (dataBean.getCoin() != null) {
                    Bjkyzh_MyUserContentActivity.this.ptbText.setText(dataBean.getCoin());
                } else {
                    Bjkyzh_MyUserContentActivity.this.ptbText.setText("0.00");
                }
            }
        });
    }

    /**
     * Binds the views by resource name through CPResourceUtil, so the layout must contain every id
     * named here. Each entry then opens its screen, usually passing sessionid as an extra.
     */
    private void initViews() {
        this.backIcon = (ImageView) findViewById(CPResourceUtil.getId(this.context, "icon_back"));
        this.avatar = (CircleImageView) findViewById(CPResourceUtil.getId(this.context, "act_myuser_ava"));
        this.nickname = (TextView) findViewById(CPResourceUtil.getId(this.context, "act_myuser_nc"));
        this.userNameText = (TextView) findViewById(CPResourceUtil.getId(this.context, "user_name"));
        this.ptbText = (TextView) findViewById(CPResourceUtil.getId(this.context, "ptb_text"));
        this.lbLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_lb"));
        this.ptbLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_ptb"));
        this.accountRechargeLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_zhcz"));
        this.securityLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_zhaq"));
        this.verifiedLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_smrz"));
        this.rechargeRecordLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_czjl"));
        this.ptbRechargeLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_ptbcz"));
        this.setUserLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_setuser"));
        this.changeUserNameButton = (ImageView) findViewById(CPResourceUtil.getId(this.context, "change_userName"));
        this.returnLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_return"));
        this.titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(this.context, "rl_title_back"));
        this.titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.finish();
            }
        });
        this.returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.finish();
            }
        });
        this.changeUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.showChangeNameDialog();
            }
        });
        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.finish();
            }
        });
        this.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.setUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_SetTheUserNameActivity.class);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
        this.lbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_GiftPackageCenterActivity.class);
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
        this.ptbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // This entry opens the change-password screen, but only when the mobile is verified. It
        // reads userData, so before the first response it uses the empty initial bean.
        this.accountRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Bjkyzh_MyUserContentActivity.this.userData.getMobile_verify().equals("1")) {
                    Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_ChangePassWordActivity.class);
                    Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                    Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
                    return;
                }
                ToastUtil.showShort(Bjkyzh_MyUserContentActivity.this.context, "请先绑定手机！");
            }
        });
        this.securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "type" "0" is passed only to the bind screen. The unbind screen gets the stored
                // mobile number instead.
                if (!Bjkyzh_MyUserContentActivity.this.phoneBound) {
                    Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_BindPhoneActivity.class);
                    Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                    Bjkyzh_MyUserContentActivity.this.intent.putExtra("type", "0");
                } else {
                    Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_UnBindPhoneActivity.class);
                    Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                    Bjkyzh_MyUserContentActivity.this.intent.putExtra("phone", Bjkyzh_MyUserContentActivity.mobile);
                }
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
        this.verifiedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "idCard" carries the "YES"/"NO" status while "idcard" carries the number itself.
                // The two keys differ only by case.
                Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, Bjkyzh_VerifiedActivity.class);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("idCard", Bjkyzh_MyUserContentActivity.idCardVerified);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("name", Bjkyzh_MyUserContentActivity.realName);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("idcard", Bjkyzh_MyUserContentActivity.idCard);
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
        this.rechargeRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, RechargeRecordAcitivy.class);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("sessionid", Bjkyzh_MyUserContentActivity.this.sessionId);
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
        this.ptbRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen receives user_id, not sessionid like the other screens.
                Bjkyzh_MyUserContentActivity.this.intent = new Intent(Bjkyzh_MyUserContentActivity.this.context, PTB_H5Pay_Activity.class);
                Bjkyzh_MyUserContentActivity.this.intent.putExtra("user_id", Bjkyzh_MyUserContentActivity.this.userId);
                Bjkyzh_MyUserContentActivity.this.startActivity(Bjkyzh_MyUserContentActivity.this.intent);
            }
        });
    }

    /**
     * Builds the nickname dialog and stores it in dialog so the close buttons and updateNickname
     * can dismiss it. Each call creates a new dialog and replaces the reference.
     */
    private void showChangeNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, CPResourceUtil.getStyleId(this.context, "dialog"));
        View view2 = LayoutInflater.from(this.context).inflate(CPResourceUtil.getLayoutId(this.context, "bjkyzh_changeusername_dialog"), null);
        builder.setView(view2);
        RelativeLayout title_back = (RelativeLayout) view2.findViewById(CPResourceUtil.getId(this.context, "title_back"));
        TextView title_text = (TextView) view2.findViewById(CPResourceUtil.getId(this.context, "title_text"));
        final EditText editText = (EditText) view2.findViewById(CPResourceUtil.getId(this.context, "et_userName"));
        Button confirm_button = (Button) view2.findViewById(CPResourceUtil.getId(this.context, "confirm"));
        Button close_button = (Button) view2.findViewById(CPResourceUtil.getId(this.context, "btn_close"));
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.dialog.dismiss();
            }
        });
        title_text.setText("修改昵称");
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_MyUserContentActivity.this.dialog.dismiss();
            }
        });
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so a nickname made only of spaces counts as empty and is
                // never sent.
                String editText_value = editText.getText().toString().trim();
                if (TextUtils.isEmpty(editText_value)) {
                    ToastUtil.showShort(Bjkyzh_MyUserContentActivity.this.context, "请输入昵称！");
                    return;
                }
                Bjkyzh_MyUserContentActivity.this.updateNickname(Bjkyzh_MyUserContentActivity.this.sessionId, editText_value);
            }
        });
        // show() both creates and displays the dialog. The listeners above read this field only
        // after a click, by which time it has been assigned.
        this.dialog = builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The layout must be set before initViews, because findViewById looks up views in this
        // content.
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_myusercontent"));
        // Stored statically and reused by onResume, so the session and user id are read from the
        // default preferences again each time.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.sessionId = prefs.getString(AgreementConfig.KEY_SESSION_ID, "");
        this.userId = prefs.getString(AgreementConfig.KEY_USER_ID, "");
        // The request is sent before the views are bound. Its callback relies on arriving after
        // initViews has assigned them.
        loadUserData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The values are re-read and reloaded on each resume, so changes made in the child screens
        // (nickname, phone binding, verification) show up on return. On the first start this
        // repeats the load made in onCreate.
        this.sessionId = prefs.getString(AgreementConfig.KEY_SESSION_ID, "");
        this.userId = prefs.getString(AgreementConfig.KEY_USER_ID, "");
        loadUserData();
    }
}
