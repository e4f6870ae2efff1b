/*
 * Account settings menu that routes to the password, mobile and default-navigation screens. The
 * password and mobile entries need a logged-in user and otherwise open the login screen instead.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvovan.server.AppServer;

//设置界面
public class SetUpActivity extends Activity implements View.OnClickListener 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		//设置按钮点击事件
		findViewById(R.id.item_modify_pwd).setOnClickListener(this);
		findViewById(R.id.item_modify_mobile).setOnClickListener(this);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.item_set_always_use_nav).setOnClickListener(this);
		TextView leftBtn = (TextView) findViewById(R.id.left_btn);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.header_title);
		tv.setText("账户设置");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		//是否登录的判断
		mLoginOrNot = AppServer.getInstance().isLogin();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			//修改密码界面
			case R.id.item_modify_pwd:
				if (mLoginOrNot) 
				{
					// Finishing here means leaving the target screen does not return to this menu;
					// the login branch keeps the menu open so the user comes back to it.
					startActivity(new Intent(SetUpActivity.this, ModifyPasswdActivity.class));
					finish();
				} 
				else 
				{
					startActivity(new Intent(SetUpActivity.this, LoginActivity.class));
				}
				break;
			case R.id.item_modify_mobile:
				if(mLoginOrNot)
				{
					startActivity(new Intent(SetUpActivity.this,ModifyMobileActivity.class));
					finish();
				}
				else
				{
					startActivity(new Intent(SetUpActivity.this, LoginActivity.class));
				}
				break;
			case R.id.left_btn:
				finish();
				break;
			case R.id.item_set_always_use_nav:
				// Opens whether or not the user is logged in and, like the logged-in branches,
				// closes this menu.
				startActivity(new Intent(SetUpActivity.this,SetAlwaysUseNavActivity.class));
				finish();
				break;
		}
	}
	//是否登入的判断
	private boolean mLoginOrNot;
}
