/*
 * Detail screen for a request that has a park's reply, built from the ParkReqInfo passed under
 * "req_info". initView fills in the park name, address, price, time period, plate and requested
 * area, prefixing the price according to type. Accept dials the park operator's phone. Cancel
 * shows a loading dialog and asks AppServer to ignore the park for this request and user. It then
 * closes the screen on result 1 or shows the returned message otherwise.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.ParkReqInfo;
import com.dalvovan.widget.LoadingDialog;

public class MyReplyActivity extends Activity implements View.OnClickListener {

	private ParkReqInfo mReqInfo;
	/**
	 * Shown by the cancel button and dismissed when ignorePark reports back.
	 */
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mReqInfo = intent.getParcelableExtra("req_info");
		setContentView(R.layout.activity_reply);
		TextView Tv = (TextView) findViewById(R.id.header_title);
		

		Tv.setText(R.string.my_reply_title);
		Button btn_back = (Button) findViewById(R.id.left_btn);
		Button btn_right = (Button) findViewById(R.id.right_btn);

		btn_back.setOnClickListener(this);
		btn_back.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		mLoadingDlg = new LoadingDialog(this, R.string.commiting);

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	private void initView() {
		TextView mItemTitle = (TextView) findViewById(R.id.item_title);
		TextView mItemAgo = (TextView) findViewById(R.id.item_ago);
		TextView mItemAddr = (TextView) findViewById(R.id.item_addr);
		TextView mItemTime = (TextView) findViewById(R.id.park_time);
		TextView mItemPrice = (TextView) findViewById(R.id.park_price);
		TextView mPlatenum = (TextView) findViewById(R.id.platenum);
		TextView mParkaddrnd = (TextView) findViewById(R.id.parkaddrnd);
		Button mAcceptBtn = (Button) findViewById(R.id.accept_btn);
		Button mCancelBtn = (Button) findViewById(R.id.btn_cancel);

		// The same minutes-ago format used by the release list rows.
		mItemAgo.setText(mReqInfo.getUpdateDuration() + "分钟前");
		mItemTitle.setText(mReqInfo.getParkName());
		mItemAddr.setText(mReqInfo.getParkAddress());
		// Only SP gets the first prefix; every other type, MP included, gets the else prefix. In
		// both cases the deposit is wrapped in a colored font tag rendered by Html.fromHtml.
		if(mReqInfo.getType().equals("SP")){
			mItemPrice
			.setText(Html.fromHtml("包月<font color =\"#cc3300\">"
					+ mReqInfo.getDiposit() + "</font>元"));
		}else{
			mItemPrice
			.setText(Html.fromHtml("错峰<font color =\"#cc3300\">"
					+ mReqInfo.getDiposit() + "</font>元"));
		}
		mItemTime.setText(mReqInfo.getTimeperiodFrom()
				+ "—" + mReqInfo.getTimeperiodTo());
		mPlatenum.setText(mReqInfo.getPlatenumber());
		mParkaddrnd.setText(Html.fromHtml("<font color =\"#1780d6\">"
				+ mReqInfo.getTextDesc() + "</font>附近"));

		mAcceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no operator phone the button does nothing. ACTION_CALL places the call
				// directly, which on Android needs the CALL_PHONE permission.
				if (mReqInfo.getParkOperatorPhone() != null) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ mReqInfo.getParkOperatorPhone()));
					startActivity(intent);
				}
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadingDlg.show();
				// Arguments are the request id and then the logged-in user's id; getLoginInfo is
				// used without a null check, so a login must exist.
				AppServer.getInstance().ignorePark(mReqInfo.getId(),
						AppServer.getInstance().getLoginInfo().getId(),
						new OnAppRequestFinished() {

							@Override
							public void onAppRequestFinished(int result,
									String msg, Object data) {
								if (result == 1) {
									finish();
								} else {
									Toast.makeText(MyReplyActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
								// Dismissed on both outcomes, including after finish() on success.
								mLoadingDlg.dismiss();
							}
						});
			}
		});
	}
}
