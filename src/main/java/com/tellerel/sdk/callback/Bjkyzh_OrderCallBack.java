/*
 * Order lookup result: a list of orders when found, a message string when none.
 */
package com.tellerel.sdk.callback;

import com.tellerel.sdk.bean.OrderBean;

import java.util.List;

public interface Bjkyzh_OrderCallBack {
    //订单获取成功，查询成功
    void OrderTrackingSuccess(List<OrderBean> orderBeans);

    //订单获取成功，查询无订单
    void OrderTrackingEmpty(String data);
}
