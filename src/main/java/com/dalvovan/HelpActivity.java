/*
 * Contact screen listing help channels from string resources that are rendered as HTML. Tapping
 * the phone text asks for confirmation, then starts a call to a fixed number. The feedback item
 * opens the feedback screen when logged in, or the login screen otherwise.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.server.AppServer;

public class HelpActivity extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("联系我们");
		tv = (Button) findViewById(R.id.left_btn);
		tv.setText(R.string.back);
		tv.setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.item_pay).setOnClickListener(this);
		findViewById(R.id.item_charge).setOnClickListener(this);
		findViewById(R.id.item_feedback).setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tel);
		// fromHtml renders the markup stored in the string resource instead of showing it as raw
		// text.
		tv.setText(Html.fromHtml(getString(R.string.help_phone)));
		tv.setClickable(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dialog confirms first, because the positive button starts a call immediately.
				AlertDialog.Builder dialog = new AlertDialog.Builder(HelpActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("是否拨打电话寻求帮助？");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// ACTION_CALL dials without going through the dialer's own confirmation
						// and needs the CALL_PHONE permission.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// The email, weibo, qq and weixin texts only display information, and no click handler is
		// set on them.
		tv = (TextView) findViewById(R.id.email);
		tv.setText(Html.fromHtml(getString(R.string.help_email)));
		tv = (TextView) findViewById(R.id.weibo);
		tv.setText(Html.fromHtml(getString(R.string.help_weibo)));
		tv = (TextView) findViewById(R.id.qq);
		tv.setText(Html.fromHtml(getString(R.string.help_qq)));
		tv = (TextView) findViewById(R.id.weixin);
		tv.setText(Html.fromHtml(getString(R.string.help_weixin)));
	}

	@Override
	public void onClick(View v) {
		// Only feedback and back act here. The pay and charge items fall through to default.
		// Feedback asks for the login first while logged out.
		switch (v.getId()) {
		case R.id.item_feedback:
			Intent intent = new Intent(HelpActivity.this,
					AppServer.getInstance().isLogin() ? FeedbackActivity.class : LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
