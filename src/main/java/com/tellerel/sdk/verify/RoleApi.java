/*
 * Reports the player's role (name, id, level and server) to the role endpoint, together with the
 * uid, appid, game name and a sign supplied by the caller. The reply's message goes to postSuccess
 * when the code is "1" and to postError otherwise. The sign is sent exactly as given; this method
 * does not compute it or check it against the other fields.
 */
package com.tellerel.sdk.verify;

import android.app.Activity;

import com.tellerel.sdk.callback.Bjkyzh_PostRolesCallBack;
import com.tellerel.sdk.config.AgreementConfig;
import com.tellerel.sdk.util.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 提交角色信息
 */
public class RoleApi {
    /*上报角色信息*/
    public static void postRoles(Activity activity, String uid, String role_name, String role_id, String appid,
                                 String game_name, String server_id, String role_level, String server_name,
                                 String sign, final Bjkyzh_PostRolesCallBack callback) {
        // Each value is sent as a POST parameter named like the argument. All values are strings,
        // so numeric ones such as role_level and server_id must be converted to text before the
        // call.
        OkHttpUtils.post()
                .url(AgreementConfig.ROLE_URL)
                .addParams("uid", uid)
                .addParams("role_name", role_name)
                .addParams("role_id", role_id)
                .addParams("appid", appid)
                .addParams("game_name", game_name)
                .addParams("server_id", server_id)
                .addParams("role_level", role_level)
                .addParams("server_name", server_name)
                .addParams("sign", sign)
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
                        if ("1".equals(code)) {
                            callback.postSuccess(message);
                        } else {
                            callback.postError(message);
                        }
                    }
                });
    }
}
