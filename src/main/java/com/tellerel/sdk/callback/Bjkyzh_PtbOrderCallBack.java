/*
 * Platform-currency lookup result: success carries a point value and order list, failure a
 * message.
 */
package com.tellerel.sdk.callback;

import com.tellerel.sdk.bean.PtbOrderBean;

import java.util.List;

public interface Bjkyzh_PtbOrderCallBack {
    //平台币成功
    void PtbOrderSuccess(String point,List<PtbOrderBean> ptbOrderBean);
    //平台币失败
    void PtbOrderError(String data);
}
