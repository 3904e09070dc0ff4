/*
 * Logs in with a user name and password, sending the appid, the time and a sign computed by the
 * caller along with them. On code "1" it saves the account to the local account database, then
 * writes the uid, session id, user name and password to default shared preferences, and only then
 * calls listener.Success. Any other code passes the reply's message to listener.Error. Because
 * storage comes first, code in Success can read the saved values.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellerel.sdk.bean.AccountNumber;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.db.AccountDBDao;
import com.tellerel.sdk.listener.Bjkyzh_AccountInitializationListener;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 账号登录
 */
public class AccountLoginApi {
    /*账号密码登录，成功后保存账号与登录信息*/
    public static void login(final Activity activity, String appid, final String user, final String psd, Long timestamp,
                             String sign, final Bjkyzh_AccountInitializationListener listener) {
        OkHttpUtils.post()
                .url(AgreementConfig.LOGIN_URL)
                .addParams("appid", appid)
                .addParams("user_name", user)
                .addParams("passwd", psd)
                .addParams("time", String.valueOf(timestamp))
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String data, int id) {
                        Map<String, Object> map = JsonUtil.parseJsonObject(data);
                        String code = (String) map.get("code");
                        if ("1".equals(code)) {
                            String uid = (String) map.get("uid");
                            String userName = (String) map.get("user_name");
                            String idcardVerify = (String) map.get("idcard_verify");
                            String sessionId = (String) map.get("sessionid");
                            // 保存账号到本地数据库（有则更新）
                            AccountNumber account = new AccountNumber();
                            // The saved name and password are the ones passed in, not the
                            // user_name from the reply, which goes only to the listener.
                            account.setUser_name(user);
                            account.setPassword(psd);
                            account.setUid(uid);
                            AccountDBDao dao = new AccountDBDao(activity);
                            dao.openDataBase();
                            dao.queryData(uid, account);
                            // 保存登录信息
                            SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                            // Written to the application context's default preferences, so every
                            // activity in the app reads the same values.
                            editor.putString(AgreementConfig.KEY_USER_ID, uid);
                            editor.putString(AgreementConfig.KEY_SESSION_ID, sessionId);
                            // The session id is stored under both the session key and the token
                            // key, so readers of either key get the same value.
                            editor.putString(AgreementConfig.KEY_TOKEN, sessionId);
                            editor.putString(AgreementConfig.KEY_ACCOUNT, user);
                            editor.putString(AgreementConfig.KEY_PASSWORD, psd);
                            // commit writes synchronously, so the values are saved before Success
                            // runs.
                            editor.commit();
                            listener.Success(uid, userName, idcardVerify, sessionId);
                        } else {
                            String message = (String) map.get("message");
                            listener.Error(message);
                        }
                    }
                });
    }
}
