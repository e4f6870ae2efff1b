/*
 * show keeps the FrontiaSocialShareContent it is given. A target click builds one intent from its
 * title and text: SMS and e-mail each get their own SENDTO scheme, and every other target gets a
 * plain-text SEND aimed at one package. The dialog is closed before the intent is started, and a
 * missing handler turns into a toast.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.dalvovan.R;

/**
 * Shows what is shared and the share targets. A target sends it with an Android send intent
 * (SMS and e-mail through their own schemes, the others to the app's package) and closes the dialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * PACKAGES is matched by index to the first five TARGETS, so sh_group at index 3 shares the
	 * package of sh_wechat at index 1. sh_sms and sh_email lie beyond the end of PACKAGES and are
	 * handled before the lookup. Inserting a target anywhere but the end shifts every mapping
	 * after it.
	 */
	private static final int[] TARGETS = { R.id.sh_sina, R.id.sh_wechat, R.id.sh_qq, R.id.sh_group, R.id.sh_evernote, R.id.sh_sms, R.id.sh_email };
	private static final String[] PACKAGES = { "com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mm", "com.evernote" };
	private TextView mTitleTv;
	private TextView mMessageTv;
	private FrontiaSocialShareContent mContent;

	public ShareDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.share_layout);
		mTitleTv = (TextView) findViewById(R.id.title);
		mMessageTv = (TextView) findViewById(R.id.message);
		for (int id : TARGETS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * This overload, not the plain show(), must be called before any target is clicked, because
	 * onClick reads mContent.
	 */
	public void show(FrontiaSocialShareContent content) {
		mContent = content;
		mTitleTv.setText(content.getTitle());
		mMessageTv.setText(content.getContent());
		show();
	}

	@Override
	public void onClick(View v) {
		// Closing first means cancel only needs to return.
		dismiss();
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			return;
		}
		// For example, title "T" and content "C" give "T：C", joined with a full-width colon.
		String text = mContent.getTitle() + "：" + mContent.getContent();
		Intent intent;
		if (id == R.id.sh_sms) {
			// The smsto: scheme with sms_body pre-fills the message. The subject and text extras
			// added below go along as well.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
		} else if (id == R.id.sh_email) {
			// A mailto: URI with no address leaves the recipient to the user. The subject and body
			// come from the extras added below.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		} else {
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
			// A target missing from PACKAGES, which none is today, would leave the SEND without a
			// package, and the system would offer every text handler.
			for (int i = 0; i < PACKAGES.length; i++) {
				if (TARGETS[i] == id) {
					intent.setPackage(PACKAGES[i]);
				}
			}
		}
		// Every kind of intent gets these extras; EXTRA_TEXT carries the joined text.
		intent.putExtra(Intent.EXTRA_SUBJECT, mContent.getTitle()).putExtra(Intent.EXTRA_TEXT, text);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), "抱歉，您手机里面并未安装该应用", Toast.LENGTH_SHORT).show();
		}
	}
}
