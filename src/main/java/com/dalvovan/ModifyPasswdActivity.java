/*
 * Screen where a logged-in user changes their password. The confirm button first validates the
 * three fields locally. It then shows a loading dialog and sends the current user's id, the new
 * password and the old password to AppServer. The server's reply either closes the screen after a
 * success toast or shows the server's message and keeps the screen open.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;

public class ModifyPasswdActivity extends Activity implements View.OnClickListener {

	private EditText mOldPwdEt;
	private EditText mNewPwdEt;
	private EditText mConfirmPwdEt;
	/**
	 * Created in onCreate with the "modifying" text, shown just before the request, and dismissed
	 * in the callback on every outcome.
	 */
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordupdated);

		((TextView) findViewById(R.id.header_title))
				.setText(R.string.modify_passwd_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.ok_btn).setOnClickListener(this);

		mOldPwdEt = (EditText) findViewById(R.id.oldpwd_edit);
		mNewPwdEt = (EditText) findViewById(R.id.newpwd_edit);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirmpwd_edit);
		mLoadingDlg = new LoadingDialog(this, R.string.modifying);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.left_btn) {
			finish();
		} else if (view.getId() == R.id.ok_btn) {
			if (checkInput()) {
				// info is dereferenced for its id without a null check, so a login must exist
				// whenever OK is pressed on this screen.
				LoginInfo info = AppServer.getInstance().getLoginInfo();
				mLoadingDlg.show();
				// Argument order is user id, new password, then old password; the confirm field is
				// used only by checkInput.
				AppServer.getInstance().modifyPasswd(info.getId(),
						mNewPwdEt.getText().toString(),
						mOldPwdEt.getText().toString(),
						new OnAppRequestFinished() {

							@Override
							public void onAppRequestFinished(int result,
									String msg, Object data) {
								// 1 is the only result treated as success; any other value shows
								// the msg supplied with the reply.
								if (result == 1) {
									Toast.makeText(ModifyPasswdActivity.this,
											"密码修改成功！", Toast.LENGTH_SHORT)
											.show();
									finish();
								} else {
									Toast.makeText(ModifyPasswdActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
								// Also runs after finish() on success, because finish only
								// schedules teardown and the dialog is still attached at this
								// point.
								mLoadingDlg.dismiss();
							}
						});
			}
		}
	}

	/**
	 * Checks run in a fixed order, and only the first failure shows a toast. Example: new "abc12"
	 * with confirm "abc13" reports the mismatch, not the length; with confirm "abc12" it passes
	 * the match check, then fails because 5 < 6.
	 */
	private boolean checkInput() {
		boolean result = false;
		String oldpwd = mOldPwdEt.getText().toString();
		String newpwd = mNewPwdEt.getText().toString();
		String confirmpwd = mConfirmPwdEt.getText().toString();
		if (oldpwd.length() == 0 || oldpwd == null || newpwd.length() == 0
				|| newpwd == null || confirmpwd.length() == 0
				|| confirmpwd == null) {
			Toast.makeText(this, R.string.pwd_not_null, Toast.LENGTH_SHORT)
					.show();
		} else if (!newpwd.equals(confirmpwd)) {
			Toast.makeText(this, R.string.pwd_not_same, Toast.LENGTH_SHORT)
					.show();
		} else if (newpwd.length() < 6) {
			Toast.makeText(this, "为了您的账号安全，请输入至少6位密码！", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}
}
