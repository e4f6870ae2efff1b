/*
 * Three constructors chain into the one that inflates the layout, so the text may come from a
 * String, a resource id or a later setText.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalvovan.R;

/**
 * Spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private TextView mTextTv;

	public LoadingDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.loading_layout);
		mTextTv = (TextView) findViewById(R.id.loading_text);
		// Outside taps do not close it. The back key still cancels it, because cancelability is
		// left as it is.
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, String text) {
		this(context);
		setText(text);
	}

	public LoadingDialog(Context context, int textId) {
		// The id is resolved through the context, so textId must name a string resource or
		// getString throws.
		this(context, context.getString(textId));
	}

	public void setText(String text) {
		mTextTv.setText(text);
	}
}
