/*
 * Sends a phone number to the send-code endpoint, and later that phone number with the typed code
 * to the check endpoint, both as POST form parameters through OkHttpUtils. Both requests use the
 * one response handler built by answer. That handler reports every outcome, network failure
 * included, to the same two methods of the recover-password callback, so sending and checking come
 * back to the caller in the same way.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_RecoverPasswordCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 发送手机验证码
 */
public class VerifyCodeSender {
    /*发送验证码；验证码只发到手机，提交时由服务器核对*/
    public static void sendCode(Activity activity, String phone, final Bjkyzh_RecoverPasswordCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.SEND_CODE_URL)
                .addParams("phone", phone)
                .build()
                .execute(answer(callback));
    }

    /*向服务器核对手机收到的验证码*/
    public static void checkCode(String phone, String verifyCode, final Bjkyzh_RecoverPasswordCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.CHECK_CODE_URL)
                .addParams("phone", phone)
                .addParams("code", verifyCode)
                .build()
                .execute(answer(callback));
    }

    /*两个接口的回答形式相同：code为"1"成功，success里是提示*/
    private static StringCallback answer(final Bjkyzh_RecoverPasswordCallBack callback) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.RecoverPasswordCodeError("网络连接失败");
            }

            @Override
            public void onResponse(String data, int id) {
                Map<String, Object> map = JsonUtil.parseJsonObject(data);
                // The code is compared as text, and "1".equals keeps a missing code from throwing;
                // any other string, or none, goes to the error branch with the server's success
                // field as the message.
                String code = (String) map.get("code");
                if ("1".equals(code)) {
                    callback.RecoverPasswordCodeSuccess((String) map.get("success"));
                } else {
                    callback.RecoverPasswordCodeError((String) map.get("success"));
                }
            }
        };
    }
}
