/*
 * Read-only detail screen for one of the user's published requests, opened from the release list
 * with a ParkReqInfo under "req_info". onCreate reads the extra before inflating the layout.
 * initView then fills the address, the time period joined with " - ", and the deposit. The back
 * button finishes the screen, and the right header button is hidden.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.server.bean.ParkReqInfo;

public class MyBaoyuePublishActivity extends Activity {
	
	private ParkReqInfo mReqInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// No null check is made, so the caller must supply req_info, as MyReleaseActivity does for
		// status WD items.
		mReqInfo = intent.getParcelableExtra("req_info");
		setContentView(R.layout.activity_my_baoyue_publish);
		
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.my_baoyue_publish_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		initView();
	}
	
	private void initView() {
		TextView mItemAddr = (TextView) findViewById(R.id.addr);
		TextView mItemTime = (TextView) findViewById(R.id.time_zone);
		TextView mItemPrice = (TextView) findViewById(R.id.price);
		mItemAddr.setText(mReqInfo.getTextDesc());
		mItemTime.setText(mReqInfo.getTimeperiodFrom() + " - " + mReqInfo.getTimeperiodTo());
		mItemPrice.setText(mReqInfo.getDiposit());
	}

}
