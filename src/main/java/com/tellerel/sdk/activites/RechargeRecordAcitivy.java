/*
 * Shows the user's recharge order history. onCreate reads the "sessionid" extra and binds the
 * views in initViews, then calls loadRecords, which asks OrderTrackingApi for the order list. Its
 * callback either fills the ListView with a new OrderRecordAdapter or hides the list and shows the
 * empty-state layout.
 */
package com.tellerel.sdk.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.adapter.OrderRecordAdapter;
import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.bean.OrderBean;
import com.tellerel.sdk.verify.OrderTrackingApi;
import com.tellerel.sdk.callback.Bjkyzh_OrderCallBack;
import com.tellerel.sdk.util.CPResourceUtil;

import java.util.List;

//充值记录
public class RechargeRecordAcitivy extends Bjkyzh_BaseActivity {
	/**
	 * Set to this in onCreate; used for resource lookups and as the adapter's context.
	 */
	RechargeRecordAcitivy activity;
	private String sessionId;

	private ListView listView;
	private ImageView backImage;
	private TextView titleText;
	private RelativeLayout titleBackLayout;
	private OrderRecordAdapter adapter;
	private RelativeLayout emptyLayout;

	/**
	 * The callbacks use listView and emptyLayout, so onCreate calls initViews before this.
	 */
	private void loadRecords() {
		OrderTrackingApi.getOrderList(activity, sessionId, new Bjkyzh_OrderCallBack() {
			@Override
			public void OrderTrackingEmpty(String msg) {
				// An empty result swaps the list for the empty-state layout; the success path
				// never swaps them back.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void OrderTrackingSuccess(List<OrderBean> list) {
				// Each success builds a new adapter over the returned list and leaves view
				// visibility as the layout defines it.
				adapter = new OrderRecordAdapter(activity, list);
				listView.setAdapter(adapter);
			}
		});
	}

	private void initViews() {
		backImage = (ImageView) findViewById(CPResourceUtil.getId(activity, "title_back"));
		titleText = (TextView) findViewById(CPResourceUtil.getId(activity, "title_text"));
		listView = (ListView) findViewById(CPResourceUtil.getId(activity, "my_listView"));
		emptyLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_empty"));
		titleBackLayout = (RelativeLayout) findViewById(CPResourceUtil.getId(activity, "rl_title_back"));
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("充值记录");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(CPResourceUtil.getLayoutId(this, "bjkyzh_recharge"));
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null if the extra is absent and is passed to getOrderList as is.
			sessionId = intent.getStringExtra("sessionid");
		}

		initViews();
		loadRecords();
	}
}
