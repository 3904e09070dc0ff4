/*
 * Connects a third-party game SDK, reached through the Bjkyzh_InitSdk singleton, to the union
 * SDK's AbsSDKPlugin lifecycle. In the main process, onApplicationCreate reads appId and loginKey
 * from the SDK params JSON; login, pay and role reporting all pass these values on, so that step
 * must come first or the fields stay null. On login, the SDK returns a user id and session id,
 * which are checked on a background thread through tokenVerify before the user is set and success
 * is reported. Valid role reports cache a role id that pay falls back to, and logout clears that
 * cache before telling the game.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.tellerel.sdk.app.Bjkyzh_MyApplication;
import com.tellerel.sdk.callback.Bjkyzh_CancelCallBack;
import com.tellerel.sdk.callback.Bjkyzh_PayResultCallBack;
import com.tellerel.sdk.callback.Bjkyzh_PostRolesCallBack;
import com.tellerel.sdk.core.Bjkyzh_InitSdk;
import com.tellerel.sdk.listener.Bjkyzh_CancellationCallBack;
import com.tellerel.sdk.listener.IBtn_CloseListener;
import com.tellerel.sdk.listener.SetLoginListener;
import com.tellerel.sdk.util.ToastUtil;

import java.util.Hashtable;

import org.json.JSONObject;

public class JzOldSdkPlugin extends AbsSDKPlugin {
    /**
     * Holds the last role that passed the filter in onReportRoleInfo and is cleared by
     * resetCacheRoleInfo; pay reads only the id, as a fallback when the game sends no role id.
     */
    private String mCacheRoleId;
    private String mCacheRoleName;

    /**
     * Both are set only in onApplicationCreate. They become "" when a key is missing, and stay
     * null if parsing throws or the process is not the main one.
     */
    private String APP_ID;
    private String loginKey;

    public JzOldSdkPlugin(Context context) {
        super(context);
    }

    /**
     * Makes sure initSDKDemo runs once per plugin instance, whether onCreate or the onResume
     * fallback triggers it.
     */
    private boolean isInvokeOnCreate = false;

    @Override
    public void onApplicationCreate(Application app) {
        if (MainProcessUtil.isMainProcess(app)) {
            try {
                String params = getSDKParams();
                JSONObject paramsObj = new JSONObject(params);
                // optString with a "" default never throws on a missing key, but malformed params
                // JSON throws in the constructor, which leaves both fields null.
                APP_ID = paramsObj.optString("appId","");
                loginKey = paramsObj.optString("loginKey","");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when parsing the params failed, because the catch block does not return.
            new Bjkyzh_MyApplication().onCreate();
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(final Activity mActivity) {
        debug("onCreate");
        if (!isInvokeOnCreate) {
            isInvokeOnCreate = true;
            debug("Bjkyzh_InitSdk.initSDKDemo");
            Bjkyzh_InitSdk.getInstance().initSDKDemo(mActivity);
        } else {
            debug("已调用过Bjkyzh_InitSdk.initSDKDemo，无需重复调用");
        }
    }

    @Override
    public void onResume(Activity mActivity) {
        debug("onResume");
        // If the host resumes before onCreate was delivered, init runs here, so the SDK's onResume
        // never comes before initSDKDemo.
        if (!isInvokeOnCreate) {
            debug("未调用过onCreate，开始手动调用onCreate");
            onCreate(mActivity);
        }
        Bjkyzh_InitSdk.getInstance().onResume();
    }

    @Override
    public void onPause(Activity mActivity) {
        debug("onPause");
        Bjkyzh_InitSdk.getInstance().onPause();
    }

    @Override
    public void onDestroy(Activity mActivity) {
        debug("onDestroy");
        Bjkyzh_InitSdk.getInstance().destroy(mActivity);
    }

    /**
     * 登录接口
     */
    @Override
    public void login(final Activity mActivity) {
        debug("login");
        // The success callback stores the user id in the uid field, which pay and reportRoleInfo
        // read later, and it does so before the session is verified.
        Bjkyzh_InitSdk.getInstance().initSDk(mActivity, APP_ID, loginKey,
                new SetLoginListener() {
                    @Override
                    public void setLoginSuccess(String userid, String sessionid) {
                        uid = userid;
                        debug("Bjkyzh_InitSdk->setLoginSuccess->用户id="
                                + userid);
                        // The login result reaches the game only from the background verification,
                        // never from this callback.
                        tokenCheck(uid, sessionid);
                    }

                    @Override
                    public void setLoginError(String msg) {
                        // A login error is only shown as a toast; notifyLoginFailed is not called
                        // on this path.
                        ToastUtil.showShort(mActivity, msg);
                    }
                }, new IBtn_CloseListener() {
                    // 关闭登录界面的回调，无需处理
                    @Override
                    public void dialogDis(String msg) {

                    }
                }, new Bjkyzh_CancellationCallBack() {
                    @Override
                    public void cancellation(String s) {
                        ToastUtil.showShort(mActivity, s);

                    }

                    @Override
                    public void cancellationError(String errormsg) {
                    }
                });
    }

    /**
     * 切换账号接口
     */
    @Override
    public void logout(final Activity mActivity) {
        debug("logout");
        // On success, the callback clears the cached role and notifies the game on the UI thread,
        // passing null to onLogout.
        Bjkyzh_InitSdk.getInstance().StartCancellationActivit(mActivity,
                new Bjkyzh_CancellationCallBack() {
                    @Override
                    public void cancellation(String s) {
                        ToastUtil.showShort(mActivity, s);
                        debug("Bjkyzh_InitSdk->cancellation->s=" + s);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing comes before the notification, so a pay made after
                                // switching accounts cannot pick up the previous account's role
                                // id.
                                resetCacheRoleInfo();

                                if (getOnSdkLogoutListener() != null) {
                                    debug("通知游戏登出");
                                    getOnSdkLogoutListener().onLogout(null);
                                } else {
                                    debug("getOnSdkLogoutListener() is null");
                                }
                            }
                        });
                    }

                    @Override
                    public void cancellationError(String errormsg) {
                        debug("Bjkyzh_InitSdk->cancellationError->s=" + errormsg);
                        ToastUtil.showShort(mActivity, errormsg);
                    }
                });
    }

    @Override
    public void pay(final Activity mActivity, PayInfo payInfo) {
        //调用SDK支付方法
        debug("pay");

        // Expected to hold JSON with amount, cporderid and extinfo; an empty value fails the pay
        // at once.
        String mServerPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(mServerPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }

        try {
            JSONObject dataObject = new JSONObject(mServerPayData);

            // The amount is sent to the SDK as a string; {"amount":600} gives "600", and a missing
            // key gives "0".
            int amount = dataObject.optInt("amount", 0);
            String cporderid = dataObject.optString("cporderid", "");
            String extinfo = dataObject.optString("extinfo", "");

            final String roleId;
            // Example: a game role id of "" with cache "1001" gives "1001"; "" with a null cache
            // falls to the second branch and stays ""; null with a null cache gives ""; "2002"
            // gives "2002" whatever the cache holds.
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                roleId = mCacheRoleId;
            } else if (payInfo.getRoleId() != null) {
                roleId = payInfo.getRoleId();
            } else {
                roleId = "";
            }

            // uid is null here if no login success has happened in this instance.
            Bjkyzh_InitSdk.getInstance().startPayActivity(mActivity, APP_ID,
                    cporderid, payInfo.getServerId(), roleId,
                    String.valueOf(amount), uid, extinfo,
                    new Bjkyzh_PayResultCallBack() {
                        @Override
                        public void paySuccess(String s) {
                            debug("Bjkyzh_InitSdk->paySuccess->s=" + s);
                            notifyPaySuccess();
                        }

                        @Override
                        public void payError(String message) {
                            debug("Bjkyzh_InitSdk->payError->s=" + message);
                            notifyPayFailed(message);
                        }

                        @Override
                        public void payCancel(String s) {
                            debug("Bjkyzh_InitSdk->payCancel->s=" + s);
                            notifyPayCancel();
                        }

                        // These two outcomes send no notification to the game.
                        @Override
                        public void payNoOldId(String s) {
                        }

                        @Override
                        public void payNotConfigured(String s) {
                        }
                    });
        } catch (Exception e) {
            // Catches JSON parse errors and anything startPayActivity throws synchronously; the
            // exception message is used when it is not empty.
            e.printStackTrace();
            debug("pay->payError->catch=" + e.getMessage());
            notifyPayFailed(
                    (!TextUtils.isEmpty(e.getMessage())) ? e.getMessage() : "支付失败.");
        }
    }

    /**
     * 这个方法用于上报游戏角色信息
     *
     * @param gameRoleInfo 游戏交互类
     */
    @Override
    public void onReportRoleInfo(RoleInfo gameRoleInfo) {
        // A null role skips caching, and reportRoleInfo then returns without contacting the SDK.
        if (gameRoleInfo != null) {
            debug("JzOldSdkPlugin.onReportRoleInfo->" + gameRoleInfo.getType());

            //缓存有效的角色信息，支付时角色id为空可用其代替
            if (!TextUtils.isEmpty(gameRoleInfo.getRoleId())
                    && !gameRoleInfo.getRoleId().equals("0")
                    && !TextUtils.isEmpty(gameRoleInfo.getRoleName())
                    && !gameRoleInfo.getRoleName().equals("undefine")) {

                mCacheRoleId = gameRoleInfo.getRoleId();
                mCacheRoleName = gameRoleInfo.getRoleName();
                debug("缓存角色信息->cacheRoleId=" + mCacheRoleId + "," + "cacheRoleName="
                        + mCacheRoleName);
            }
        } else {
            debug("JzOldSdkPlugin.onReportRoleInfo->null");
        }

        // Every non-null report is pushed to the SDK, including ones the cache filter rejected.
        reportRoleInfo(gameRoleInfo);
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, OnExitListener onExitListener) {
        debug("退出");
        // onExitListener is never called on either path. Success finishes all activities and kills
        // the process, and an error only shows a toast, so the game keeps running.
        Bjkyzh_InitSdk.getInstance().setLogOut(activity, new Bjkyzh_CancelCallBack() {
            @Override
            public void cancelSuccess() {
                ToastUtil.showShort(activity, "退出游戏");

                //doExit
                finishAllActivity();
                killProcess();
            }

            @Override
            public void cancelError() {
                ToastUtil.showShort(activity, "退出游戏错误");
            }
        });
    }

    @Override
    public void onActivityResult(final Activity mActivity, int requestCode,
                                 int resultCode, Intent data) {
        debug("onActivityResult");

        // 23以上，未开启悬浮窗权限时关闭当前界面
        if (requestCode == Bjkyzh_InitSdk.REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(mActivity)) {
                mActivity.finish();
            }
        }
    }

    /**
     * 登录结果校验
     *
     * @param uid    用户ID
     * @param sessid session
     */
    private void tokenCheck(final String uid, final String sessid) {
        // Verification needs the network, so it runs on a new thread; the notifyLogin calls below
        // run on that thread, not the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("sessionid", sessid);
                    params.put("userid", uid);

                    // A null response and any thrown exception both lead to the same generic
                    // failure message.
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid,
                            params);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // token 校验成功
                            final UserInfo user = createUsdkUserInfo(resp);
                            // The user is set before notifyLoginSuccess. The floating view is
                            // posted to the UI thread, so the game may be notified before the view
                            // appears.
                            setCurrentUser(user);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bjkyzh_InitSdk.showFloatingView();
                                }
                            });

                            notifyLoginSuccess(user);
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败.");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * Written by the login success callback and read by pay and reportRoleInfo; tokenCheck
     * receives its own copy as a parameter.
     */
    private String uid;

    /**
     * Replaces each null role field with "" before the push, and takes the game name from the app
     * via getAppName; both result callbacks only log.
     */
    private void reportRoleInfo(RoleInfo gameRoleInfo) {
        if (gameRoleInfo == null) {
            return;
        }

        String role_name = "";
        if (gameRoleInfo.getRoleName() != null) {
            role_name = gameRoleInfo.getRoleName();
        }
        String role_id = "";
        if (gameRoleInfo.getRoleId() != null) {
            role_id = gameRoleInfo.getRoleId();
        }
        String game_name = getAppName(getContext());

        String server_id = "";
        if (gameRoleInfo.getServerId() != null) {
            server_id = gameRoleInfo.getServerId();
        }

        String rolelevel = "";
        if (gameRoleInfo.getRoleLevel() != null) {
            rolelevel = gameRoleInfo.getRoleLevel();
        }

        String server_name = "";
        if (gameRoleInfo.getServerName() != null) {
            server_name = gameRoleInfo.getServerName();
        }

        // Sends the same APP_ID and loginKey used at login, together with uid, which is null if no
        // login has succeeded.
        Bjkyzh_InitSdk.getInstance().pushRoles(getCurrentActivity(), uid,
                role_name, role_id, APP_ID, game_name, server_id, rolelevel,
                server_name, loginKey, new Bjkyzh_PostRolesCallBack() {
                    @Override
                    public void postSuccess(String success) {
                        debug("Bjkyzh_InitSdk->pushRoles->postSuccess->s="
                                + success);
                    }

                    @Override
                    public void postError(String erro) {
                        debug("Bjkyzh_InitSdk->pushRoles->postError->s=" + erro);
                    }
                });
    }

    /**
     * 清空角色id和角色名，以便下次登录不要使用缓存数据
     */
    private void resetCacheRoleInfo() {
        mCacheRoleId = null;
        mCacheRoleName = null;
    }
}
