/*
 * Claims one gift by id for a user identified by uid and token. On code "1" the reply's card
 * string is passed to getGetGiftPackageSuccess; otherwise the message goes to
 * getGetGiftPackageError. This request identifies the user by uid and token rather than by a
 * session id.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_GetGiftPackageCenterCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 领取礼包
 */
public class GiftClaimApi {
    /*领取礼包，成功返回礼包码*/
    public static void claimGift(Activity activity, String userId, String token, String giftId,
                                 final Bjkyzh_GetGiftPackageCenterCallBack callback) {
        OkHttpUtils.post()
                .url(AgreementConfig.GIFT_CLAIM_URL)
                .addParams("uid", userId)
                .addParams("token", token)
                .addParams("id", giftId)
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
                            // card is read as a string field; if the reply has no card, the
                            // success method receives null.
                            callback.getGetGiftPackageSuccess((String) map.get("card"));
                        } else {
                            callback.getGetGiftPackageError((String) map.get("message"));
                        }
                    }
                });
    }
}
