/*
 * Final step of password recovery for the phone number passed in as "phone", after a verification
 * code has been sent to it. The tip text shows that number. The OK button checks the three fields,
 * then sends the code and new password to resetPWD. On status 1 it opens LoginActivity with the
 * phone and new password filled in, and the server message is shown as a toast either way.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;

public class FindPasswdActivity extends Activity implements View.OnClickListener {

	private EditText mNewPwdEt;
	private EditText mConfirmEt;
	private EditText mVerifyEt;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lostpassword);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText(R.string.find_pwd);
		tv = (Button) findViewById(R.id.left_btn);
		tv.setText(R.string.back);
		tv.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);

		findViewById(R.id.ok_btn).setOnClickListener(this);
		// The same number is shown in the tip, sent with the reset request and passed to
		// LoginActivity.
		mobile = getIntent().getStringExtra("phone");
		TextView tip = (TextView) findViewById(R.id.tip);
		String tipString = "验证码短信已发送到手机 " + mobile;
		tip.setText(tipString);
		mVerifyEt = (EditText) findViewById(R.id.verify_edit);
		mNewPwdEt = (EditText) findViewById(R.id.new_pwd_edit);
		mConfirmEt = (EditText) findViewById(R.id.confirm_edit);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.ok_btn) {
			if (checkInput()) {
				// The confirm field is sent as the password; once checkInput passes, it matches
				// the new-password field.
				modifyPWD(mobile, mVerifyEt.getText().toString(), mConfirmEt
						.getText().toString());
			}
		}
	}

	private boolean checkInput() {
		boolean valid = false;
		String verify = mVerifyEt.getText().toString();
		String newPwd = mNewPwdEt.getText().toString();
		String confirmPwd = mConfirmEt.getText().toString();
		// The checks run in order and only the first failure is shown. The empty-password message
		// appears only when both fields are empty. If just one is empty, the mismatch message
		// shows instead.
		if (verify.length() == 0) {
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
						if (status == 1) {
							// On success LoginActivity is started with phone and password
							// prefilled, and this screen is not finished.
							Intent intent = new Intent(FindPasswdActivity.this, LoginActivity.class);
							intent.putExtra("phone", mobile);
							intent.putExtra("pwd", mConfirmEt.getText().toString());
							startActivity(intent);
							Toast.makeText(FindPasswdActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPasswdActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
