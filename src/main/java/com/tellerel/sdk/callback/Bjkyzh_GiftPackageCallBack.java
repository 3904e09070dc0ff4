/*
 * Gift list lookup result: success hands over the parsed gift packages, failure a message.
 */
package com.tellerel.sdk.callback;

import com.tellerel.sdk.bean.GiftPackageBean;

import java.util.List;

public interface Bjkyzh_GiftPackageCallBack {
    //获取礼包成功回调
    void GetGiftSuccess(List<GiftPackageBean> giftPackageBean);
    //获取礼包失败回调
    void GetGiftError(String msg);
}
