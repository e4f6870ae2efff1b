/*
 * Lists the account's plates from the AppServer login info; tapping a plate opens
 * ParkingHistoryActivity with it as "plateno" and closes this screen, while back returns
 * RESULT_CANCELED.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.LoginInfo;

public class ChoosePlateNumber1Activity extends Activity {

	private LoginInfo info;
	
	private LinearLayout mPlateNumberList;
	
	private String LoginName;
	private String PassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseplatenum1);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.choose_carnum);

		// Read once here; the list reflects the login info as it stood when the screen opened.
		info = AppServer.getInstance().getLoginInfo();

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mPlateNumberList = (LinearLayout) findViewById(R.id.list_layout);
		
		initPlateNumberList();
	}

	private void initPlateNumberList() {
		for (int i = 0; i < info.getUserPlateList().size(); i++) {
			final LoginInfo.UserPlateListItem item = info.getUserPlateList().get(i);
			// Each row reuses the history_item layout, showing the plate and, when one is present,
			// the vehicle mode.
			View view = getLayoutInflater().inflate(R.layout.history_item, null);
			TextView textTv = (TextView) view.findViewById(R.id.text_tv);
			textTv.setText(item.getPlatenumber());
			
			TextView mode = (TextView) view.findViewById(R.id.mode);
			if (item.getVehicleMode() != null) {
				mode.setVisibility(View.VISIBLE);
				mode.setText(item.getVehicleMode());
			} else {
				mode.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String plateno = item.getPlatenumber();
					Intent intent = new Intent(ChoosePlateNumber1Activity.this, ParkingHistoryActivity.class);
					intent.putExtra("plateno", plateno);
					// Finishing after the launch means back from the history screen skips this
					// chooser.
					startActivity(intent);
					finish();
				}
			});

			mPlateNumberList.addView(view);
			// Separators go only between rows, so n plates get n-1 one-pixel lines.
			if (i < info.getUserPlateList().size() - 1) {
				View line = new View(this);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundResource(R.color.line);
				mPlateNumberList.addView(line);
			}
		}
	}
}
