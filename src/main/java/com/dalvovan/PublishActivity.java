/*
 * Collects a parking demand made of a plate number, a location, start and end times, an expected
 * price and a free-text note, then sends it to the server as one request. Plate and address come
 * back through onActivityResult from picker screens. Times come from two 24-hour
 * TimePickerDialogs, and the price from PriceDialog or its follow-up CustomPriceDialog; each
 * writes into a TextView. publish reads those views and the stored coordinates, so its checks
 * depend on what the callbacks have already written. The "type" extra picks both the label wording
 * and the type code sent.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;

import java.util.Calendar;

/**
 * 需求发布界面
 *
 */
public class PublishActivity extends Activity implements View.OnClickListener {
	private TextView mAddr;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mPrice;
	private TextView mPlateno;
	/**
	 * mLat and mLng stay 0 until an address is returned with request code 1, and publish treats 0
	 * in either one as no address chosen.
	 */
	private double mLat;
	private double mLng;
	private String mAddress;
	private int mSelectPrice;
	private String mSelectTime;
	
	private TextView mAddrTv;
	private TextView mSTimeTv;
	private TextView mETimeTv;
	private TextView mPriceTv;
	private EditText mQitaEt;
	
	private TimePickerDialog mStartTimePicker;
	private TimePickerDialog mEndTimePicker;
	/**
	 * Replaced in onCreate by the "type" extra, which falls back to 0 when absent; 0 or any value
	 * other than 1 or 2 leaves the layout's default labels in place.
	 */
	private int mType = 1; //包月：1， 错峰：2
	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("需求发布详情");
		
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		Button back = (Button) findViewById(R.id.left_btn);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		
		mType = getIntent().getIntExtra("type", 0);
		
		mAddrTv = (TextView) findViewById(R.id.addr_tv);
		mSTimeTv = (TextView) findViewById(R.id.stime);
		mETimeTv = (TextView) findViewById(R.id.etime);
		mPriceTv = (TextView) findViewById(R.id.price_tv);
		
		mPlateno = (TextView) findViewById(R.id.plateno);
		mAddr = (TextView) findViewById(R.id.addr);
		mStartTime = (TextView) findViewById(R.id.start_time);
		mEndTime = (TextView) findViewById(R.id.end_time);
		mPrice = (TextView) findViewById(R.id.price);
		mPrice.setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		findViewById(R.id.item_addr).setOnClickListener(this);
		findViewById(R.id.item_stime).setOnClickListener(this);
		findViewById(R.id.item_etime).setOnClickListener(this);
		findViewById(R.id.item_plateno).setOnClickListener(this);
		
		mQitaEt = (EditText) findViewById(R.id.qita);
		
		if (mType == 1) {
			mAddrTv.setText("包月地址附近");
			mSTimeTv.setText("包月开始时间");
			mETimeTv.setText("包月结束时间");
			mPriceTv.setText("包月期望价格");
			
		} else if (mType == 2) {
			mAddrTv.setText("错峰地址附近");
			mSTimeTv.setText("错峰开始时间");
			mETimeTv.setText("错峰结束时间");
			mPriceTv.setText("错峰期望价格");
		}
		
		// Both pickers open preset to the hour and minute at which onCreate ran, not the time at
		// which they are shown.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		
		//设置起始时间选择事件
		mStartTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads each part to two digits, so 7:05 is written as "07:05"; publish sends this
				// text unchanged.
				String hour = String.valueOf(hourOfDay);
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				}
				String minute1 = String.valueOf(minute);
				if (minute < 10) {
					minute1 = "0" + minute;
				}
				mStartTime.setText(hour + ":" + minute1);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

		//设置结束时间选择事件
		mEndTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour = String.valueOf(hourOfDay);
				if (hourOfDay < 10) {
					hour = "0" + hourOfDay;
				}
				String minute1 = String.valueOf(minute);
				if (minute < 10) {
					minute1 = "0" + minute;
				}
				mEndTime.setText(hour + ":" + minute1);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		
		// Created once and reused for every publish attempt; the request callback dismisses it
		// whether or not the request succeeds.
		mLoadingDlg = new LoadingDialog(this, R.string.publishing);
	}

	/**
	 * Checks run in a fixed order and only the first failing one is reported, so an empty form
	 * shows just the plate number prompt.
	 */
	private void publish() {
		LoginInfo info = AppServer.getInstance().getLoginInfo();
		if (mPlateno.getText().length() == 0) {
			Toast.makeText(this, "请选择车牌号", Toast.LENGTH_SHORT).show();
		} else if (mLat == 0 || mLng == 0 || mAddress == null) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		} else if (mStartTime.getText().length() == 0 || mEndTime.getText().length() == 0) {
			Toast.makeText(this, "请输入开始和结束时间", Toast.LENGTH_SHORT).show();
		} else if (mPrice.getText().length() == 0) {
			Toast.makeText(this, "请输入期望价格", Toast.LENGTH_SHORT).show();
		} else {
			mLoadingDlg.show();
			// Type 1 maps to "SP" and type 2 to "MP"; any other type sends an empty string.
			String typeStr = "";
			if (mType == 1) { //包月
				typeStr = "SP";
			} else if (mType == 2) { //错峰
				typeStr = "MP";
			}
			AppServer.getInstance().sendBaoyueRequest(info.getId(), mPlateno.getText().toString(), mLat, mLng, mStartTime.getText().toString(), mEndTime.getText().toString(), mAddress, mPrice.getText().toString(), mQitaEt.getText().toString(), typeStr, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int ret, String msg, Object data) {
					// A ret of 1 means success and the screen closes; otherwise the server's
					// message is shown and the form stays filled for another try.
					if (ret == 1) {
						Toast.makeText(PublishActivity.this, "需求发布成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(PublishActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					mLoadingDlg.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish:
			publish();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.item_plateno:
			// Without login the plate picker is put off: the login screen starts with request code
			// 15, and onActivityResult opens the picker when it returns result code 6.
			boolean isLogin = AppServer.getInstance().isLogin();
			if (isLogin) {
				Intent intent = new Intent(this, ChooseCarnumActivity.class);
				startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(PublishActivity.this, LoginActivity.class);
				startActivityForResult(intent, 15);
			}
			break;
		case R.id.item_addr:
			Intent intent = new Intent(this, FindParkInputActivity.class);
			// Passes on the city and request_words extras this screen was started with, unchanged.
			intent.putExtra("city", getIntent().getStringExtra("city"));
			intent.putExtra("request_words",  getIntent().getStringExtra("request_words"));
			startActivityForResult(intent, 1);			
			break;
		case R.id.item_stime:
			mStartTimePicker.show();
			break;
		case R.id.item_etime:
			mEndTimePicker.show();
			break;
		case R.id.price:
			new PriceDialog(this).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 marks a confirmed choice for both picker requests; any other result code
		// leaves the fields as they were.
		if (requestCode == 1) {
			//选择位置
			if (resultCode == 1) {
				// A missing lat or lng extra reads as 0, which publish then rejects as no address.
				mLat = data.getDoubleExtra("lat", 0);
				mLng = data.getDoubleExtra("lng", 0);
				mAddress = data.getStringExtra("addr");
				mAddr.setText(mAddress);
			}
		} else if (requestCode == 2) {
			//选择车牌号
			if (resultCode == 1) {
				String plateno = data.getStringExtra("plateno");
				mPlateno.setText(plateno);
			}
		}
		else if (requestCode == 15)  //登录界面返回
		{
			if(resultCode == 6)
			{
				Intent inte = new Intent(PublishActivity.this, ChooseCarnumActivity.class);
				startActivityForResult(inte, 2);
			}
		}
	}
	
	/**
	 * An inner class, so its buttons can write straight into the activity's mPrice view; each
	 * price click builds a new instance.
	 */
	class PriceDialog extends Dialog implements View.OnClickListener {

		public PriceDialog(Context context) {
			super(context, R.style.no_frame_dialog);
			setContentView(R.layout.dialog_publish_price);
			findViewById(R.id.item_100).setOnClickListener(this);
			findViewById(R.id.item_200).setOnClickListener(this);
			findViewById(R.id.item_300).setOnClickListener(this);
			findViewById(R.id.item_400).setOnClickListener(this);
			findViewById(R.id.item_custom).setOnClickListener(this);
			findViewById(R.id.btn_close).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				dismiss();
				break;
			case R.id.item_100:
				dismiss();
				mPrice.setText("100");
				break;
			case R.id.item_200:
				dismiss();
				mPrice.setText("200");
				break;
			case R.id.item_300:
				dismiss();
				mPrice.setText("300");
				break;
			case R.id.item_400:
				dismiss();
				mPrice.setText("400");
				break;
			case R.id.item_custom:
				// Closes the preset list before opening the free-entry dialog, so only one of the
				// two is on screen.
				dismiss();
				CustomPriceDialog dialog = new CustomPriceDialog(PublishActivity.this);
				dialog.show();
				break;
			default:
				break;
			}
		}
		
	}
	
	class CustomPriceDialog extends Dialog {
		private EditText mPriceEt;
		
		public CustomPriceDialog(Context context) {
			super(context, R.style.no_frame_dialog);
			setContentView(R.layout.dialog_custom_price);
			mPriceEt = (EditText) findViewById(R.id.price_edit);
			findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String price = CustomPriceDialog.this.mPriceEt.getText().toString();
					// Only empty input is refused; any non-empty text is copied into mPrice as is
					// and later sent as the price.
					if (price.length() == 0) {
						Toast.makeText(PublishActivity.this, "价格不能为空", Toast.LENGTH_SHORT).show();
					} else {
						mPrice.setText(price);
						dismiss();
					}
				}
			});
			
			findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
}
