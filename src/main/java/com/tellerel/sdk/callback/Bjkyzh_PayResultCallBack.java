/*
 * Five payment outcomes, each given a string; startPayActivity stores this for getmPayCallBack to
 * return.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_PayResultCallBack {

    //支付成功
    void paySuccess(String params);
    //支付取消
    void payCancel(String params);
    //订单验证错误
    void payError(String params);
    //订单未配置应用
    void payNotConfigured(String params);
    //参数传递错误，用户旧ID，金额为空等
    void payNoOldId(String params);
}
