/*
 * Account hub screen. Its rows open messages, my publications, plate management, collections,
 * sharing, settings and help, and the header's left button opens the parking search screen. Login
 * state is read from AppServer in onCreate, re-read in onResume and after a login result. That
 * state decides two things: whether gated rows open their screen or start LoginActivity with
 * request code 20, and whether the logout row is shown. FloatWindow is shown in onResume and
 * hidden in onPause, so it is visible only while this screen is in the foreground.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.FloatWindow;
import com.dalvovan.widget.ShareDialog;

/**
 * 我的页面
 * 
 */
public class MyAccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Cached copy of the login flag that onClick reads; it is refreshed in onResume and
	 * onActivityResult so a login made on another screen takes effect here.
	 */
	private boolean mLoginOrNot;
	private LoginInfo info;
	/**
	 * Shows the plate stored under select_plateno_pref; it is written only in onResume and only
	 * while logged in.
	 */
	TextView platenumTv1;
	private View mAddCarnumberItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		mLoginOrNot = AppServer.getInstance().isLogin();
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.myself);
		Button leftBtn = ((Button) findViewById(R.id.left_btn));
		leftBtn.setText("首页");
		leftBtn.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.item_search_info).setOnClickListener(this);//我的发布
		findViewById(R.id.item_add_carnumber).setOnClickListener(this);//车牌管理
		findViewById(R.id.item_my_collction).setOnClickListener(this);//发布收藏
		findViewById(R.id.exit_account).setOnClickListener(this);
		findViewById(R.id.item_share).setOnClickListener(this);//分享
		findViewById(R.id.setup).setOnClickListener(this);
		findViewById(R.id.help_feedback).setOnClickListener(this);//帮助与反馈
		findViewById(R.id.personal_msg).setOnClickListener(this);
		platenumTv1 = (TextView) findViewById(R.id.tv_carnumber);

		info = AppServer.getInstance().getLoginInfo();
		if (mLoginOrNot) {
			findViewById(R.id.exit_account).setVisibility(View.VISIBLE);

		} else {

			// INVISIBLE rather than GONE, so the row keeps its space in the layout when logged
			// out.
			findViewById(R.id.exit_account).setVisibility(View.INVISIBLE);

		}
		FloatWindow.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		FloatWindow.getInstance(this).show();
		info = AppServer.getInstance().getLoginInfo();
		// Falls back to an empty string when no plate has been chosen, which leaves the plate text
		// blank.
		String selectPlate = SharedPreferencesHelper.getInstance(this)
				.getString("select_plateno_pref", "");
		// Re-read on every resume, so coming back from a login or logout done elsewhere updates
		// both the row gating and the logout row.
		mLoginOrNot = AppServer.getInstance().isLogin();
		if (mLoginOrNot) {
			platenumTv1.setText(selectPlate);
			findViewById(R.id.exit_account).setVisibility(View.VISIBLE);
		} else {

			findViewById(R.id.exit_account).setVisibility(View.INVISIBLE);

		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		FloatWindow.getInstance(this).hide();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.personal_msg:

			intent=new Intent(this,MyMessageActivity.class);
			startActivity(intent);
			break;
			
		// The left header button starts FindParkingActivity rather than calling finish().
		case R.id.left_btn:
			intent=new Intent(this,FindParkingActivity.class);
			startActivity(intent);
			break;
		// Gated row: when logged out it starts LoginActivity for result with request code 20, and
		// onActivityResult handles the answer.
		case R.id.item_search_info:
			if (mLoginOrNot) {
				intent = new Intent(this, MyReleaseActivity.class);
				startActivity(intent);
				break;
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 20);
			}
			break;

		case R.id.item_add_carnumber:
			if (mLoginOrNot) {
				intent = new Intent(this, AddCarNumberActivity.class);
				startActivity(intent);
				break;
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 20);
			}
			break;
		case R.id.setup:
			intent = new Intent(this, SetUpActivity.class);
			startActivity(intent);
			break;
		case R.id.item_my_collction:
			if (mLoginOrNot) {
				intent = new Intent(this, MyCollectionActivity.class);
				startActivity(intent);
				break;
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 20);
			}
			break;
		case R.id.item_share:
			if (mLoginOrNot) {
				// The share content carries only a fixed title and text, and ShareDialog presents
				// it.
				FrontiaSocialShareContent content = new FrontiaSocialShareContent();
				content.setTitle("找车位");
				content.setContent("欢迎使用");
				ShareDialog dlg = new ShareDialog(this);
				dlg.show(content);
				break;
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 20);
			}
			break;
		// Logout clears the name, uid, uuid and selected-plate preferences and the in-memory login. It then opens
		// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and "leave" set to true, and closes this
		// screen.
		case R.id.exit_account:
			SharedPreferencesHelper.getInstance(this).setString("name_pref", "");
			SharedPreferencesHelper.getInstance(this).setString("uid_pref", "");
			SharedPreferencesHelper.getInstance(this)
					.setString("uuid_pref", "");
			AppServer.getInstance().setLoginInfo(null);
			intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("leave", true);
			startActivity(intent);
			SharedPreferencesHelper.getInstance(this)
				.setString("select_plateno_pref", "");
			finish();
			break;
		case R.id.help_feedback:
			intent = new Intent(this, HelpAndFeedbackActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			data.getStringExtra("phone");

		} else if (requestCode == 20 && resultCode == 6) {
			info = AppServer.getInstance().getLoginInfo();
			mLoginOrNot = AppServer.getInstance().isLogin();
			findViewById(R.id.exit_account).setVisibility(View.VISIBLE);
		}

	}

}
