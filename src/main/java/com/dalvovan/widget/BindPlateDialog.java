/*
 * Shows a frameless dialog with a message and one OK button. Pressing OK closes the dialog and
 * then forwards the click to the listener given at construction, if there is one.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.R;

public class BindPlateDialog extends Dialog {

	private TextView mMessageTv;
	private Button mOkBtn;
	private View.OnClickListener mListener;

	public BindPlateDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.dialog_bind_plate);

		mMessageTv = (TextView) findViewById(R.id.message);
		mOkBtn = (Button) findViewById(R.id.btn_ok);

		mListener = listener;
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});

	}

	/**
	 * Sets the message text before showing, so the same dialog can be reused with new text on each
	 * call.
	 */
	public void show(String message) {
		mMessageTv.setText(message);
		show();
	}

}
