/*
 * Resets a forgotten password in one screen: the user enters a phone number, requests an SMS code,
 * then enters the code and the new password twice. The phone field is prefilled from the SIM line
 * number when it can be read. The code button starts a countdown of about a minute that keeps it
 * disabled, unless the number is not 11 characters long. The find button checks the inputs and
 * calls resetPWD, and success closes the screen.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.CheckCodeInfo;

public class ForgotPasswdActivity extends Activity implements View.OnClickListener {
	private EditText mPhoneEt, mCodeEt, mNewPwd, mCheckPwd;
	private CheckCodeInfo info;
	private Button mCodeBtn;
	private Handler mHandler = new Handler();
	/**
	 * Seconds left before the code button is enabled again; it is set back to 60 when the
	 * countdown ends.
	 */
	private int mTick = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText(R.string.forgot_pwd);
		tv = (Button) findViewById(R.id.left_btn);
		tv.setText(R.string.back);
		tv.setOnClickListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.find_btn).setOnClickListener(this);
		mPhoneEt = (EditText) findViewById(R.id.phone_edit);
		mCodeBtn = (Button) findViewById(R.id.btn_code);
		mCodeBtn.setOnClickListener(this);
		mCodeEt = (EditText) findViewById(R.id.edit_code);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mCheckPwd = (EditText) findViewById(R.id.check_pwd);
		// Any failure here is swallowed and the field is left empty. That includes a null line
		// number, a number shorter than three characters (substring throws) or a missing
		// permission.
		try {
			// 取出TelephonyManager
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// 获取手机号码
			String strPhone = tm.getLine1Number();
			// Drops the "+86" country prefix so that only the local number, usually 11 digits, is
			// filled in.
			if (strPhone.substring(0, 3).equals("+86")) {
				strPhone = strPhone.substring(3);
			}
			// 自动填充
			mPhoneEt.setText(strPhone);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.find_btn) {
			if (checkInput()) {
				modifyPWD(mPhoneEt.getText().toString(), mCodeEt.getText()
						.toString(), mNewPwd.getText().toString());
			}
		} else if (v.getId() == R.id.btn_code) {
			mCodeBtn.setEnabled(false);
			// count down once per second before the code can be requested again
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Shows the value, then decrements it. The first run shows 60 and leaves 59,
					// the run that shows 0 leaves -1, and that triggers the reset. So 61 ticks,
					// one second apart.
					mCodeBtn.setText("重新获取\n(" + (mTick) + ")");
					mTick--;
					if (mTick < 0) {
						mCodeBtn.setEnabled(true);
						mTick = 60;
						mCodeBtn.setText("获取\n验证码");
					} else {
						mHandler.postDelayed(this, 1000);
					}
				}
			});
			// length counts characters, not digits. The countdown was only posted, so it runs
			// after this click returns, and the removal below drops it before it changes the text
			// or mTick.
			if (mPhoneEt.length() != 11) {
				Toast.makeText(ForgotPasswdActivity.this, "请正确输入11位手机号码！",
						Toast.LENGTH_SHORT).show();
				// No code was asked for, so the countdown is called off and the button freed.
				mHandler.removeCallbacksAndMessages(null);
				mCodeBtn.setEnabled(true);
			} else {
				getcheckcode(mPhoneEt.getText().toString());
			}
		}
	}

	// 验证码
	public void getcheckcode(String phone) {
		AppServer.getInstance().getCheckCodeforget(phone,
				new OnAppRequestFinished() {
					@Override
					public void onAppRequestFinished(int status, String msg,
							Object data) {
						// Only failures show a message. On success the countdown simply keeps
						// running.
						if (status != 1) {
							Toast.makeText(ForgotPasswdActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private boolean checkInput() {
		boolean valid = false;
		String phone = mPhoneEt.getText().toString();
		String verify = mCodeEt.getText().toString();
		String newPwd = mNewPwd.getText().toString();
		String confirmPwd = mCheckPwd.getText().toString();
		// Fields are checked in order and only the first problem is shown. As in the password
		// rule, the empty message needs both password fields empty, and otherwise any difference
		// shows the mismatch message.
		if (phone.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (verify.length() == 0) {
			Toast.makeText(this, R.string.verity_code_toast, Toast.LENGTH_SHORT)
					.show();
		} else if (newPwd.length() == 0 && confirmPwd.length() == 0) {
			Toast.makeText(this, R.string.pwd_not_null, Toast.LENGTH_SHORT)
					.show();
		} else if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(this, R.string.pwd_not_same, Toast.LENGTH_SHORT)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}

	public void modifyPWD(String phone, String checkcode, String logPassword) {
		AppServer.getInstance().resetPWD(phone, checkcode, logPassword,
				new OnAppRequestFinished() {
					@Override
					public void onAppRequestFinished(int status, String msg,
							Object data) {
						// Success closes the screen without a message, and a failure shows the
						// server's message.
						if (status == 1) {
							finish();
						} else {
							Toast.makeText(ForgotPasswdActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
