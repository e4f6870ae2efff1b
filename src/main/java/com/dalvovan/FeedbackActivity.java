/*
 * Sends user feedback with a category code to AppServer. A spinner holds six labelled categories,
 * and picking one maps its position to a two-letter code kept in mTypeIndex. On submit the content
 * and contact fields are checked, then the logged-in user's id is sent with them and the code. The
 * activity closes on success and stays open with the server's message on failure.
 */
package com.dalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.widget.LoadingDialog;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText mContentEt;
	private EditText mContactEt;

	private Spinner mSpinner;

	/**
	 * Category code sent with the feedback; "FS" matches spinner position 0, which is selected
	 * initially.
	 */
	private String mTypeIndex = "FS";

	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("帮助与反馈");

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		backBtn.setOnClickListener(this);

		mLoadingDialog = new LoadingDialog(this, "正在提交");
		
		mContentEt = (EditText) findViewById(R.id.content_edit);
		mContactEt = (EditText) findViewById(R.id.contact_edit);

		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the adapter's label array below, so reordering either one means
				// reordering the other to keep codes and labels matched.
				switch (position) {
				case 0:
					mTypeIndex = "FS";
					break;
				case 1:
					mTypeIndex = "IS";
					break;
				case 2:
					mTypeIndex = "RQ";
					break;
				case 3:
					mTypeIndex = "OP";
					break;
				case 4:
					mTypeIndex = "NF";
					break;
				case 5:
					mTypeIndex = "OT";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "功能意见",
						"界面意见", "您的新需求", "操作意见", "流量问题", "其他" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		findViewById(R.id.btn_commmit).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.btn_commmit) {				
			String content = mContentEt.getText().toString();
			// Both fields must be non-empty. Content of 100 or more characters is rejected, so 99
			// passes and 100 does not.
			if (mContentEt.length() == 0 || mContactEt.length() == 0) {
				Toast.makeText(this, "请完善提交信息", Toast.LENGTH_SHORT).show();
			} else if (content.length() >= 100){
				Toast.makeText(this, "提交内容不能多于100字", Toast.LENGTH_SHORT).show();
			} else {
				// Requires a logged-in user, since the client id comes from the cached login info.
				String id = AppServer.getInstance().getLoginInfo().getId();
				feedBackMessage(id, content, mContactEt.getText().toString(), mTypeIndex);
			}

		}
	}

	/**
	 * Shows the progress dialog and posts the feedback. Status 1 thanks the user and finishes the
	 * activity; any other status dismisses the dialog and shows the server's message so the user
	 * can retry.
	 */
	public void feedBackMessage(String idclient, String fdbckmsg,
			String contextinformation, String typeback) {
		mLoadingDialog.show();

		AppServer.getInstance().feedbackmsg(idclient, fdbckmsg,
				contextinformation, typeback, new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int statusCode, String msg,
							Object object) {
						if (statusCode == 1) {
							mLoadingDialog.dismiss();
							Toast.makeText(FeedbackActivity.this,
									"提交成功！感谢您的宝贵意见与建议",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							mLoadingDialog.dismiss();
							Toast.makeText(FeedbackActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
