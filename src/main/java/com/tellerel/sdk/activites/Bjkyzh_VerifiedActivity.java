/*
 * Shows the real-name verification screen. It reads a session id, a status flag and the stored
 * name and ID number from the launching intent, then shows either the already-verified panel or
 * the entry form. On submit it trims both inputs and rejects either one with a toast if it is
 * empty. Otherwise it passes them with the session id to IdentityVerifier.verifyIdentity. On
 * success it opens Bjkyzh_VerifiedSuccessActivity and finishes; on error it toasts the returned
 * message.
 */
package com.tellerel.sdk.activites;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerel.sdk.base.Bjkyzh_BaseActivity;
import com.tellerel.sdk.verify.IdentityVerifier;
import com.tellerel.sdk.callback.Bjkyzh_VerifiedCallBack;
import com.tellerel.sdk.util.CPResourceUtil;
import com.tellerel.sdk.util.ToastUtil;

public class Bjkyzh_VerifiedActivity extends Bjkyzh_BaseActivity {
	private ImageView backButton;
	private TextView titleText;
	private EditText nameEdit;
	private EditText idCardEdit;
	private Button submitButton;
	private LinearLayout unverifiedLayout;
	private RelativeLayout verifiedLayout;
	private String sessionId;
	private TextView nameText;
	private TextView idCardText;
	private TextView closeButton;
	private String verifiedStatus;
	private String userName;
	private String idCard;
	String realName;
	String idCardNumber;
	private RelativeLayout titleBackLayout;
	Intent intent;
	Bjkyzh_VerifiedActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		this.setContentView(CPResourceUtil.getLayoutId(this,
				"bjkyzh_act_verified"));
		intent = getIntent();
		if (intent != null) {
			sessionId = intent.getStringExtra("sessionid");
			// The status flag comes from the "idCard" extra, but the ID number comes from
			// "idcard"; these keys differ only in letter case.
			verifiedStatus = intent.getStringExtra("idCard");
			realName = intent.getStringExtra("name");
			idCardNumber = intent.getStringExtra("idcard");
		}
		// initViews reads verifiedStatus, realName and idCardNumber, so it must run after the
		// extras are copied.
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) this.findViewById(CPResourceUtil.getId(
				activity, "title_back"));
		titleText = (TextView) this.findViewById(CPResourceUtil.getId(activity,
				"title_text"));
		unverifiedLayout = (LinearLayout) this.findViewById(CPResourceUtil.getId(
				activity, "ly_wrz"));
		nameEdit = (EditText) this.findViewById(CPResourceUtil.getId(activity,
				"phoneNumber"));
		idCardEdit = (EditText) this.findViewById(CPResourceUtil.getId(
				activity, "phone_code"));
		submitButton = (Button) this.findViewById(CPResourceUtil.getId(
				activity, "btn_start"));
		nameText = (TextView) this.findViewById(CPResourceUtil.getId(activity,
				"textView2"));
		idCardText = (TextView) this.findViewById(CPResourceUtil.getId(
				activity, "textView3"));
		closeButton = (TextView) this.findViewById(CPResourceUtil.getId(
				activity, "btn_close"));
		verifiedLayout = (RelativeLayout) this.findViewById(CPResourceUtil.getId(
				activity, "rl_rzg"));
		titleBackLayout = (RelativeLayout) this.findViewById(CPResourceUtil
				.getId(activity, "rl_title_back"));
		titleBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The comparison is case-sensitive: only exactly "YES" shows the verified panel, and "yes"
		// or any other value shows the entry form.
		if (verifiedStatus.equals("YES")) {
			verifiedLayout.setVisibility(View.VISIBLE);
			unverifiedLayout.setVisibility(View.GONE);
		} else {
			unverifiedLayout.setVisibility(View.VISIBLE);
			verifiedLayout.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both texts are filled whichever panel is visible; a missing extra leaves the TextView
		// blank.
		nameText.setText(realName);
		idCardText.setText(idCardNumber);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("实名认证");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed values are kept in fields so the callback below can forward them to
				// the success screen.
				userName = nameEdit.getText().toString().trim();
				idCard = idCardEdit.getText().toString().trim();
				// The name is checked first, so with both fields blank only the name toast
				// appears.
				if (TextUtils.isEmpty(userName)) {
					ToastUtil
							.showShort(activity, "名字不能为空！");
				} else if (TextUtils.isEmpty(idCard)) {
					ToastUtil.showShort(activity,
							"身份证号不能为空！");
				} else {
					IdentityVerifier.verifyIdentity(activity,
							sessionId, userName, idCard,
							new Bjkyzh_VerifiedCallBack() {

								@Override
								public void VerifiedSuccess(String message) 
								
								{
									// The success screen receives the values the user typed, not
									// the ones from the launching intent.
									Intent intent = new Intent(activity,
											Bjkyzh_VerifiedSuccessActivity.class);
									intent.putExtra("user_name", userName);
									intent.putExtra("id_card", idCard);
									// 关闭其他界面
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									// Finishing the form means pressing back on the success screen
									// does not return to it.
									finish();

								}

								@Override
								public void VerifiedError(String message) {
									// The server message is shown unchanged and the form stays
									// open, so the user can correct it and submit again.
									ToastUtil
											.showShort(activity, message);
								}
							});
				}
			}
		});
	}

}
