/*
 * Shows a confirmation screen with two choices. Closing it with either the button or the icon
 * reports "取消" to the SDK's cancellation callback and finishes. Switching account reports "注销",
 * opens the login screen, closes Bjkyzh_SmallAccountNumber through closeActivity and finishes.
 */
package com.tellerel.sdk.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellerel.sdk.activites.demo.Bjkyzh_LoginActivity;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.util.CPResourceUtil;

public class Bjkyzh_CancellationActivitty extends Bjkyzh_BaseActivity {
    Button closeButton;
    Button switchAccountButton;
    ImageView closeIcon;

    /**
     * Set in onCreate before initViews, since the view lookups, the Intent and closeActivity all
     * use it.
     */
    static  Bjkyzh_CancellationActivitty instance;

    private void initViews() {
        closeButton =  findViewById(CPResourceUtil.getId(instance,"btn_close"));
        switchAccountButton =  findViewById(CPResourceUtil.getId(instance,"btn_zh"));
        closeIcon =  findViewById(CPResourceUtil.getId(instance,"iv_btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_InitSdk.getmCancellationCallBack().cancellationError("取消");
                finish();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bjkyzh_InitSdk.getmCancellationCallBack().cancellationError("取消");
                finish();
            }
        });
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is told first, then the login screen is started before this screen
                // and the account screen close.
                Bjkyzh_InitSdk.getmCancellationCallBack().cancellation("注销");
                Intent intent= new Intent(instance, Bjkyzh_LoginActivity.class);
                startActivity(intent);
                Bjkyzh_SmallAccountNumber.closeActivity(instance);
                finish();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_act_cancellation"));
        initViews();
    }
}
