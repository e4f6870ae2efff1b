/*
 * When OK is pressed, the values of both pickers are gathered and passed to the listener given at
 * construction. A null listener means OK just closes.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalvovan.R;

/**
 * Date and time picker. OK reports the pick (month zero-based) and closes; cancel only closes.
 */
public class NewDatePickerDialog extends Dialog implements View.OnClickListener {
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnDateTimeSetListener mListener;

	public NewDatePickerDialog(Context context, OnDateTimeSetListener listener) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.new_date_picker);
		mListener = listener;
		mDatePicker = (DatePicker) findViewById(R.id.dpPicker);
		mTimePicker = (TimePicker) findViewById(R.id.tpPicker);
		// Hours are shown as 0–23, the same range getCurrentHour reports.
		mTimePicker.setIs24HourView(true);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok && mListener != null) {
			// The month is DatePicker's zero-based value, so picking March passes 2; add 1 to get
			// a calendar month. The Integer hour and minute are unboxed into the int parameters.
			mListener.onDateTimeSet(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
					mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		}
		dismiss();
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}
}
