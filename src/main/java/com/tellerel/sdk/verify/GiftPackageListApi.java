/*
 * Fetches the gift list for a uid and token. On code "1" it turns the reply's list array into
 * GiftPackageBean objects for GetGiftSuccess; any other code sends the message to GetGiftError.
 * Parsing takes two steps: parseJsonObject keeps the nested array as JSON text, and
 * getListFromJson parses that text with Gson.
 */
package com.tellerel.sdk.verify;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk.bean.GiftPackageBean;
import com.tellerel.sdk.callback.Bjkyzh_GiftPackageCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 礼包列表
 */
public class GiftPackageListApi {
    /*获取礼包列表*/
    public static void getGiftPackages(Context context, String userId, String token,
                                       final Bjkyzh_GiftPackageCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.GIFT_LIST_URL)
                .addParams("uid", userId)
                .addParams("token", token)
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
                            // The anonymous TypeToken subclass keeps the type
                            // List<GiftPackageBean> at run time, so Gson builds beans rather than
                            // maps. If the reply has no list, Gson's fromJson on null returns null
                            // and the callback receives null.
                            List<GiftPackageBean> list = JsonUtil.getListFromJson((String) map.get("list"),
                                    new TypeToken<List<GiftPackageBean>>() {
                                    }.getType());
                            callback.GetGiftSuccess(list);
                        } else {
                            callback.GetGiftError((String) map.get("message"));
                        }
                    }
                });
    }
}
