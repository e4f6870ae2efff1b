/*
 * Menu screen that leads to the help page or to feedback, and sends logged-out users to login
 * before feedback. The login state is read on each resume, not on each click.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.server.AppServer;

public class HelpAndFeedbackActivity extends Activity implements View.OnClickListener
{
	/**
	 * Cached login state, refreshed on every onResume.
	 */
	private boolean		mLoginOrNot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_feedback);
		findViewById(R.id.item_help).setOnClickListener(this);
		findViewById(R.id.item_feedback).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		TextView tv = (TextView) findViewById(R.id.left_btn);
		tv.setText("返回");
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.header_title);
		tv.setText("帮助与反馈");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume, so coming back from LoginActivity picks up the new state before
		// the next click.
		mLoginOrNot = AppServer.getInstance().isLogin();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.item_feedback:
				if (mLoginOrNot)
				{
					Intent intent = new Intent(HelpAndFeedbackActivity.this, FeedbackActivity.class);
					startActivity(intent);
					// Opening feedback closes this menu, so back from feedback skips it. The login
					// path keeps the menu open so the user returns here.
					finish();
				}
				else
				{
					Intent intent = new Intent(HelpAndFeedbackActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.item_help:
				startActivity(new Intent(HelpAndFeedbackActivity.this, HelpActivity.class));
				break;
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}
	
}
