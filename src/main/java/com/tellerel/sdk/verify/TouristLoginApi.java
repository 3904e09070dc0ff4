/*
 * Requests a guest account for a channel and appid. On code "1" the reply's user_name and passwd
 * go to LoginSuccess; otherwise the message goes to LoginError. Nothing is stored here, so any
 * saving or follow-up login has to use the values the callback receives.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_TouristLoginCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 游客登录
 */
public class TouristLoginApi {
    /*获取游客账号，成功返回账号和密码*/
    public static void touristLogin(Activity activity, String channel, String appid,
                                    final Bjkyzh_TouristLoginCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.TOURIST_LOGIN_URL)
                .addParams("channel", channel)
                .addParams("appid", appid)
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
                            callback.LoginSuccess((String) map.get("user_name"), (String) map.get("passwd"));
                        } else {
                            callback.LoginError((String) map.get("message"));
                        }
                    }
                });
    }
}
