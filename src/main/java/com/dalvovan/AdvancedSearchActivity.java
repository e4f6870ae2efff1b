/*
 * Lets the user pick a start and an end date-time and returns both to the caller as minutes since
 * the epoch. Each picker stores its value in a field and shows it formatted as yyyy-MM-dd HH:mm.
 * The confirm button puts both values into the result under startTime and endTime with result code
 * 6. A time that was never picked is sent as 0.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvovan.widget.NewDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 高级查询
 */
public class AdvancedSearchActivity extends Activity implements View.OnClickListener{

	private LinearLayout timeStart, timeEnd;
	private TextView  timeStartin, timeEndin ;
	/**
	 * Chosen start and end times in whole minutes since the epoch; each stays 0 until its picker
	 * is used.
	 */
	private long mInStart,mOutStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advancedsearch);

		
		Button leftbutton = (Button) findViewById(R.id.left_btn);
		leftbutton.setOnClickListener(this);
		leftbutton.setText("返回");
		

		timeStart = (LinearLayout) findViewById(R.id.start_time);
		timeStart.setOnClickListener(this);
		timeStartin = (TextView) findViewById(R.id.start_timein);

		timeEnd = (LinearLayout) findViewById(R.id.end_time);
		timeEnd.setOnClickListener(this);
		timeEndin = (TextView) findViewById(R.id.end_timein);
		
		

		Button right = (Button) this.findViewById(R.id.right_btn);
		right.setOnClickListener(this);
		right.setText("确定");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:

			Intent intent = new Intent();
			intent.putExtra("startTime", mInStart);
			intent.putExtra("endTime", mOutStart);

			// Result code 6 is the value the caller checks to accept these extras.
			setResult(6, intent);
			finish();
			break;
		case R.id.start_time:
			new NewDatePickerDialog(this, new NewDatePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Calendar c = Calendar.getInstance();
					// Only year through minute are set, so seconds and milliseconds carry over
					// from the current time; integer division by 60000 turns milliseconds into
					// whole minutes and drops them. For example, 90,000 ms becomes 1.
					c.set(year, monthOfYear, dayOfMonth, hour, minute);
					
					mInStart = c.getTimeInMillis()/60000;
					timeStartin.setText(sdf.format(c.getTime()));

				}
			}).show();

			break;

		case R.id.end_time:
			new NewDatePickerDialog(this, new NewDatePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Calendar c = Calendar.getInstance();
					c.set(year, monthOfYear, dayOfMonth, hour, minute);
					
					mOutStart = c.getTimeInMillis()/60000;
					
					timeEndin.setText(sdf.format(c.getTime()));
				}
			}).show();
			
			break;

		}
	}
}
