/*
 * Lets the user pick a car plate and returns it to the caller as the "plateno" extra with result
 * code 1. The account's plates from the AppServer login info are shown as rows with one tick at a
 * time, and previously typed plates are listed below from HistoryHelper. Text in the edit box
 * always takes precedence over the ticked row. The tick images in mSelImageList and the chosen
 * plate in mSelPlatenum are shared between the row handlers and OK. Deleting a plate calls the
 * server, then logs in again so that fresh login info rebuilds both lists.
 */
package com.dalvovan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.HistoryHelper;
import com.dalvovan.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarnumActivity extends Activity implements View.OnClickListener {

	/**
	 * Account snapshot whose plate list builds the rows; Login() replaces it after a delete.
	 */
	private LoginInfo info;
	
	/**
	 * Credentials that Login() resends to refresh the account; they come from preferences, or from
	 * the current login info if reading preferences throws.
	 */
	private String LoginName;
	private String PassWord;

	private EditText mPlateNumberEt;

	private LinearLayout mHistoryList;
	private LinearLayout mPlateNumberList;

	private TextView mClearHistory;

	private String mSelPlatenum;

	/**
	 * One tick image per plate row, in row order, so a row handler can hide every tick before
	 * showing its own.
	 */
	private List<ImageView> mSelImageList = new ArrayList<ImageView>();

	/**
	 * Index of the ticked row, or -1 after the ticked row is tapped again.
	 */
	private int mSelIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_carnum);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.choose_carnum);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		// 记住密码
		try {
			LoginName = SharedPreferencesHelper.getInstance(this).getString("name_pref", "");
			PassWord = SharedPreferencesHelper.getInstance(this).getString("password_pref", "");
		} catch (Exception e) {
			LoginName = AppServer.getInstance().getLoginInfo().getLogName();
			PassWord = AppServer.getInstance().getLoginInfo().getLogPassword();
		}
		info = AppServer.getInstance().getLoginInfo();
		backBtn.setOnClickListener(this);

		findViewById(R.id.right_btn).setVisibility(View.GONE);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		mPlateNumberList = (LinearLayout) findViewById(R.id.carnumber_list);
		mHistoryList = (LinearLayout) findViewById(R.id.history_list);

		mPlateNumberEt = (EditText) findViewById(R.id.platenumber_edit);
		mClearHistory = (TextView) findViewById(R.id.clear_history);
		mClearHistory.setOnClickListener(this);
		
		mPlateNumberEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		initPlateNumberList();
		initHistoryList();
	}

	
	/**
	 * Clearing the tick list, the container and the choice first keeps mSelImageList matched to
	 * the rows, and drops a deleted plate, when this runs again after a delete.
	 */
	private void initPlateNumberList() {
		mSelImageList.clear();
		mPlateNumberList.removeAllViews();
		mSelPlatenum = null;
		// Each pass inflates one row for plate i and wires its delete button, its tick and its
		// click handler.
		for (int i = 0; i < info.getUserPlateList().size(); i++) {
			final LoginInfo.UserPlateListItem item = info.getUserPlateList().get(i);
			View view = getLayoutInflater().inflate(R.layout.plate_number_item, null);

			// Kept final so the delete dialog can quote the plate text shown in this row.
			final TextView title = (TextView) view.findViewById(R.id.title);		
			ImageButton deleteCarNum = (ImageButton) view.findViewById(R.id.deletePlate);
			deleteCarNum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					   AlertDialog.Builder Builder = new AlertDialog.Builder(ChooseCarnumActivity.this);
					   Builder.setTitle("提示");
					   Builder.setMessage("您确定要删除车牌号："+ title.getText().toString()+" 吗？");
					   Builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by the row item's server id; code 1 means success, and any
							// other code shows the server message.
							AppServer.getInstance().deletePlateNum(item.getId(), new OnAppRequestFinished() {
								@Override
								public void onAppRequestFinished(int code, String msg, Object data) {
									if (code == 1) {
										// Login() rebuilds the lists only when its own request
										// finishes, so the success toast appears before the
										// deleted row disappears.
										Login();
										// 保存密码登录
										Toast.makeText(ChooseCarnumActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ChooseCarnumActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
					 
					   Builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					   Builder.show();
				};
			});
			title.setText(item.getPlatenumber());

			TextView mode = (TextView) view.findViewById(R.id.mode);
			if (item.getVehicleMode() != null) {
				mode.setVisibility(View.VISIBLE);
				mode.setText(item.getVehicleMode());
			} else {
				mode.setVisibility(View.GONE);
			}

			final ImageView selImg = (ImageView) view.findViewById(R.id.sel_img);
			mSelImageList.add(selImg);

			final int index = i;
			// The first row starts ticked, so OK with an empty box returns the first plate.
			if (i == 0) {
				selImg.setVisibility(View.VISIBLE);
				mSelPlatenum = item.getPlatenumber();
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the box holds text, row taps do nothing, because OK would use the
					// typed text anyway.
					if (mPlateNumberEt.length() > 0) {
						// if 输入的地方有内容，则不响应
					} else {
						// Tapping the ticked row hides the tick and clears the selection, so OK
						// with an empty box cancels.
						if (selImg.getVisibility() == View.VISIBLE) {
							selImg.setVisibility(View.GONE);
							mSelIndex = -1;
							mSelPlatenum = null;
						} else {
							// Hides every tick so that at most one row shows as selected.
							for (ImageView iv : mSelImageList) {
								iv.setVisibility(View.GONE);
							}
							mSelIndex = index;
							selImg.setVisibility(View.VISIBLE);
							mSelPlatenum = item.getPlatenumber();
							// Clears the box so that OK uses this row's plate instead of leftover
							// text.
							mPlateNumberEt.setText("");
						}
					}
				}
			});
			
			mPlateNumberList.addView(view);
			// Separators go only between rows: with 3 plates the container gets row, line, row,
			// line, row, and each line is 1 pixel high.
			if (i < info.getUserPlateList().size() - 1) {
				View line = new View(this);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundResource(R.color.line);
				mPlateNumberList.addView(line);
			}
		}
	}
	
	/**
	 * Logs in again with the stored credentials; the callback ignores the code, reloads the login
	 * info and rebuilds both lists.
	 */
	private void Login()
	{
		AppServer.getInstance().login(LoginName, PassWord, new OnAppRequestFinished() {
			@Override
			public void onAppRequestFinished(int code, String msg, Object data) {
				info = AppServer.getInstance().getLoginInfo();
				initPlateNumberList();
				initHistoryList();
			}
		});
	}

	private void initHistoryList() {
		// History arrives through a callback, and the container is cleared inside it so that
		// repeated calls do not duplicate entries.
		HistoryHelper.getPlateNumHistory(this, new HistoryHelper.OnGetHistoryListener() {
			@Override
			public void onGetHistory(List<String> list) {
				mHistoryList.removeAllViews();
				for (String str : list) {
					final TextView tv = new TextView(ChooseCarnumActivity.this);
					tv.setPadding(10, 10, 10, 10);
					tv.setTextSize(18);
					tv.setBackgroundResource(R.drawable.item_translucent_selector);		
					final String plate=str;
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Fills the box, which then takes precedence on OK and blocks row
							// taps.
							mPlateNumberEt.setText(plate);
						}
					});
					tv.setText(str);
					mHistoryList.addView(tv);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_ok:
			String platenum = null;
			// Only typed plates are saved to history; a plate chosen from the rows is returned
			// without being recorded.
			if (mPlateNumberEt.length() > 0) {
				platenum = mPlateNumberEt.getText().toString();
				HistoryHelper.putPlateNumRecord(this, platenum);
			} else {
				platenum = mSelPlatenum;
			}
			// A null or empty choice, such as an empty box after the ticked row was tapped off,
			// ends as RESULT_CANCELED.
			if (platenum == null || platenum.length() == 0) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				Intent data = new Intent();
				data.putExtra("plateno", platenum);
				// The caller receives result code 1 with the plate in "plateno".
				setResult(1, data);
				finish();
			}
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.clear_history:
			// Removes the shown entries at once and also clears the stored history.
			mHistoryList.removeAllViews();
			HistoryHelper.clearPlateNumHistory(this);
			break;

		}
	}
}
