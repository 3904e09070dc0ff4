/*
 * Holds, in static fields, the callbacks and settings that the SDK's screens and services share,
 * and offers entry points that store a caller's callback and then start an activity for login,
 * registration, logout, account cancellation or payment. Each such method overwrites a single
 * static slot, so the latest caller's callback is the one the matching getter returns. initSDKDemo
 * has to run before onResume and requestAlertWindowPermission, because they use the preferences
 * and Activity it stores. The floating window is reached through mFloatViewService, which
 * mServiceConnection fills when bound and clears on disconnect; showing and hiding do nothing
 * while it is null.
 */
package com.tellerel.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.tellerel.sdk.activites.Bjkyzh_CancellationActivitty;
import com.tellerel.sdk.activites.Bjkyzh_LogOutActivity;
import com.tellerel.sdk.activites.H5Pay_Activity;
import com.tellerel.sdk.activites.demo.Bjkyzh_LoginActivity;
import com.tellerel.sdk.activites.demo.Bjkyzh_PhoneRegisterActivity;
import com.tellerel.sdk.activites.demo.Bjkyzh_UserRegisterActivity;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.verify.RoleApi;
import com.tellerel.sdk.callback.Bjkyzh_CancelCallBack;
import com.tellerel.sdk.callback.Bjkyzh_LoginfailedCallBack;
import com.tellerel.sdk.callback.Bjkyzh_PayResultCallBack;
import com.tellerel.sdk.callback.Bjkyzh_PostRolesCallBack;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.listener.Bjkyzh_CancellationCallBack;
import com.tellerel.sdk.listener.IBtn_CloseListener;
import com.tellerel.sdk.listener.RegisterCallBack;
import com.tellerel.sdk.listener.SetLoginListener;
import com.tellerel.sdk.ui.FloatViewService;
import com.tellerel.sdk.util.UtilBox;

import java.util.List;

public class Bjkyzh_InitSdk {
    /**
     * Accounts that LoginFailed read from the database just before deleting them; nothing else in
     * this class assigns or reads it.
     */
    private static List<AccountNumber> list;
    /**
     * Default preferences of the application, set by initSDKDemo; onResume reads the user id from
     * here and throws a NullPointerException if initSDKDemo never ran.
     */
    private static SharedPreferences sp;
    /**
     * Callback slots like this one are static, so the assignments through this in the instance
     * methods replace one value shared by the whole process.
     */
    private static Bjkyzh_PayResultCallBack mPayCallBack;
    private static RegisterCallBack mRegister;
    private static SetLoginListener mLoginListener;
    private static IBtn_CloseListener mIBtn_closeListener;
    private static Bjkyzh_LoginfailedCallBack mloginFailedCallBack;
    private static Bjkyzh_PostRolesCallBack mPostRolesCallBack;
    private static Bjkyzh_CancellationCallBack mCancellationCallBack;
    private String uid;
    /**
     * Activity passed to initSDKDemo; requestAlertWindowPermission shows its dialog on it and
     * launches the overlay settings screen from it.
     */
    private static Activity context;
    /**
     * Set by mServiceConnection once the floating-view service is bound; null before that and
     * after a disconnect.
     */
    public static FloatViewService mFloatViewService;
    //悬浮窗权限请求码
    public static int REQUEST_CODE = 10086;
    /**
     * APPID and LoginKey are assigned only in initSDk and stay null until it runs.
     */
    public static String APPID;
    public static String LoginKey;
    public static String AUTHOR="1";
    private static AccountDBDao db;
    private static Bjkyzh_CancelCallBack mBjkyzh_cancelCallBack;//设置用户登出回调接口
    /**
     * 使用静态内部类实现单例模式
     */
    private static class Holder {
        /**
         * Class initialization of Holder builds the instance on the first getInstance call,
         * exactly once, with no explicit locking.
         */
        private static final Bjkyzh_InitSdk INSTANCE = new Bjkyzh_InitSdk();
    }

    public static Bjkyzh_InitSdk getInstance() {
        return Holder.INSTANCE;
    }

    /*注销账号回调*/
    public static Bjkyzh_CancellationCallBack getmCancellationCallBack() {
        return mCancellationCallBack;
    }

    /*提交角色信息回调*/
    public static Bjkyzh_PostRolesCallBack getmPostRolesCallBack() {
        return mPostRolesCallBack;
    }

    public static Bjkyzh_LoginfailedCallBack getMloginFailedCallBack() {
        return mloginFailedCallBack;
    }
    public Bjkyzh_CancelCallBack getBjkyzh_cancelCallBack(){
        return mBjkyzh_cancelCallBack;
    }
    public IBtn_CloseListener getmIBtn_closeListener() {
        return mIBtn_closeListener;
    }

    public RegisterCallBack getmRegister() {
        return mRegister;
    }

    public Bjkyzh_PayResultCallBack getmPayCallBack() {
        return mPayCallBack;
    }

    public SetLoginListener getmLoginListener() {
        return mLoginListener;
    }

    public void LoginFailed(final Activity activity,Bjkyzh_LoginfailedCallBack mloginFailedCallBack){
        // Stored before any other step so the getter call at the end returns this same callback.
        this.mloginFailedCallBack=mloginFailedCallBack;
        db = new AccountDBDao(activity);
        db.openDataBase();
        // Reading comes before deleteAllData, so the removed accounts remain available in list
        // afterwards.
        list = db.queryDataList();
        db.deleteAllData();
        db.closeDataBase();
        //关闭登录界面
        Bjkyzh_LoginActivity.closeLogin(activity);
        hideFloatingView();
        // Invokes the callback just stored, with a fixed message; a null callback fails here with
        // a NullPointerException, after the accounts are already deleted.
        Bjkyzh_InitSdk.getInstance().getMloginFailedCallBack().loginFailed("登录失败,注销账户");
    }
    public void initSDk(final Activity activity, String appid,String loginKey,SetLoginListener mLoginListener,
                        IBtn_CloseListener mIBtn_closeListener,Bjkyzh_CancellationCallBack mCancellationCallBack){
        APPID=appid;
        LoginKey=loginKey;
        // The listener and cancellation callback share slots with start_registActivity,
        // Start_UserRegisterActivity and StartCancellationActivit, so a later call to any of those
        // replaces what is set here.
        this.mLoginListener = mLoginListener;
        this.mIBtn_closeListener=mIBtn_closeListener;
        this.mCancellationCallBack=mCancellationCallBack;
        Intent intent = new Intent(activity, Bjkyzh_LoginActivity.class);
        activity.startActivity(intent);
    }
    //原始注销
    public void setLogOut(final Activity activity, Bjkyzh_CancelCallBack mBjkyzh_cancelCallBack){
        this.mBjkyzh_cancelCallBack=mBjkyzh_cancelCallBack;
        Intent intent=new Intent(activity, Bjkyzh_LogOutActivity.class);
        activity.startActivity(intent);
    }
    //统一注销
    public void StartCancellationActivit(Context context, Bjkyzh_CancellationCallBack mCancellationCallBack){
        this.mCancellationCallBack = mCancellationCallBack;
        Intent intent = new Intent(context,Bjkyzh_CancellationActivitty.class);
        context.startActivity(intent);
    }
    //发起支付
    public void startPayActivity(Context context, String appid, String orderId, String serverId,
                                    String charId, String money, String userId, String extend, Bjkyzh_PayResultCallBack mPayCallBack) {
        this.mPayCallBack=mPayCallBack;
        // Each argument goes into the intent under a fixed key (orderId as cporderid, extend as
        // extinfo), so the receiving activity finds them only under these exact names; the appid
        // argument is sent, not the static APPID.
        Intent intent = new Intent(context, H5Pay_Activity.class);
        intent.putExtra("money",money);
        intent.putExtra("user_id",userId);
        intent.putExtra("cporderid",orderId);
        intent.putExtra("appid",appid);
        intent.putExtra("serverid",serverId);
        intent.putExtra("charid",charId);
        intent.putExtra("extinfo",extend);
        context.startActivity(intent);
    }
    /**
     * 初始化SDK
     * 初始化SDK的相关操作
     * */
    public void initSDKDemo(Activity context) {
        this.context = context;
        // Preferences come from the application context, so the stored SharedPreferences does not
        // hold on to this Activity.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Runs after context is set, because the permission check and the dialog both use that
        // static Activity.
        Bjkyzh_InitSdk.getInstance().requestAlertWindowPermission();
    }

    /*提交角色信息*/
    public void pushRoles(final Activity activity, String uid, String role_name, String role_id, String appid, String game_name, String server_id, String role_level, String server_name, String loginKey, final Bjkyzh_PostRolesCallBack mPostRolesCallBack)
    {
        this.mPostRolesCallBack=mPostRolesCallBack;
        // The signature is md5 of uid, role id and login key joined with no separator. For example
        // "k", "7" and "100" give md5("k7100").
        String md5=uid+role_id+loginKey;
        // The inner callback goes back through the getter instead of the parameter, so if
        // pushRoles is called again before a reply, both replies reach the newest callback.
        RoleApi.postRoles(activity,uid,role_name,role_id,appid,game_name,server_id,role_level,server_name, UtilBox.md5(md5),new Bjkyzh_PostRolesCallBack() {
            @Override
            public void postSuccess(String result) {
                Bjkyzh_InitSdk.getInstance().getmPostRolesCallBack().postSuccess(result);
            }

            @Override
            public void postError(String result) {
                Bjkyzh_InitSdk.getInstance().getmPostRolesCallBack().postError(result);
            }
        });
    }

    public void start_registActivity(Context context, SetLoginListener mLoginListener) {
        this.mLoginListener = mLoginListener;
        Intent intent = new Intent(context, Bjkyzh_PhoneRegisterActivity.class);
        context.startActivity(intent);
    }

    public void Start_UserRegisterActivity(Context context,SetLoginListener mLoginListener){
        this.mLoginListener = mLoginListener;
        Intent intent = new Intent(context,Bjkyzh_UserRegisterActivity.class);
        context.startActivity(intent);
    }

    public void destroy(final Activity activity) {
        try {
            Intent i = new Intent(activity, FloatViewService.class);
            // Any exception from stopping or unbinding, such as unbindService's
            // IllegalArgumentException when nothing is bound, is swallowed, so a second destroy
            // call has no visible effect.
            activity.stopService(i);
            activity.unbindService(mServiceConnection);
        } catch (Exception e) {

        }
    }

    //创建一个服务连接
    public static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder FloatViewService returns; a different binder type
            // would throw ClassCastException here.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
        }

        // 程序因为某些原因奔溃
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field turns showFloatingView and hideFloatingView into no-ops until
            // onServiceConnected runs again.
            mFloatViewService = null;
        }
    };

    /**
     * 请求获取悬浮框权限
     */
    public static void requestAlertWindowPermission() {
        // Below API 23 the overlay permission is granted at install, so nothing is checked or
        // shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the static context, so calling this before initSDKDemo throws a
            // NullPointerException.
            if(!Settings.canDrawOverlays(context)){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("应用程序需要获取悬浮窗权限,无此权限程序不能运行!");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // Started for a result on the stored Activity; the outcome comes back with
                        // REQUEST_CODE and is not checked in this class.
                        context.startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                // Not cancelable, so Back or a tap outside cannot dismiss it; the settings button
                // is the only way out.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }
    //显示实例
    public static void showFloatingView(){
        if (mFloatViewService!=null) {
            mFloatViewService.showFloat();
        }
    }
    //隐藏实例
    public static void hideFloatingView(){
        if (mFloatViewService!=null) {
            mFloatViewService.hideFloat();
        }
    }
    //activity 可见创建
    public void onResume() {
        // An absent key yields the empty default; for example, before any login the id is "" and
        // the floating window stays hidden, while any stored id shows it.
        uid = sp.getString(AgreementConfig.KEY_USER_ID, "");
        if (!uid.equals("")){
            showFloatingView();
        }
    }
    //activity 可见结束
    public void onPause(){
        // Hides without checking the user id, so the window disappears whenever the host Activity
        // pauses.
        hideFloatingView();
    };
}
