/*
 * Sends a real-name check of session id, name and ID number to AgreementConfig.verifyUrl as a POST
 * and reports the outcome to the given Bjkyzh_VerifiedCallBack. A null or empty session id is sent
 * as an empty string. A network failure passes a fixed message to VerifiedError; otherwise the
 * JSON code field picks VerifiedSuccess for "1" or VerifiedError for "0", each with the server's
 * message.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;
import android.text.TextUtils;

import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.callback.Bjkyzh_VerifiedCallBack;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 实名认证
 */
public class IdentityVerifier {
    /*用户实名认证*/
    public static void verifyIdentity(Activity activity, String session_id, String name, String idcard,
                               final Bjkyzh_VerifiedCallBack callback){
        OkHttpUtils.post()
                .url(AgreementConfig.verifyUrl)
                .addParams("sessionid", TextUtils.isEmpty(session_id)? "" : session_id)
                .addParams("name", name)
                .addParams("idcard", idcard)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.VerifiedError("网络连接失败");
                    }

                    @Override
                    public void onResponse(String data, int id) {
                        Map<String, Object> map = JsonUtil.parseJsonObject(data);
                        // The cast expects code as a string; a missing code or any value other
                        // than "1" and "0" calls neither method, so the caller hears nothing.
                        String code = (String) map.get("code");
                        if ("1".equals(code)) {
                            String message = (String) map.get("message");
                            callback.VerifiedSuccess(message);
                        } else if ("0".equals(code)) {
                            String message = (String) map.get("message");
                            callback.VerifiedError(message);
                        }
                    }
                });
    }

}
