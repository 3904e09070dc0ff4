/*
 * Binds recharge orders to rows of order number, amount with a 元 suffix, time and a paid or unpaid
 * label.
 */
package com.tellerel.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.sdk.bean.OrderBean;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.List;

/**
 * 充值记录列表
 */
public class OrderRecordAdapter extends BaseAdapter {
    private Activity activity;
    private List<OrderBean> list;

    public OrderRecordAdapter(Activity activity, List<OrderBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only without a recycled row; views are found again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId(activity, "bjkyzh_item_order"), parent, false);
        }
        TextView oid = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_oid"));
        TextView amount = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_amount"));
        TextView time = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_time"));
        TextView status = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_status"));
        OrderBean order = list.get(position);
        oid.setText("订单号:" + order.getOid());
        // Shown as stored: amount "6" becomes 6元, and a null amount prints null元.
        amount.setText(order.getAmount() + "元");
        time.setText(order.getTime());
        // Only status "1" counts as paid; every other value, null too, shows 未支付.
        status.setText("1".equals(order.getStatus()) ? "已支付" : "未支付");
        return convertView;
    }
}
