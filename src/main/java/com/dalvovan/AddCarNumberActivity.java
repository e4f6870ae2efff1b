/*
 * Lists the logged-in user's plates from the shared login info and lets the user pick a default
 * plate, delete a plate, or open screens to add or bind plates. initCarNumberList rebuilds every
 * row from info.getUserPlateList() and runs again after each change, so row indexes and check
 * marks stay in step with that list. The chosen plate is kept in shared preferences under
 * select_plateno_pref. The list reads that key when it draws check marks, and the delete path
 * clears it when the chosen plate is removed. Server calls go through the AppServer singleton and
 * report status 1 on success.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class AddCarNumberActivity extends Activity implements View.OnClickListener {

	private AlertDialog.Builder builder;
	private TextView mCarNumber,mBindCardNumber;
	/**
	 * Login info held by AppServer; Login() replaces it after a bind so the rows reflect the
	 * server's plates.
	 */
	private LoginInfo info;
	private String LoginName,PassWord;
	private LinearLayout mListLayout;
	/**
	 * One check-mark image per row, in row order; it is cleared along with the rows on each
	 * rebuild, so the select handler only touches current rows.
	 */
	private List<ImageView> mSelImageList = new ArrayList<ImageView>();
	private String mSelPlatenum;
	private LoadingDialog mLoadingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcarnumber);
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(R.string.addplatenumber_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(this);
		builder = new AlertDialog.Builder(this);
		info = AppServer.getInstance().getLoginInfo();
		
		// When the caller passes hide_add as true, the screen only manages existing plates: the
		// add entry is hidden and the title is replaced.
		Boolean hideAddNumber = getIntent().getBooleanExtra("hide_add", false);
		
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		// Stored credentials are kept for Login() to refresh plates after a bind; if reading
		// preferences throws, the credentials in the current login info are used instead.
		try {
			LoginName = SharedPreferencesHelper.getInstance(this).getString("name_pref", "");
			PassWord = SharedPreferencesHelper.getInstance(this).getString("password_pref", "");
		} catch (Exception e) {
			LoginName = AppServer.getInstance().getLoginInfo().getLogName();
			PassWord = AppServer.getInstance().getLoginInfo().getLogPassword();
		}
		
		// 车牌号
		mCarNumber = (TextView) findViewById(R.id.add_cardnumber);
		mCarNumber.setOnClickListener(this);
		if( hideAddNumber ){
			titleTv.setText("车牌号");
			mCarNumber.setVisibility(View.GONE);
		}else{
			mCarNumber.setVisibility(View.VISIBLE);
		}
		
		mBindCardNumber = (TextView) findViewById(R.id.bind_cardnumber);
		mBindCardNumber.setOnClickListener(this);

		mListLayout = (LinearLayout) findViewById(R.id.list_layout);
		
		// Must run after mListLayout and info are set, since it reads both.
		initCarNumberList();
		
		mLoadingDlg = new LoadingDialog(this, R.string.adding);
	}
	
	/**
	 * Clears the layout and the mark list, then adds a 1-pixel divider and a row for each plate.
	 * Each row's handlers capture its index and item, so any change to the plate list must be
	 * followed by a rebuild. For example, with plates A, B, C, deleting B (index 1) leaves A, C;
	 * the rebuild then gives C index 1, so a later delete removes the right entry.
	 */
	private void initCarNumberList() {
		
		mSelImageList.clear();
		mListLayout.removeAllViews();
		for (int i = 0; i < info.getUserPlateList().size(); i++) {
			
			final int cur = i;
			
			final LoginInfo.UserPlateListItem item = info.getUserPlateList().get(i);
			View view = getLayoutInflater().inflate(R.layout.plate_number_item, null);
			final TextView titleTv = (TextView) view.findViewById(R.id.title);
			titleTv.setText(item.getPlatenumber());
			final ImageView selImg = (ImageView) view.findViewById(R.id.sel_img);
			mSelImageList.add(selImg);
			
			TextView mode = (TextView) view.findViewById(R.id.mode);
			// The vehicle mode label is shown only when the item has a mode.
			if (item.getVehicleMode() != null) {
				mode.setVisibility(View.VISIBLE);
				mode.setText(item.getVehicleMode());
			} else {
				mode.setVisibility(View.GONE);
			}
			
			ImageButton deleteCarNum = (ImageButton)view.findViewById(R.id.deletePlate);
			deleteCarNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(AddCarNumberActivity.this);
					alert.setTitle("提示");
					alert.setMessage("您确定要删除车牌号："+titleTv.getText().toString()+" 吗？");
					
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							mLoadingDlg.setText("删除中...");
							mLoadingDlg.show();
							// Deletes by server id, then on success removes the local entry by the
							// row's captured index; the loading dialog is dismissed in both
							// outcomes.
							AppServer.getInstance().deletePlateNum(item.getId(), new OnAppRequestFinished() {
								
								@Override
								public void onAppRequestFinished(int status, String msg, Object data) {
									if (status == 1) {
										List<LoginInfo.UserPlateListItem> muserplatelist = info.getUserPlateList();
										muserplatelist.remove(cur);
										
										info.setUserPlateList(muserplatelist);
										
										//如果删掉被选中的车牌号，默认首选改为空
										if (titleTv.getText().toString().equals(SharedPreferencesHelper.getInstance(AddCarNumberActivity.this).getString("select_plateno_pref", null))) {

											SharedPreferencesHelper.getInstance(AddCarNumberActivity.this).setString("select_plateno_pref", "");
										}

										// Rebuild so the remaining rows get fresh indexes and
										// marks.
										initCarNumberList();
										Toast.makeText(AddCarNumberActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(AddCarNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
									
									mLoadingDlg.dismiss();
								}
							});
						}
					});
					
					alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					alert.show();
				}
			});
			
			
			// Preferences are read once per row; only the row whose text equals the stored plate
			// gets its mark shown, and a null value matches none.
			String selectPlate = SharedPreferencesHelper.getInstance(this).getString("select_plateno_pref", null);
			if (selectPlate != null && selectPlate.equals(item.getPlatenumber())) {
				selImg.setVisibility(View.VISIBLE);
			}
			
			// Tapping a row makes it the single selected plate: all marks are hidden first, then
			// this row's mark is shown and its plate is saved as the default.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 取消所有勾
					for (ImageView iv : mSelImageList) {
						iv.setVisibility(View.GONE);
					}
					selImg.setVisibility(View.VISIBLE);
					
					mSelPlatenum = item.getPlatenumber();
					SharedPreferencesHelper.getInstance(AddCarNumberActivity.this).setString("select_plateno_pref", mSelPlatenum);
				}
			});
			
			
			View line = new View(this);
			// Full width, and the height is 1 pixel for a divider placed above each
			// row.
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundResource(R.color.line);
			mListLayout.addView(line);
			mListLayout.addView(view);
		}
		
	}
	
	/**
	 * Logs in again with the stored credentials; on status 1 it takes the fresh login info and
	 * redraws the list, and any other status leaves the screen unchanged.
	 */
	private void  Login(){
		AppServer.getInstance().login(LoginName, PassWord, new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int status, String msg, Object data) {
				
				if(status==1){
					info = AppServer.getInstance().getLoginInfo();
					initCarNumberList();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_cardnumber:
			// Request code 2 tells onActivityResult that this result came from the add screen.
			startActivityForResult(new Intent(this, EditPlatenoActivity.class), 2);
			
			break;
		case R.id.btn_add:
			
			// Empty text sends no request.
			if (mCarNumber.getText().toString().length() > 0) {
				
				mLoadingDlg.show();
				AppServer.getInstance().addPlate(info.getId(), mCarNumber.getText().toString(), new OnAppRequestFinished() {
					
					@Override
					public void onAppRequestFinished(int status, String msg, Object data) {
						
						mLoadingDlg.dismiss();
						if (status == 1) {

							// On success the new plate is appended locally with only its number
							// set, so the list shows it without reloading from the server.
							LoginInfo.UserPlateListItem i = new LoginInfo.UserPlateListItem();
							i.setPlatenumber(mCarNumber.getText().toString());
							info.getUserPlateList().add(i);
							//将当前添加车牌循环序列加到用户信息列表中
							initCarNumberList();
							
							new MessageDialog(AddCarNumberActivity.this).show("您已成功添加车牌号\n" + mCarNumber.getText().toString());
							// The field is cleared only after the dialog text has been built from
							// it.
							mCarNumber.setText("");
						} else {
							Toast.makeText(AddCarNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case R.id.bind_cardnumber:
			// Request code 1 marks a bind, which onActivityResult handles by logging in again.
			startActivityForResult(new Intent(this, BindCarNumberActivity.class), 1);
			break;
		case R.id.left_btn:
			finish();
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A bind (request code 1) logs in again to re-read the plates; an add (code 2) rebuilds
		// the list. Each acts only on resultCode 1.
		if ( requestCode == 1 && resultCode == 1 ) {
			Login();
		}else if (requestCode == 2 && resultCode == 1) {

			initCarNumberList();
			

		}
	}
	
}
