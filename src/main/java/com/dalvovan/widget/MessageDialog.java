/*
 * A dialog with one message and one OK button. setOkListener replaces the default close action,
 * and show(message) fills in the text before showing.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.R;

/**
 * One-button message dialog. OK calls the listener when one is set, otherwise it closes the dialog.
 */
public class MessageDialog extends Dialog {
	private TextView mMessageTv;
	private View.OnClickListener mOkListener;

	public MessageDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.dialog_message);
		mMessageTv = (TextView) findViewById(R.id.message);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mOkListener is read at click time, so it can be set after the dialog is built or
				// even while it is showing. A listener that is set must dismiss the dialog itself.
				if (mOkListener != null) {
					mOkListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setOkListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void show(String message) {
		mMessageTv.setText(message);
		show();
	}
}
