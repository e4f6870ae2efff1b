/*
 * Shows a splash screen for 3000 ms and then sends the user on. It starts the iFlytek speech
 * login, reporting only a failure, by toast. With no stored display_use value it opens
 * UseDisplayActivity. Otherwise it opens FindParkingActivity with load=true, either at once or
 * after an app-server login with stored credentials. Both login outcomes open the same screen.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.utils.SharedPreferencesHelper;

public class WelcomeActivity extends Activity {

	/**
	 * Created on the main thread during construction, so its posted runnables run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	// 设置启动画面显示时长,单位毫秒数
	private final int SPLASH_DISPLAY_LENGHT = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getWindow().setBackgroundDrawableResource(R.drawable.appface);
		ParkingApplication.getInstance().addActivity(this);

		// openNextScreen() runs on the main thread once the 3000 ms splash delay has passed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openNextScreen();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		// Closed during the splash, the app opens no next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void openNextScreen() {

		// 登录讯飞语音服务
		SpeechUser.getUser().login(this, null, null, "appid="+getString(R.string.xunfei_appid), listener);

		// Defaults to true when the key is absent, and nothing here writes it back.
		boolean isFirstRun = SharedPreferencesHelper.getInstance(this)
				.getBoolean("first_run", true);

		String mdisplay = SharedPreferencesHelper.getInstance(this).getString("display_use", "");

		// A missing or empty display_use choice sends the user to pick one before any login.
		if (mdisplay == null || mdisplay.length() == 0) {
			Intent mainIntent = new Intent(this, UseDisplayActivity.class);
			startActivity(mainIntent);
		}else if(isFirstRun){
			Intent inte = new Intent(WelcomeActivity.this,FindParkingActivity.class);
			inte.putExtra("load", true);
			startActivity(inte);
		}else{
			String uname = SharedPreferencesHelper.getInstance(this).getString(
					"name_pref", "");
			String password = SharedPreferencesHelper.getInstance(this)
					.getString("password_pref", "");

			// If either stored credential is empty, the server login is skipped.
			if (uname.length() == 0 || password.length() == 0) {
				Intent inte = new Intent(this,FindParkingActivity.class);
				inte.putExtra("load", true);
				startActivity(inte);
			}else{
				AppServer.getInstance().login(uname, password,
						new OnAppRequestFinished() {

							@Override
							public void onAppRequestFinished(int flag,
									String msg, Object data) {
								// A flag of 1 is treated as success, but both branches open
								// FindParkingActivity with load=true.
								if (flag == 1) {

									Intent inte = new Intent(WelcomeActivity.this,
											FindParkingActivity.class);
									inte.putExtra("load", true);
									startActivity(inte);

								} else {
									Intent inte = new Intent(WelcomeActivity.this,
											FindParkingActivity.class);
									inte.putExtra("load", true);
									WelcomeActivity.this.startActivity(inte);
								}
							}
						});
			}
		}
	}

	/**
	 * Used only by the login in openNextScreen(). Streamed data and events are ignored.
	 */
	private SpeechListener listener = new SpeechListener(){

		@Override
		public void onData(byte[] arg1) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if(error!=null){
				Toast.makeText(WelcomeActivity.this, "讯飞登录失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}

	};
}
