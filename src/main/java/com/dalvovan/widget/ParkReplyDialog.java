/*
 * show fills in the title, the address and an info line built from HTML. One onClick then splits
 * cancel, which dismisses, from OK, which only calls the listener.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.R;

/**
 * Confirms accepting a park's reply. OK only calls its listener, which closes the dialog on
 * success, so a failed accept can be retried; cancel closes it.
 */
public class ParkReplyDialog extends Dialog implements View.OnClickListener {
	private TextView mTitleTv;
	private TextView mAddrTv;
	private TextView mInfoTv;
	private View.OnClickListener mOkListener;

	public ParkReplyDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.parkreply_dialog);
		mTitleTv = (TextView) findViewById(R.id.title);
		mAddrTv = (TextView) findViewById(R.id.addr);
		mInfoTv = (TextView) findViewById(R.id.info);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setOnOkClickListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void show(String name, String addr, String tips) {
		mTitleTv.setText(name);
		mAddrTv.setText(addr);
		// Html.fromHtml renders the font tags as colour spans and the br tag as a line break. The
		// name appears on the first line and tips on the second, both in the highlight colour.
		mInfoTv.setText(Html.fromHtml("您将接受<font color=\"#c00000\">" + name + "</font>的车位<br/>小费<font color=\"#c00000\">" + tips + "</font>元"));
		show();
	}

	@Override
	public void onClick(View v) {
		// Only cancel dismisses here. OK with no listener does nothing, and the dialog stays open.
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
		} else if (mOkListener != null) {
			mOkListener.onClick(v);
		}
	}
}
