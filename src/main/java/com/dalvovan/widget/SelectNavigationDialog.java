/*
 * When either action button is pressed, the dialog reads which of the three radio buttons is
 * checked, stores the code in the application object and then runs the listener for that button.
 * Both actions store the choice in the same way, so the difference between always and just once
 * lies only in what the two listeners do.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.dalvovan.ParkingApplication;
import com.dalvovan.R;

/**
 * Picks the navigation app. "Always" and "just once" record the pick in ParkingApplication
 * (1 in-app, 3 Baidu Map, 5 Gaode), call their listener and close the dialog.
 */
public class SelectNavigationDialog extends Dialog implements View.OnClickListener {
	/**
	 * Only two of the radio buttons are held; the third is inferred when neither of these is
	 * checked.
	 */
	private RadioButton mMyNav;
	private RadioButton mBaiduNav;
	private View.OnClickListener mAlwaysListener;
	private View.OnClickListener mJustOneListener;

	public SelectNavigationDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.select_navigation_dialog);
		mMyNav = (RadioButton) findViewById(R.id.my_nav);
		mBaiduNav = (RadioButton) findViewById(R.id.baidu_nav);
		findViewById(R.id.always_use).setOnClickListener(this);
		findViewById(R.id.justone_use).setOnClickListener(this);
	}

	public void setAlwaysListener(View.OnClickListener listener) {
		mAlwaysListener = listener;
	}

	public void setJustOneListener(View.OnClickListener listener) {
		mJustOneListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The third choice, gaode_nav, is the one left when neither of the others is checked.
		ParkingApplication.getInstance().setChooseWhichNav(mMyNav.isChecked() ? 1 : mBaiduNav.isChecked() ? 3 : 5);
		// Any id other than always_use counts as just once. The choice is stored before either
		// listener runs, so a listener can read it back from ParkingApplication.
		View.OnClickListener listener = v.getId() == R.id.always_use ? mAlwaysListener : mJustOneListener;
		if (listener != null) {
			listener.onClick(v);
		}
		// Runs after the listener whatever it did, so the dialog always closes.
		dismiss();
	}
}
