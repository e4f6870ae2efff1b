/*
 * show fills in the name and address; a single onClick then handles both the navigate button and
 * the close button.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.R;

/**
 * Shows a bought park with a navigate button. Both buttons close the dialog; navigate first calls
 * its listener.
 */
public class MyParkDialog extends Dialog implements View.OnClickListener {
	private TextView mTitleTv;
	private TextView mAddrTv;
	private View.OnClickListener mDaohangListener;

	public MyParkDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.dialog_my_park);
		mTitleTv = (TextView) findViewById(R.id.title);
		mAddrTv = (TextView) findViewById(R.id.addr);
		findViewById(R.id.daohang_btn).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	public void setOnDaohangClick(View.OnClickListener listener) {
		mDaohangListener = listener;
	}

	public void show(String name, String addr) {
		mTitleTv.setText(name);
		mAddrTv.setText(addr);
		show();
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it still sees the dialog showing. The close button
		// never calls it.
		if (v.getId() == R.id.daohang_btn && mDaohangListener != null) {
			mDaohangListener.onClick(v);
		}
		// This runs for every click, with or without a listener, so any click closes the dialog.
		dismiss();
	}
}
