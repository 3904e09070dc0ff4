/*
 * Shows a logout confirmation screen. The close icon only dismisses it. The cancel button reports
 * the logout through the SDK singleton's cancel callback, then calls destroy on the SDK with this
 * activity, and finally closes the screen.
 */
package com.tellerel.sdk.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.util.CPResourceUtil;

public class Bjkyzh_LogOutActivity extends Bjkyzh_BaseActivity{
    Bjkyzh_LogOutActivity activity ;
    private Button cancelButton;
    private ImageView closeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(CPResourceUtil.getLayoutId(activity, "bjkyzh_act_logout"));
        initViews();
    }

    private void initViews() {
        closeButton = findViewById(CPResourceUtil.getId(activity,"dia_login_close"));
        cancelButton = findViewById(CPResourceUtil.getId(activity,"bjkyzh_btn_Cancel"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is fetched from the singleton before destroy runs. The getter's
                // result is used without a null check, so it must return a registered callback
                // when this button is pressed.
                Bjkyzh_InitSdk.getInstance().getBjkyzh_cancelCallBack().cancelSuccess();
                Bjkyzh_InitSdk.getInstance().destroy(activity);
                // Closes only after both the callback and destroy have run.
                finish();
            }
        });
    }
}
