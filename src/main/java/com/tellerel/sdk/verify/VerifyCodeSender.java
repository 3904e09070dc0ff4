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
    /*发送验证码，成功返回验证码供界面比对*/
    public static void sendCode(Activity activity, String phone, final Bjkyzh_RecoverPasswordCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.SEND_CODE_URL)
                .addParams("phone", phone)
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
                            callback.RecoverPasswordCodeSuccess((String) map.get("codes"));
                        } else {
                            callback.RecoverPasswordCodeError((String) map.get("success"));
                        }
                    }
                });
    }
}
