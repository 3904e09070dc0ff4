/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: the bridge that a
 * channel plugin extends. The host gives the params JSON and the current activity and sets the
 * listener that hears the notify calls; the rest is what the plugin calls. tokenVerify stands in
 * for the union sign-in service and answers from its input alone.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.plugin.TokenVerifyResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class AbsSDKPlugin {
    private final Context context;
    private final List<Activity> activities = new ArrayList<>();
    private String sdkParams;
    private Activity currentActivity;
    private UserInfo currentUser;
    private SdkListener listener;

    public AbsSDKPlugin(Context context) {
        this.context = context;
        // 记录未销毁的界面，退出时全部关闭
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        activities.add(activity);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        activities.remove(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
    }

    public abstract void onApplicationCreate(Application app);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener onExitListener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    // 宿主一侧
    public void setSDKParams(String params) {
        sdkParams = params;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setSdkListener(SdkListener sdkListener) {
        listener = sdkListener;
    }

    // 插件一侧
    protected void debug(String msg) {
        Log.d("USDK", msg);
    }

    protected String getSDKParams() {
        return sdkParams;
    }

    protected Context getContext() {
        return context;
    }

    protected Activity getCurrentActivity() {
        return currentActivity;
    }

    protected String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.getUserId());
    }

    protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) {
        String sessionId = (String) params.get("sessionid");
        String userId = (String) params.get("userid");
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userId)) {
            return new TokenVerifyResponse(false, null, "token verify failed: empty sessionid or userid");
        }
        return new TokenVerifyResponse(true, userId, "");
    }

    protected void notifyLoginSuccess(UserInfo user) {
        if (listener != null) {
            listener.onLoginSuccess(user);
        }
    }

    protected void notifyLoginFailed(String msg) {
        if (listener != null) {
            listener.onLoginFailed(msg);
        }
    }

    protected void notifyPaySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    protected void notifyPayFailed(String msg) {
        if (listener != null) {
            listener.onPayFailed(msg);
        }
    }

    protected void notifyPayCancel() {
        if (listener != null) {
            listener.onPayCancel();
        }
    }

    protected SdkListener getOnSdkLogoutListener() {
        return listener;
    }

    protected void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    protected void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
