/*
 * Binds gift packages to rows of name, content and a state label, reusing a recycled row when the
 * list view offers one.
 */
package com.tellerel.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.sdk.bean.GiftPackageBean;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.List;

/**
 * 礼包列表
 */
public class GiftPackageAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftPackageBean> list;

    public GiftPackageAdapter(Activity activity, List<GiftPackageBean> list) {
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
        // Inflates only without a recycled row; the three text views are found again on each call
        // since no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId(activity, "bjkyzh_item_gift"), parent, false);
        }
        TextView name = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_gift_name"));
        TextView content = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_gift_content"));
        TextView state = (TextView) convertView.findViewById(CPResourceUtil.getId(activity, "tv_gift_state"));
        GiftPackageBean gift = list.get(position);
        name.setText(gift.getName());
        content.setText(gift.getContent());
        // style "3" 为已领完
        state.setText("3".equals(gift.getStyle()) ? "已领完" : "领取");
        return convertView;
    }
}
