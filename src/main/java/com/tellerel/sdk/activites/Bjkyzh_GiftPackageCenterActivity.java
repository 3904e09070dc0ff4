/*
 * Lists gift packages for the signed-in user and lets them claim one. onCreate reads the user id
 * and token from the app's default SharedPreferences, each defaulting to an empty string, and
 * starts the list request. Its success callback appends the results to giftPackages and binds a
 * new GiftPackageAdapter to the ListView. Tapping a row whose style is not "3" sends a claim with
 * the same id and token. A successful claim opens a dialog showing the returned text with a copy
 * button. Failed list loads and failed claims are not reported to the user.
 */
package com.tellerel.sdk.activites;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.adapter.GiftPackageAdapter;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.bean.GiftPackageBean;
import com.tellerel.sdk.verify.GiftClaimApi;
import com.tellerel.sdk.verify.GiftPackageListApi;
import com.tellerel.sdk.callback.Bjkyzh_GetGiftPackageCenterCallBack;
import com.tellerel.sdk.callback.Bjkyzh_GiftPackageCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包中心
 */
public class Bjkyzh_GiftPackageCenterActivity  extends Bjkyzh_BaseActivity{

    Bjkyzh_GiftPackageCenterActivity activity ;
    private TextView titleText;
    private ImageView backButton;
    private ListView listView;
    private GiftPackageAdapter adapter;
    RelativeLayout titleBackLayout;
    /**
     * Filled only from the list request's result. The click handler indexes it by row position,
     * which matches the adapter's order because both come from the same list.
     */
    List <GiftPackageBean>giftPackages = new ArrayList<>();
    private String userId;
    /**
     * Static, so every instance shares it; each onCreate reassigns it from the application
     * context.
     */
    private static SharedPreferences preferences;//获取搜集在本地的信息
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity= this;
        setContentView(CPResourceUtil.getLayoutId(activity,"bjkyzh_act_giftpackage"));
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());//获取存在本地数据
         // Missing values come back as "" and are still sent to both the list request and the
         // claim request.
         userId = preferences.getString(AgreementConfig.KEY_USER_ID,"");
        token = preferences.getString(AgreementConfig.KEY_TOKEN,"");
        // The request starts before initViews binds the views; listView is used only inside its
        // success callback.
        loadGiftPackages(userId,token);
        initViews();
    }

    private void initViews() {
       titleText = findViewById(CPResourceUtil.getId(activity,"title_text"));
        backButton = findViewById(CPResourceUtil.getId(activity,"title_back"));
        listView = findViewById(CPResourceUtil.getId(activity,"my_listView"));
        titleBackLayout = findViewById(CPResourceUtil.getId(activity,"rl_title_back"));
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("游戏礼包");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with style "3" do nothing on tap; every other style triggers a claim for
                // that row's id.
                if(giftPackages.get(position).getStyle().equals("3")){

                }else {
                    // 领取礼包
                    GiftClaimApi.claimGift(activity ,userId,token,giftPackages.get(position).getId()  , new Bjkyzh_GetGiftPackageCenterCallBack() {
                        @Override
                        public void getGetGiftPackageSuccess(String msg) {
                            // The success text is shown as the gift code itself.
                            showGiftCode(msg);
                        }

                        // A failed claim is dropped with no toast or dialog.
                        @Override
                        public void getGetGiftPackageError(String msg) {
                        }
                    });
                }
            }
        });
    }


    /**
     * Builds a dialog from the custom layout and the "dialog" style, puts msg in a selectable text
     * view, and wires up the close and copy buttons.
     */
    private void showGiftCode(String msg) {
        // A new dialog is built on each successful claim, and each close button dismisses its own
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,CPResourceUtil.getStyleId(activity,"dialog"));//参数二为弹窗本身样式
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(CPResourceUtil.getLayoutId(activity,"bjkyzh_gamelb_dialog"), null); //此处为自己定义的弹窗布局
        builder.setView(view);


        final TextView lb_card = view.findViewById(CPResourceUtil.getId(activity,"lb_card"));
        Button btn_close = view.findViewById(CPResourceUtil.getId(activity,"btn_close"));
        Button btn_copy = view.findViewById(CPResourceUtil.getId(activity,"btn_fz"));
        // A one-slot array lets the close listener, created before the dialog exists, reach the
        // dialog that builder.show() returns at the end. An anonymous class can only capture
        // effectively final locals.
        final AlertDialog[] own = new AlertDialog[1];

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                own[0].dismiss();

            }
        });
        // Selectable text lets the user also copy part of the code by hand.
        lb_card.setTextIsSelectable(true);
        lb_card.setText(msg);
        btn_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the text view's current contents, which is msg, to the system clipboard.
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(lb_card.getText());
                ToastUtil.showShort(activity, "复制成功！");
            }
        });


        // show() creates and displays the dialog; storing it here is what lets the close button
        // dismiss it.
        own[0] = builder.show();
    }

    private void loadGiftPackages(String userId, String token) {
        /**
         * userId 用户ID
         * token 用户登陆的token
         */
        GiftPackageListApi.getGiftPackages(this, userId, token, new Bjkyzh_GiftPackageCallBack() {
            @Override
            public void GetGiftSuccess(List<GiftPackageBean> result) {
                // Appends rather than replaces, so the list would grow if this callback ran again.
                giftPackages.addAll(result);
                // The adapter receives result directly, not giftPackages.
                adapter = new GiftPackageAdapter(activity ,result);
                listView.setAdapter(adapter);
            }
            // A failed load leaves the list empty with no message.
            @Override
            public void GetGiftError(String msg) {

            }


        });
    }


}
