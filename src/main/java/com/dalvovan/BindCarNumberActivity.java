/*
 * Collects a plate number and three photos, then registers them through a chain of server calls.
 * The camera1 button supplies two photos, filling card01 and card02 in turn, and camera2 supplies
 * card2; cameraFlag records which button opened the photo dialog so onPickImage knows where the
 * image goes. On confirm, checkCommit requires all four inputs, then addPlateno calls bindPlate,
 * whose mstId feeds uploadXSZ with both card0 photos and then uploadJSZ with card2. The loading
 * dialog stays up across the chain and closes on any failure; success ends with a dialog that
 * returns the plate to the caller.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.AddPlatenoResult;
import com.dalvovan.utils.AppUtils;
import com.dalvovan.widget.BindPlateDialog;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.PhotoDialog;

import java.io.File;
import java.io.IOException;

public class BindCarNumberActivity extends Activity implements View.OnClickListener {

	private ImageView mCard01, mCard02, mCard2;
	/**
	 * 1 after camera1, 2 after camera2; it stays 0 until one is tapped, and onPickImage drops
	 * images while it is 0.
	 */
	private int cameraFlag;
	private EditText mPlatenoEt;
	/**
	 * Paths of the saved photos; each stays null until picked, which checkCommit rejects.
	 */
	private String mCard01Pic;
	private String mCard02Pic;
	private String mCard2Pic;
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_cuofeng);

		((TextView)findViewById(R.id.header_title)).setText(R.string.bindplateno_title);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(this);

		Button okBtn = (Button) findViewById(R.id.right_btn);
		okBtn.setText(R.string.ok);
		okBtn.setOnClickListener(this);

		findViewById(R.id.camera1).setOnClickListener(this);
		findViewById(R.id.camera2).setOnClickListener(this);

		mPlatenoEt = (EditText) findViewById(R.id.plateno);

		mCard01 = (ImageView) findViewById(R.id.card01);
		mCard02 = (ImageView) findViewById(R.id.card02);
		mCard2 = (ImageView) findViewById(R.id.card2);
		mLoadingDlg = new LoadingDialog(this, R.string.binding);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.camera1:
			cameraFlag = 1;
			new PhotoDialog(this).show();
			break;
		case R.id.camera2:
			cameraFlag = 2;
			new PhotoDialog(this).show();
			break;
		case R.id.left_btn:
			// Back reports RESULT_CANCELED; a finished binding reports result code 1 instead.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_btn:
			if (checkCommit()) {
				addPlateno();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 reads the captured image from capture.jpg in the cache dir, request 2 loads
		// the image at the returned Uri; both pass 1024 and 768 to AppUtils.scaleBitmap before
		// onPickImage.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				File f = new File(AppUtils.getCacheDir(), "capture.jpg");
				// A missing capture file is skipped without a message.
				if (f.exists()) {
					Bitmap bmp;
					bmp = AppUtils.scaleBitmap(f.getAbsolutePath(), 1024, 768);
					onPickImage(bmp);
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), uri);
					bmp = AppUtils.scaleBitmap(bmp, 1024.0F, 768.0F);
					onPickImage(bmp);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Next camera1 slot: 0 fills card01, 1 fills card02. Example: three camera1 picks fill card01,
	 * then card02, then overwrite card01 and its card00.jpg file.
	 */
	private int card1Index = 0;

	private void onPickImage(Bitmap bmp) {
		if (cameraFlag == 1) {
			String newImagePath = AppUtils.getCacheDir() + "card0"
					+ card1Index + ".jpg";
			AppUtils.saveBitmap(bmp, newImagePath);
			if(card1Index == 0){
				mCard01Pic = newImagePath;
				AppUtils.setImageBitmap(mCard01, new ColorDrawable(Color.TRANSPARENT));
				mCard01.setImageBitmap(bmp);
			}else if(card1Index == 1){
				mCard02Pic = newImagePath;
				AppUtils.setImageBitmap(mCard02, new ColorDrawable(Color.TRANSPARENT));
				mCard02.setImageBitmap(bmp);
			}
			// Wraps 1 back to 0 so picks alternate between the two slots.
			card1Index = (card1Index + 1) % 2;
		} else if (cameraFlag == 2) {
			String newImagePath = AppUtils.getCacheDir() + "card2.jpg";
			AppUtils.saveBitmap(bmp, newImagePath);
			mCard2Pic = newImagePath;
			AppUtils.setImageBitmap(mCard2, new ColorDrawable(Color.TRANSPARENT));
			mCard2.setImageBitmap(bmp);
		}
	}

	private boolean checkCommit() {
		// The plate text and all three photos are required; any one missing blocks the submit.
		if (mPlatenoEt.getText().length() == 0
				|| mCard01Pic == null
				|| mCard02Pic == null
				|| mCard2Pic == null) {
			Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		return true;
	}

	/**
	 * First step of the chain; the loading dialog shown here is closed only by a failure or by
	 * sendCard2.
	 */
	private void addPlateno(){
		 mLoadingDlg.show();
		 AppServer.getInstance().bindPlate(mPlatenoEt.getText().toString() ,new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int status, String msg, Object data) {
				if(status == 1){
					AddPlatenoResult result = (AddPlatenoResult)data;
					// The mstId returned by bindPlate ties both later photo uploads to this plate.
					sendCard01(result.getMstId());
				}else{
					Toast.makeText(BindCarNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
				}
			}
		});
	}
	
	private void bind() {
	}
	
	private void sendCard01(final String mstId) {
		AppServer.getInstance().uploadXSZ(mCard01Pic, mCard02Pic, mstId , new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int status, String msg, Object data) {
				if(status == 1){
					sendCard2(mstId);
				}else{
					Toast.makeText(BindCarNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLoadingDlg.dismiss();
				}
			}
		});
	}
	
	private void sendCard2(final String mstId) {
		AppServer.getInstance().uploadJSZ(mCard2Pic , mstId ,new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int status, String msg, Object data) {
				// Dismissed first because this is the last step, on success and failure alike.
				mLoadingDlg.dismiss();
				if(status == 1){
					 new BindPlateDialog(BindCarNumberActivity.this ,
							 new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("plateno", mPlatenoEt.getText().toString());
									// Result code 1 with the "plateno" extra hands the bound plate
									// back to the caller.
									setResult(1, intent);
									finish();
								}
							}).show("绑定错峰车牌号：" + mPlatenoEt.getText().toString());
				}else{
					Toast.makeText(BindCarNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
