/*
 * Login screen that checks the phone and password, calls AppServer.login, and on success stores
 * the credentials and first plate number in shared preferences. Extras read in onCreate decide
 * where a successful login goes next: my parking, the find-parking screen, or plate-number
 * history. The caller always receives result 6. Registration results come back to onActivityResult
 * and pre-fill the form. When the screen was reached because the count ran out, back must be
 * pressed twice within three seconds to leave the app.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.LoadingDialog;

public class LoginActivity extends Activity implements View.OnClickListener{

	private EditText mPhoneEt;
	private EditText mPwdEt;
	private Button mLoginBtn;
	private TextView mToRegisterTv;
	private TextView mForgotPwdTv;
	private LoadingDialog mLoadingDlg;
	private String mphone;
	private String mpwd;
	/**
	 * Read from AppServer in onCreate but not consulted elsewhere in this class.
	 */
	private boolean mflag = false;

	private long lastBackTime = 0;
	private boolean mtoMyPark = false; //是否跳转到我的车位
	/**
	 * Also decides how onBackPressed behaves: when true, back exits the whole app instead of
	 * closing this screen.
	 */
	private  boolean mIsOutOfCount=false; //用来判断是否是次数用尽后返回到登录页面
	private boolean myHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With quit set, the activity finishes before any layout is set, so none of the view
		// fields get initialized.
		boolean quit = getIntent().getBooleanExtra("quit", false);
		if (quit) {
			finish();
		} else {
			mIsOutOfCount=getIntent().getBooleanExtra("leave",false);  //未传leave时默认为false
			mtoMyPark = getIntent().getBooleanExtra("my_park_face",
					false);
			myHistory=getIntent().getBooleanExtra("history_my",false);
			boolean autologin = getIntent().getBooleanExtra("autologin", false);
			// Starts the find-parking screen on top as request 1; if it returns result 1,
			// onActivityResult closes this login screen too.
			if (autologin) {
				Intent in = new Intent(this, FindParkingActivity.class);
				startActivityForResult(in, 1);
			}

			setContentView(R.layout.activity_login);


			findViewById(R.id.left_btn).setVisibility(View.GONE);
			findViewById(R.id.right_btn).setVisibility(View.GONE);
			mPhoneEt = (EditText) findViewById(R.id.phone_edit);
			mPwdEt = (EditText) findViewById(R.id.pwd_edit);

			//控件注册
			mLoginBtn = (Button) findViewById(R.id.login_btn);
			mToRegisterTv = (TextView) findViewById(R.id.register_tv);
			mForgotPwdTv = (TextView) findViewById(R.id.forgot_pwd_tv);

			mLoginBtn.setOnClickListener(this);
			mToRegisterTv.setOnClickListener(this);
			mForgotPwdTv.setOnClickListener(this);

			mflag = AppServer.getInstance().getFlag();

		    mLoadingDlg = new LoadingDialog(this, R.string.logining);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn://初始化界面的登录按钮
			login();
			break;
		case R.id.register_tv:
			Intent in = new Intent(this,RegisterActivity.class);
			// Request 11 lets RegisterActivity pass the new phone (and possibly password) back to
			// pre-fill the form.
			startActivityForResult(in,11);
			break;
		case R.id.forgot_pwd_tv:
			startActivity(new Intent(this, ForgotPasswdActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		final String uname = mPhoneEt.getText().toString();
		final String pwd = mPwdEt.getText().toString();
		// Empty fields are rejected locally with a toast, so no network call is made.
		if (uname.length() == 0 || pwd.length() == 0) {
			Toast.makeText(this, R.string.user_or_pwd_not_null,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			mLoadingDlg.show();
			AppServer.getInstance().login(uname, pwd, new OnAppRequestFinished() {
				@Override
				public void onAppRequestFinished(int status, String msg,
						Object data) {
					// Dismissed before the status check, so the dialog closes on both success and
					// failure.
					mLoadingDlg.dismiss();
					if (status == 1) {
						LoginInfo info = (LoginInfo) data;
						
						// The raw entered credentials are stored, and first_run is cleared to
						// false.
						SharedPreferencesHelper.getInstance(LoginActivity.this)
								.setString("name_pref",uname);
						SharedPreferencesHelper.getInstance(LoginActivity.this)
								.setString("password_pref", pwd);
						SharedPreferencesHelper.getInstance(LoginActivity.this)
								.setBoolean("first_run", false);

						// Only the first plate on the account becomes the selected plate; an
						// account with no plates leaves the stored selection as it was.
						if (info.getUserPlateList() != null && info.getUserPlateList().size() > 0)
							SharedPreferencesHelper
									.getInstance(LoginActivity.this)
									.setString("select_plateno_pref",
											info.getUserPlateList().get(0).getPlatenumber());


                        // These three checks are independent, so more than one redirect can start
                        // if several extras were set.
                        if(mtoMyPark) {
                            Intent intent = new Intent(LoginActivity.this, MyParkingActivity.class);
                            startActivity(intent);
							finish();
                        }
						if(mIsOutOfCount){
							Intent inte=new Intent(LoginActivity.this,FindParkingActivity.class);
							inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							LoginActivity.this.startActivity(inte);
							finish();
						}
						if (myHistory){
							startActivity(new Intent(LoginActivity.this,ChoosePlateNumber1Activity.class));
							finish();
						}

						// Result 6 is set on every successful login whatever the redirect, which
						// lets callers such as LintingSearchResultActivity continue their flow.
						LoginActivity.this.setResult(6);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void saveLoginPref(LoginInfo info) {
		SharedPreferencesHelper.getInstance(this).setString("name_pref",
				info.getLogName());
		SharedPreferencesHelper.getInstance(this)
				.setString("phone_pref", info.getPhone());
		SharedPreferencesHelper.getInstance(this).setString(
				"uid_pref", info.getId());
		SharedPreferencesHelper.getInstance(this).setString(
				"uuid_pref", info.getUuid());
		
		// Plates are stored under indexed keys 0 to n-1 with the count kept separately; for
		// example, two plates give platenumber_pref0, platenumber_pref1 and a count of 2.
		if (info.getUserPlateList() != null) {
			for(int i=0; i<info.getUserPlateList().size(); i++) {
				LoginInfo.UserPlateListItem item = info
						.getUserPlateList().get(i);
				SharedPreferencesHelper.getInstance(this).setString(
						"platenumber_pref"+i, item.getPlatenumber());
			}
			SharedPreferencesHelper.getInstance(this).setInt(
					"platenumber_count_pref", info.getUserPlateList().size());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 from the autologin screen means login is no longer needed.
		if (requestCode == 1) {
			if (resultCode == 1) {
				finish();
			}
		} else if (requestCode == 11 && resultCode == 33) {
			mphone = data.getExtras().getString("phone");
			mpwd = data.getExtras().getString("pwd");
			mPhoneEt.setText(mphone);
			mPwdEt.setText(mpwd);
		}else if (requestCode == 11 && resultCode == 44) {
			mphone = data.getExtras().getString("phone");
			mPhoneEt.setText(mphone);
		}
	}

    /**
     * Set by the first back press and cleared by quit's delayed task, so a second press counts
     * only within the delay window.
     */
    private boolean isQuit=false;
	private Handler mHandler = new Handler();
    @Override
    public void onBackPressed() {

		// The double-press exit applies only when the screen was opened with the leave extra;
		// otherwise back works normally.
		if(mIsOutOfCount) {
			if (isQuit) {
				// The home screen is brought up before the process is killed, so the user lands on
				// the launcher.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				android.os.Process.killProcess(android.os.Process.myPid());
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			} else {
				isQuit = true;
				quit();
			}
		}else{
            super.onBackPressed();
        }
    }
    private void quit() {
        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        // Resets the flag after 3000 ms, so two presses more than three seconds apart only show
        // the toast again.
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isQuit=false;
			}
		},3000);

    }

}
