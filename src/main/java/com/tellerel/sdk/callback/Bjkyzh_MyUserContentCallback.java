package com.tellerel.sdk.callback;

import com.tellerel.sdk.bean.DataBean;
import com.tellerel.sdk.bean.VipBean;

/**
 * Success gives both user and vip data at once; failure gives the error text only.
 */
public interface Bjkyzh_MyUserContentCallback {
    //获取用户信息成功
    /**
     *
     * @param data 用户信息
     * @param vipData vip信息
     */
    void MyUserContentSuccess(DataBean data, VipBean vipData);
    //获取用户信息失败
    void MyUserContentError(String data);
}
