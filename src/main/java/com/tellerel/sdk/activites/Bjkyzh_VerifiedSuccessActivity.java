/*
 * Shows a static verification-success screen titled "认证成功". The title bar area, the back icon and
 * the finish text each just finish the activity. It reads no intent extras.
 */
package com.tellerel.sdk.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.util.CPResourceUtil;

public class Bjkyzh_VerifiedSuccessActivity extends Bjkyzh_BaseActivity {
	private ImageView backButton;
	private TextView titleText;
	private TextView finishButton;
	private RelativeLayout titleBackLayout;

	Bjkyzh_VerifiedSuccessActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		this.setContentView(CPResourceUtil.getLayoutId(this,
				"bjkyzh_verifiedsuccess"));
		// The views are looked up only after setContentView has inflated the layout; findViewById
		// before that would find nothing.
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) this.findViewById(CPResourceUtil.getId(
				activity, "title_back"));
		titleText = (TextView) this.findViewById(CPResourceUtil.getId(activity,
				"title_text"));
		finishButton = (TextView) this.findViewById(CPResourceUtil.getId(
				activity, "tv_finsh"));
		titleBackLayout = (RelativeLayout) this.findViewById(CPResourceUtil
				.getId(activity, "rl_title_back"));

		// The whole title bar area and the icon inside it both finish the screen, so a tap
		// anywhere on the bar closes it.
		titleBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		titleText.setText("认证成功");

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
