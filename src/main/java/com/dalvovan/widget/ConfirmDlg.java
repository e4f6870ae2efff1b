/*
 * A two-button dialog whose buttons share one onClick, which picks the OK or cancel listener by
 * view id. Listeners and button texts are set before show(message) is called. Without a listener a
 * button just dismisses, so a listener that wants the dialog gone must call dismiss itself.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.R;

/**
 * OK/Cancel confirmation. Each button calls its listener when set (the listener closes the
 * dialog), otherwise it closes the dialog.
 */
public class ConfirmDlg extends Dialog implements View.OnClickListener {
	private TextView mMessageTv;
	private Button mOkBtn;
	private Button mCancelBtn;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;

	public ConfirmDlg(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.dialog_confirm);
		mMessageTv = (TextView) findViewById(R.id.message);
		mOkBtn = (Button) findViewById(R.id.btn_ok);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	public void setOkListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	public void setOkText(String text) {
		mOkBtn.setText(text);
	}

	public void setCancelText(String text) {
		mCancelBtn.setText(text);
	}

	/**
	 * The text is set before show(), so the message is already in place when the dialog first
	 * draws.
	 */
	public void show(CharSequence message) {
		mMessageTv.setText(message);
		show();
	}

	@Override
	public void onClick(View v) {
		// Any id other than btn_ok counts as cancel. Only the two buttons are registered, so in
		// practice that id is btn_cancel.
		View.OnClickListener listener = v.getId() == R.id.btn_ok ? mOkListener : mCancelListener;
		if (listener != null) {
			listener.onClick(v);
		} else {
			dismiss();
		}
	}
}
