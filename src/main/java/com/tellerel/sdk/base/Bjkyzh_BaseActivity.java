/*
 * Gives every screen that extends it a window without a title bar.
 */
package com.tellerel.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 界面基类：去掉标题栏（子类在super.onCreate之后再setContentView）
 */
public class Bjkyzh_BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView or Android throws, which is why
        // subclasses set content only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
