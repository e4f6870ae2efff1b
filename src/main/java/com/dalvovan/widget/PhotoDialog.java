/*
 * A full-width dialog anchored to the bottom of the screen. It launches either the camera or the
 * gallery for the owning activity, which receives the answer in onActivityResult under request
 * code 1 or 2.
 */
package com.dalvovan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalvovan.R;
import com.dalvovan.utils.AppUtils;

import java.io.File;

/**
 * Bottom sheet choosing the picture source: the camera writes capture.jpg into the cache dir
 * (request 1), the gallery returns a picked image (request 2). Every button closes it.
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {
	/**
	 * startActivityForResult has to go through an Activity, so results reach this activity and not
	 * the dialog.
	 */
	private Activity mActivity;

	public PhotoDialog(Activity activity) {
		super(activity, R.style.no_frame_dialog);
		mActivity = activity;
		setContentView(R.layout.popup_photo);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, so it is gone before the other screen opens; cancel needs
		// nothing more.
		dismiss();
		if (v.getId() == R.id.btn_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is fixed, so each capture overwrites the previous one. The result
			// handler for request 1 finds the picture at this same path in the cache dir.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtils.getCacheDir(), "capture.jpg")));
			mActivity.startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.btn_photo) {
			// The picked image's content URI comes back in the result intent's data for request 2.
			mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
		}
	}
}
