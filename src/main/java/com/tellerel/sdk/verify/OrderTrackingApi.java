/*
 * Fetches the recharge order list for a session. On code "1" it passes OrderBean objects to
 * OrderTrackingSuccess; any other code goes to OrderTrackingEmpty with the message, so that method
 * receives every reply that is not a success.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tellerel.sdk.bean.OrderBean;
import com.tellerel.sdk.callback.Bjkyzh_OrderCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 充值记录查询
 */
public class OrderTrackingApi {
    /*获取订单列表*/
    public static void getOrderList(Activity activity, String sessionId, final Bjkyzh_OrderCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.ORDER_LIST_URL)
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
                            // "list" arrives from parseJsonObject as JSON text, and the TypeToken
                            // gives Gson the element type; for example, "[{...},{...}]" becomes
                            // two OrderBean objects.
                            List<OrderBean> list = JsonUtil.getListFromJson((String) map.get("list"),
                                    new TypeToken<List<OrderBean>>() {
                                    }.getType());
                            callback.OrderTrackingSuccess(list);
                        } else {
                            callback.OrderTrackingEmpty((String) map.get("message"));
                        }
                    }
                });
    }
}
