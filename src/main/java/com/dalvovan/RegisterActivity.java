/*
 * Registers a new account with a phone number, a verification code and a password, then returns to
 * its caller with a result code. Requesting a code calls the server and starts a 60-second
 * TimeCount that locks the request button until it runs out. Registering checks field lengths
 * locally before calling finalRegister. On success the caller gets result 33 with phone and
 * password. When the server reports that the number is already registered, the user may choose to
 * return result 44 with only the phone.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.CheckCodeInfo;
import com.dalvovan.server.bean.LoginInfo;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText mPhoneEt;
	private EditText mVerifyCodeEt;
	private Button mAcquireBtn;
	private Button mRegisterBtn;
	private TextView mLoginTv;
	private TextView mForgotPwdTv;
	private TextView mRegisterProtolTv;
	private EditText mSetPwd;
	/**
	 * One timer, created in onCreate, is started on each code request and cancelled in onDestroy.
	 */
	private TimeCount timeCount;
	private LoginInfo info;
	/**
	 * Holds the server's response to the last successful code request and stays null until one
	 * succeeds.
	 */
	private CheckCodeInfo mCheckCodeInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.register);
		findViewById(R.id.left_btn).setVisibility(View.GONE);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		mPhoneEt = (EditText) findViewById(R.id.phone_edit);
		mVerifyCodeEt = (EditText) findViewById(R.id.verify_code_edit);
		mAcquireBtn = (Button) findViewById(R.id.acquire_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mLoginTv = (TextView) findViewById(R.id.login_tv);
		mForgotPwdTv = (TextView) findViewById(R.id.forgot_pwd_tv);
		mRegisterProtolTv = (TextView) findViewById(R.id.register_protol);
		mSetPwd = (EditText) findViewById(R.id.set_pwd);


		mAcquireBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mLoginTv.setOnClickListener(this);
		mForgotPwdTv.setOnClickListener(this);
		mRegisterProtolTv.setOnClickListener(this);

		timeCount = new TimeCount(60000, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acquire_btn://请求验证码
			// Only the length is checked, so any 11-character input is passed on to the server.
			if (mPhoneEt.getText().toString().length() != 11) {
				Toast.makeText(this, "请正确输入11位手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}
            
			getCheckCode(mPhoneEt.getText().toString());
			// The countdown starts as soon as the request is sent, before the server answers, so
			// the button is locked even if the request later fails.
			timeCount.start();
			break;
		case R.id.register_btn:
			if (mPhoneEt.getText().toString().length() != 11) {
				Toast.makeText(this, "请正确输入11位手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}

			// The code must be exactly 6 characters and the password at least 6; the first failing
			// check shows its message and returns without calling the server.
			if (mVerifyCodeEt.getText().toString().length() != 6) {
				Toast.makeText(this, "请正确输入6位验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (mSetPwd.getText().toString() == null) {
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mSetPwd.getText().toString().length() < 6) {
				Toast.makeText(this, "为了您的账号安全，请输入至少6位密码！", Toast.LENGTH_SHORT).show();
				return;
			}
			getUserInfo(mPhoneEt.getText().toString(), mVerifyCodeEt.getText().toString(), mSetPwd.getText().toString());
			break;
		case R.id.login_tv:
			// Switching to login or password recovery closes this screen, so Back does not return
			// here; the agreement screen instead opens on top.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.forgot_pwd_tv:
			startActivity(new Intent(this, ForgotPasswdActivity.class));
			finish();
			break;
		case R.id.register_protol:
			startActivity(new Intent(this, UserNeedSeeActivity.class));
			break;
		default: break;
		}
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would outlive the screen and keep updating its button.
		timeCount.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button after the full 60 seconds so that a new code can be requested.
			mAcquireBtn.setText("重新获取");
			mAcquireBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mAcquireBtn.setClickable(false);
			// Shows whole seconds left, rounded down, so 59,999 ms remaining gives 59; the button
			// is also disabled again on every tick.
			mAcquireBtn.setText("重新获取\n(" + millisUntilFinished / 1000 + ")");
		}
	}

    public void getCheckCode(String phonenum) {
		AppServer.getInstance().getcheckcode(phonenum, new OnAppRequestFinished() {
			@Override
			public void onAppRequestFinished(int ret, String msg, Object data) {
				if (ret == 1) {
					mCheckCodeInfo = (CheckCodeInfo) data;
				} else {
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public void getUserInfo(String phonenum, String checkCode, String logPassword) {
    	AppServer.getInstance().finalRegister(phonenum, checkCode, logPassword, new OnAppRequestFinished() {
			@Override
			public void onAppRequestFinished(int ret, String msg, Object data) {
				if (ret == 1) {
					// Result 33 carries both phone and password, read from the fields when the
					// callback runs, so edits made while the request was in flight are what get
					// returned.
					Intent intent = new Intent();
					intent.putExtra("phone", mPhoneEt.getText().toString());
					intent.putExtra("pwd", mSetPwd.getText().toString());
					setResult(33, intent);
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
					RegisterActivity.this.finish();
				} else {
					// The already-registered case is detected by an exact match on the server's
					// message text; any other wording falls through to the toast alone.
					if(msg.equals("手机号已经注册过。")) {                  // 已经注册的情况下，弹出对话框提示
						AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("该用户已注册，是否使用本账号进行登录？");
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// Result 44 returns the phone number without a password.
								Intent intent = new Intent();
								String phoneNum = mPhoneEt.getText().toString();
								intent.putExtra("phone", phoneNum);
								setResult(44, intent);
								dialogInterface.dismiss();
								RegisterActivity.this.finish();
							}
						});
						dialog .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();  // 不做任何操作，直接关闭对话框
							}
						});
						dialog.show();
					}
					// Shown for every failure, including the already-registered case in which the
					// dialog also opens.
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
}
