/*
 * Shows one parking history record, passed in the launching intent under "park_history", and
 * offers actions on its park. onCreate binds the views and click targets, then loadmsg fills them
 * from the parcelled item, so every later click relies on mParkmsg being set there. Clicks open
 * comment, correction and navigation screens with the park's id, name or coordinates. The collect
 * tab instead sends a request whose success reply toggles the star icon and label through the flag
 * field.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkHistoryItem;

public class ParkRecordDetailActivity extends Activity implements View.OnClickListener{
	private TextView mParkName;
	private TextView mParkTime;
	private TextView mPrice;
	private TextView mParkDate;
	private TextView mInOutTime;
	private TextView mCount;
	private TextView mParkType ;
	private TextView mParkAddr;
	private TextView mDaoHang;
	/**
	 * Tracks which message the next successful collect reply shows. It starts true, so the first
	 * success takes the "collect" branch and sets it false, and later replies alternate.
	 */
	private boolean flag = true;
	private ParkHistoryItem mParkmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkrecorddetail);
		mParkName = (TextView) findViewById(R.id.park_name);
		mParkTime = (TextView) findViewById(R.id.park_time_long);
		mPrice = (TextView) findViewById(R.id.price);
		mParkDate = (TextView) findViewById(R.id.park_date);
		mInOutTime = (TextView) findViewById(R.id.in_out_time);
		mCount = (TextView) findViewById(R.id.count);
		mParkType = (TextView) findViewById(R.id.type);
		mParkAddr = (TextView) findViewById(R.id.addr_tv);
		mDaoHang = (TextView) findViewById(R.id.daohang_btn);
		mDaoHang.setOnClickListener(this);
		Button Left = (Button)findViewById(R.id.left_btn);
		 Left.setText("返回");
		 Left.setOnClickListener(this);
		 ((TextView)findViewById(R.id.header_title)).setText("停车场记录详情");
		 findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		 
		 findViewById(R.id.pinglun_tab).setOnClickListener(this);
		 findViewById(R.id.fenxiang_tab).setOnClickListener(this);
		 findViewById(R.id.shoucang_tab).setOnClickListener(this);
		 findViewById(R.id.jiucuo_tab).setOnClickListener(this);
		 // Read before loadmsg because loadmsg and every click handler dereference mParkmsg, so
		 // the extra must be present.
		 mParkmsg = getIntent().getParcelableExtra("park_history");
		 loadmsg();
	}
	private void loadmsg(){
		mParkName.setText(mParkmsg.getParkName());
		// The date is the first ten characters of the in time, or of the out time when there is no
		// in time. With neither, the inner else-if condition is always true because the in time is
		// already empty, so the date is cleared.
		if(empty(mParkmsg.getInTime())){
			if(!empty(mParkmsg.getOutTime()))
			{
				mParkDate.setText(mParkmsg.getOutTime().substring(0, 10));
			}else if(mParkmsg.getInTime()==null||mParkmsg.getOutTime()==null||mParkmsg.getOutTime().length()==0||mParkmsg.getInTime().length()==0)
			{
				mParkDate.setText("");
			}
		}else{
			mParkDate.setText(mParkmsg.getInTime().substring(0, 10));
		}
		// The clock text uses characters 11 to 15 of each time, so time strings must be at least
		// 16 characters long. A missing out time shows the in time with the not-yet-out marker, a
		// missing in time puts a no-in-time marker before the out time, and with both missing the
		// text is cleared.
		if(!empty(mParkmsg.getInTime())&&!empty(mParkmsg.getOutTime())){
			mInOutTime.setText(mParkmsg.getInTime().substring(11, 16)+"-"+mParkmsg.getOutTime().substring(11, 16));
		}else if(!empty(mParkmsg.getInTime())){
			mInOutTime.setText(mParkmsg.getInTime().substring(11, 16)+"-暂未出");
		}else if(!empty(mParkmsg.getOutTime())){
			mInOutTime.setText("无进时"+"-"+mParkmsg.getOutTime().substring(11, 16));
		}else{
			mInOutTime.setText("");
		}
		// Maps the cost-type code to a label; a code matching none of the four leaves the layout's
		// own text.
		if(mParkmsg.getCostType().equals("SP")){
			mParkType.setText("包月");;
		}else if (mParkmsg.getCostType().equals("MP")) {
			mParkType.setText("错峰");
		}else if (mParkmsg.getCostType().equals("V")) {
			mParkType.setText("VIP");
		}else if (mParkmsg.getCostType().equals("D")) {
			mParkType.setText("临停");
		}
		if(mParkmsg.getActPayValue()!=null&&mParkmsg.getActPayValue().length()!=0){
			
			// Cuts at the last dot, so 12.50 becomes 12 followed by the yuan unit; the value must
			// contain a dot.
			mCount.setText(mParkmsg.getActPayValue().substring(0, mParkmsg.getActPayValue().lastIndexOf("."))+"元");
		}else{
			mCount.setText("");
		}
		
		// The duration text is only cleared here, when both times are empty; otherwise it keeps
		// whatever the layout set.
		if((mParkmsg.getInTime()==null||mParkmsg.getInTime().length()==0)&&(mParkmsg.getOutTime()==null||mParkmsg.getOutTime().length()==0)){
			mParkTime.setText("");
		}
	}
	/**
	 * Treats null the same as a zero-length string, so callers need no separate null check.
	 */
	private static boolean empty(String s){
		return s==null||s.length()==0;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pinglun_tab:
			//评论跳到评论界面
			Intent in=new Intent(this,CommentActivity.class);
			in.putExtra("parkid", mParkmsg.getParkId());
			// Sends the park id under "parkid" with request code 1.
			startActivityForResult(in, 1);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.shoucang_tab:
			// Uses the logged-in user's id, so getLoginInfo must return a non-null value here.
			LoginInfo info = AppServer.getInstance().getLoginInfo();
			AppServer.getInstance().collectPark(info.getId(), mParkmsg.getParkId(),new OnAppRequestFinished() {	
				@Override
				public void onAppRequestFinished(int requestCode, String result,
						Object data) {
					// Reply code 1 counts as success; any other code shows the server's message
					// and leaves flag unchanged.
					if(requestCode==1)
					{
						
						// The icon and label are switched by the local flag alone, not by anything
						// in the reply, so the screen state depends on each success reply arriving
						// in order.
						if(flag)
						{	
							flag = false;
							Toast.makeText(ParkRecordDetailActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
							ImageView fivestar = (ImageView) findViewById(R.id.five_star_pic);
							TextView yishoucang = (TextView) findViewById(R.id.collect_wd);
							fivestar.setImageResource(R.drawable.icon_star_norl);
							yishoucang.setText("已收藏");
						}else{
							Toast.makeText(ParkRecordDetailActivity.this, R.string.uncollect_success, Toast.LENGTH_SHORT).show();
							ImageView fivestar = (ImageView) findViewById(R.id.five_star_pic);
							TextView yishoucang = (TextView) findViewById(R.id.collect_wd);
							yishoucang.setText("收藏");
							fivestar.setImageResource(R.drawable.icon_shoucang);
							flag=true;
						}
					}else{
						Toast.makeText(ParkRecordDetailActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case R.id.jiucuo_tab:
			Intent in1 = new Intent(this, JiucuoActivity.class);
			in1.putExtra("park_id", mParkmsg.getParkId());
			in1.putExtra("park_name", mParkmsg.getParkName());
			startActivity(in1);
			break;
		// Passes the park's coordinates as the end point, with the "sp" extra set to true.
		case R.id.daohang_btn:
			Intent intent = new Intent(this, NavigateActivity.class);
			intent.putExtra("sp", true);
			intent.putExtra("end_lat", mParkmsg.getLat());
			intent.putExtra("end_lng", mParkmsg.getLng());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
