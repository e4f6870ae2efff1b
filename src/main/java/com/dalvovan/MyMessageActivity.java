/*
 * Personal information screen showing the user's phone number and plate. onCreate puts the first
 * plate from the login's plate list into the plate field. onResume, which runs after onCreate,
 * replaces that text with the plate stored in preferences and sets the phone, but only while
 * logged in. Tapping the plate row opens plate management when logged in, or LoginActivity
 * otherwise.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.SharedPreferencesHelper;

import java.util.List;

public class MyMessageActivity extends Activity implements View.OnClickListener {

	private TextView mPhoneNum, mPlateNum;
	private boolean mLoginOrNot = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginOrNot = AppServer.getInstance().isLogin();
		setContentView(R.layout.activity_mymessage);
		mPhoneNum = (TextView) findViewById(R.id.phone);
		mPlateNum=(TextView) findViewById(R.id.plate);
		findViewById(R.id.platemsg).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("编辑个人信息");
		TextView rightBtn = (TextView) findViewById(R.id.right_btn);
		rightBtn.setText("完成");
		// The right button is kept INVISIBLE and has no listener.
		rightBtn.setVisibility(View.INVISIBLE);
		TextView leftBtn = (TextView) findViewById(R.id.left_btn);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		if(mLoginOrNot==true){
			//显示第一个车牌号
			List<LoginInfo.UserPlateListItem> list=AppServer.getInstance().getLoginInfo().getUserPlateList();
			// Guards against an absent or empty plate list, leaving the layout's own plate text in
			// place.
			if(list!=null&&list.size()>0){
				String platenum="车牌号: "+list.get(0).getPlatenumber();
				mPlateNum.setText(platenum);
			}
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on resume, so a login done through the plate row's LoginActivity opens the gate
		// once the user returns.
		mLoginOrNot = AppServer.getInstance().isLogin();
		String selectPlate=SharedPreferencesHelper.getInstance(this).getString("select_plateno_pref", "");
		if(mLoginOrNot==true){
			mPhoneNum.setText(AppServer.getInstance().getLoginInfo().getPhone());
			mPlateNum.setText(selectPlate);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.platemsg:
			if(mLoginOrNot){
			Intent intent=new Intent(this,AddCarNumberActivity.class);
			// Unlike the account screen's plate row, which starts AddCarNumberActivity with no
			// extras, this entry sets hide_add.
			intent.putExtra("hide_add", true);
			startActivity(intent);
			break;
			}else{
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}

}
