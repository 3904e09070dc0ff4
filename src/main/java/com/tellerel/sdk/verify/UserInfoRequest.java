/*
 * Fetches user details for a uid and session id. On code "1" it decodes the reply's nested data
 * and vip objects into a DataBean and a VipBean and passes both to MyUserContentSuccess; any other
 * code sends the message to MyUserContentError.
 */
package com.tellerel.sdk.verify;

import android.content.Context;

import com.google.gson.Gson;
import com.tellerel.sdk.bean.DataBean;
import com.tellerel.sdk.bean.VipBean;
import com.tellerel.sdk.callback.Bjkyzh_MyUserContentCallback;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 获取用户信息
 */
public class UserInfoRequest {
    /*获取用户信息和vip信息*/
    public static void getUserContent(Context context, String userId, String sessionId,
                                      final Bjkyzh_MyUserContentCallback callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.USER_INFO_URL)
                .addParams("uid", userId)
                .addParams("sessionid", sessionId)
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
                            Gson gson = new Gson();
                            // parseJsonObject returns nested objects as their JSON text, so they
                            // are parsed a second time here. If either key is missing, fromJson
                            // receives null and that bean is null.
                            DataBean dataBean = gson.fromJson((String) map.get("data"), DataBean.class);
                            VipBean vipBean = gson.fromJson((String) map.get("vip"), VipBean.class);
                            callback.MyUserContentSuccess(dataBean, vipBean);
                        } else {
                            callback.MyUserContentError((String) map.get("message"));
                        }
                    }
                });
    }
}
