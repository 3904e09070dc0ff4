/*
 * Sends the session id, the current password, the new password and its repeat to the
 * change-password endpoint. The reply's message goes to ChangeSuccess when the code is "1" and to
 * ChangeError otherwise. The new password and its repeat are sent as given in separate fields;
 * this method does not compare them.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_ChangePassWordCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码
 */
public class ChangePasswordApi {
    /*用原密码修改密码*/
    public static void changePassword(Activity activity, String sessionId, String oldPassword, String newPassword,
                                      String rePassword, final Bjkyzh_ChangePassWordCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.CHANGE_PASSWORD_URL)
                .addParams("sessionid", sessionId)
                .addParams("passwd", oldPassword)
                .addParams("new_passwd", newPassword)
                .addParams("re_passwd", rePassword)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String data, int id) {
                        Map<String, Object> map = JsonUtil.parseJsonObject(data);
                        String code = (String) map.get("code");
                        String message = (String) map.get("message");
                        // Only the string "1" counts as success; a missing or different code goes
                        // to ChangeError with whatever message the reply carries, or null.
                        if ("1".equals(code)) {
                            callback.ChangeSuccess(message);
                        } else {
                            callback.ChangeError(message);
                        }
                    }
                });
    }
}
