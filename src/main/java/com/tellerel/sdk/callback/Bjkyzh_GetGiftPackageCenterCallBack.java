/*
 * Gift-center claim result; both success and failure pass a data string.
 */
package com.tellerel.sdk.callback;

public interface Bjkyzh_GetGiftPackageCenterCallBack {
    //礼包中心成功获取礼包 调用服务器领取
    void getGetGiftPackageSuccess(String data);
    void getGetGiftPackageError(String data);
}
