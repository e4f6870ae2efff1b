/*
 * Lets the user submit a correction to a park's address and price. The park comes from the intent
 * extras "park_id" and "park_name". The back button finishes the screen, and the commit button
 * sends the two fields to AppServer.fixPark under the current login's id while a loading dialog is
 * shown.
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

public class JiucuoActivity extends Activity  implements View.OnClickListener{
	private EditText mEditText_addr;
	private EditText mEditText_price;
	/**
	 * Read from the "park_id" extra and passed unchanged to fixPark. The park name is only
	 * displayed.
	 */
	private String parkid;
	private String parkname;
	private LoadingDialog mLoadingDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiucuo);
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(R.string.jiucuo);
		titleTv.setTextColor(getResources().getColor(R.color.text_color));

		findViewById(R.id.right_btn).setVisibility(View.GONE);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setBackgroundResource(R.drawable.btn_small_selector);
		backBtn.setText(R.string.back);
		backBtn.setTextColor(getResources().getColor(R.color.text_color));
		backBtn.setOnClickListener(this);

		mEditText_addr=(EditText) this.findViewById(R.id.addr_edit);
		mEditText_price=(EditText) this.findViewById(R.id.price_edit);
		parkid = getIntent().getStringExtra("park_id");
		parkname=getIntent().getStringExtra("park_name");
		TextView nameTv = (TextView) findViewById(R.id.name_tv);
		nameTv.setText(parkname);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		// Built once and reused for every submission. It is shown before each request and
		// dismissed in that request's callback.
		mLoadingDlg = new LoadingDialog(this, R.string.commiting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.commit_btn:
				{
					String addr = mEditText_addr.getText().toString();
					String price = mEditText_price.getText().toString();
					// Submission is refused only when both fields are empty. If one is filled, the
					// other is sent as an empty string, for example addr "" and price "5".
					if (addr.length() == 0 && price.length() == 0)
					{
						Toast.makeText(JiucuoActivity.this,
								"请输入要纠错的内容", Toast.LENGTH_SHORT).show();
						// Leaves the switch before any request is made or dialog shown.
						break;
					}
					// The login's id identifies who submitted the correction.
					LoginInfo info = AppServer.getInstance().getLoginInfo();
					mLoadingDlg.show();
					AppServer.getInstance().fixPark(info.getId(), parkid, addr, price, new OnAppRequestFinished() {
						@Override
						public void onAppRequestFinished(int statusCode, String msg, Object result) {
							// A statusCode of 1 counts as success and closes the screen. Any
							// other value shows the server's msg and keeps the form open for
							// another attempt.
							if (statusCode == 1) {
								Toast.makeText(JiucuoActivity.this,
										"纠错信息提交成功！", Toast.LENGTH_SHORT).show();
								finish();
							}
							else {
								Toast.makeText(JiucuoActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
							mLoadingDlg.dismiss();
						}
					});
				}
				break;

		}

	}
}
