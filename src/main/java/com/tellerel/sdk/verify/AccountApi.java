/*
 * Posts a session id and the chosen user name and password to the set-user-name endpoint and
 * reports the result to the callback. As in the other request classes here,
 * JsonUtil.parseJsonObject flattens the reply, a code of "1" means success, and the message goes
 * to the success or error method. The callback is called only from onResponse, so it is reached
 * only when a response arrives.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_SetUserCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 设置用户名（试玩账号）
 */
public class AccountApi {
    /*设置用户名和密码*/
    public static void setUserName(Activity activity, String sessionId, String userName, String password,
                                   final Bjkyzh_SetUserCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.SET_USER_NAME_URL)
                .addParams("sessionid", sessionId)
                .addParams("user_name", userName)
                .addParams("passwd", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String data, int id) {
                        Map<String, Object> map = JsonUtil.parseJsonObject(data);
                        // The code is compared as text: only "1" succeeds. A missing or different
                        // code goes to setUserError, and the message is null if the reply has
                        // none.
                        String code = (String) map.get("code");
                        String message = (String) map.get("message");
                        if ("1".equals(code)) {
                            callback.setUserSuccess(message);
                        } else {
                            callback.setUserError(message);
                        }
                    }
                });
    }
}
