/*
 * A bound service that adds a small overlay button to the screen through the window manager and
 * removes it again. Clients bind, take the service from the binder and call showFloat and
 * hideFloat on it. The floatView field is the state those calls share: it is set only after a
 * successful add and cleared on removal, so a second showFloat adds nothing and hideFloat with
 * nothing shown does nothing. Tapping the button opens the user-content activity, and destroying
 * the service removes the button.
 */
package com.tellerel.sdk.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.tellerel.sdk.activites.Bjkyzh_MyUserContentActivity;
import com.tellerel.sdk.util.CPResourceUtil;

/**
 * 悬浮窗服务：显示/隐藏悬浮按钮，点击打开用户中心
 */
public class FloatViewService extends Service {
    private View floatView;// 当前显示的悬浮按钮，未显示时为null

    /**
     * Binder handed to bound clients; getService returns this same service instance so clients can
     * call its methods directly.
     */
    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatViewServiceBinder();
    }

    // 显示悬浮按钮（已显示时不重复添加）
    public void showFloat() {
        if (floatView != null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(CPResourceUtil.getLayoutId(this, "bjkyzh_float_view"), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatViewService.this, Bjkyzh_MyUserContentActivity.class);
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // The overlay window is sized to its content and does not take focus, so key input keeps
        // going to the app beneath; the translucent format allows see-through pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchors the window at the top-left corner; no x or y offset is set, so it sits at the
        // origin.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(view, params);
        // 添加成功后再记下，添加失败时下次还能重试
        floatView = view;
    }

    // 隐藏悬浮按钮
    public void hideFloat() {
        if (floatView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(floatView);
            // Cleared so that a later showFloat inflates and adds a new button instead of
            // returning early.
            floatView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay before the service goes, so the window does not stay attached after
        // the service is destroyed.
        hideFloat();
        super.onDestroy();
    }
}
