/*
 * Puts a draggable floating button over other apps, plus a full-screen menu that replaces the
 * button when it is tapped. Both views are added once, in the constructor, as system-alert windows
 * through the WindowManager; after that only their visibility and the button's position change. A
 * touch on the button either moves it, snapping it to the nearer side edge on release, or toggles
 * the menu. The menu items start screens of the app, and mIsHomeShowing records which of the two
 * views show() should bring back after hide().
 */
package com.dalvovan.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvovan.ChoosePlateNumber1Activity;
import com.dalvovan.FindParkingActivity;
import com.dalvovan.LoginActivity;
import com.dalvovan.MyAccountActivity;
import com.dalvovan.MyParkingActivity;
import com.dalvovan.R;
import com.dalvovan.server.AppServer;

public class FloatWindow implements View.OnTouchListener, View.OnClickListener {
	private static final int DURATION = 200;
	private static FloatWindow mInstance;

	private Context mContext;
	private WindowManager mWindowManager;
	private View mIndicatorView;
	private WindowManager.LayoutParams mIndicatorParams;
	private View mHomeView;
	private WindowManager.LayoutParams mHomeParams;
    DisplayMetrics mDm;
	/**
	 * Lazily created singleton: the first caller's context builds the windows, and contexts passed
	 * later are ignored.
	 */
	public static FloatWindow getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FloatWindow(context);
		}
		return mInstance;
	}

	private ImageView mFloatIv;

	private View mMyParkingTv;
	private View mFindParkingTv;
	private View mHistoryTv;
	private View mMyselfTv;
	private Handler mHandler = new Handler();
	public FloatWindow(Context context) {
		// The application context is kept so the long-lived windows do not hold an activity. This
		// is also why every activity start below needs FLAG_ACTIVITY_NEW_TASK.
		mContext = context.getApplicationContext();
		mIndicatorView = LayoutInflater.from(mContext).inflate(R.layout.float_view, null);
		mHomeView = LayoutInflater.from(mContext).inflate(R.layout.float_home, null);
		mFloatIv = (ImageView)mIndicatorView.findViewById(R.id.float_iv);
		mMyParkingTv = mHomeView.findViewById(R.id.my_parking);
		mFindParkingTv = mHomeView.findViewById(R.id.find_parking);
		mHistoryTv = mHomeView.findViewById(R.id.history);
		mMyselfTv = mHomeView.findViewById(R.id.myself);
		
		mMyParkingTv.setOnClickListener(this);
		mFindParkingTv.setOnClickListener(this);
		mHistoryTv.setOnClickListener(this);
		mMyselfTv.setOnClickListener(this);

		mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		//悬浮窗类型为TYPE_SYSTEM_ALERT
		//FLAG_NOT_TOUCH_MODAL让窗口外的触摸事件传给后面的窗口
		mIndicatorParams = new WindowManager.LayoutParams();
		mIndicatorParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
		mIndicatorParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL  
		                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mIndicatorParams.width = (int) context.getResources().getDimension(R.dimen.indicator_size);
		mIndicatorParams.height = (int) context.getResources().getDimension(R.dimen.indicator_size);
		
        mDm = new DisplayMetrics(); 
        mWindowManager.getDefaultDisplay().getMetrics(mDm);

		// With no gravity the window is placed from the screen centre, and the code relies on
		// this. An x of 0 is the middle and ±widthPixels/2 are the side edges, so the button
		// starts at the right edge.
		mIndicatorParams.gravity = Gravity.NO_GRAVITY;
		mIndicatorParams.x = mDm.widthPixels / 2;
		mIndicatorParams.y = 0;
		mIndicatorParams.format = PixelFormat.RGBA_8888;
		//各种事件的处理
		mIndicatorView.setOnTouchListener(this);
		// add到窗口中
		mWindowManager.addView(mIndicatorView, mIndicatorParams);

		
		mHomeParams = new WindowManager.LayoutParams();
		// The menu inherits the overlay type, flags and format, then spans the whole screen from
		// the origin.
		mHomeParams.copyFrom(mIndicatorParams);
		mHomeParams.x = 0;
		mHomeParams.y = 0;
		mHomeParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mHomeParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowManager.addView(mHomeView, mHomeParams);
		mHomeView.setVisibility(View.GONE);
		mHomeView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that no menu item consumes land here; they close the menu and bring the
				// button back.
				mHomeView.setVisibility(View.GONE);
				mIsHomeShowing = false;
				mIndicatorView.setVisibility(View.VISIBLE);
				return false;
			}
		});
	}
	
	int lastX;
	int lastY;
	int paramX;
	int paramY;
	//主菜单是否显示
	private boolean mIsHomeShowing = false;
	/**
	 * During a drag, the offset from the ACTION_DOWN point is taken in raw screen coordinates and
	 * added to the position saved at that moment. This way the button follows the finger without
	 * drifting.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int)event.getRawX();
			lastY = (int)event.getRawY();
			paramX = mIndicatorParams.x;
			paramY = mIndicatorParams.y;
			dx = 0;
			dy = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			dx = (int) event.getRawX() - lastX;
			dy = (int) event.getRawY() - lastY;
			mIndicatorParams.x = paramX + dx;
			mIndicatorParams.y = paramY + dy;
			mWindowManager.updateViewLayout(mIndicatorView, mIndicatorParams);     
			break;
		}
		case MotionEvent.ACTION_UP: {
			// 移动距离很小时当作点击
			if (Math.abs(dx) < 8 && Math.abs(dy) < 8) {
				if (mIsHomeShowing) {
					mIsHomeShowing = false;
					mHomeView.setVisibility(View.GONE);
					
				} else {
					mIsHomeShowing = true;
					mHomeView.setVisibility(View.VISIBLE);
					mIndicatorView.setVisibility(View.GONE);
				}
			} else {					
                // Snaps to the side the button's centre offset is on. For example, a width of 1080
                // and an x of 200 gives moveBy(540 - 200) = moveBy(340).
                if (mIndicatorParams.x >= 0) {
                	moveBy(mDm.widthPixels / 2 - mIndicatorParams.x);
                }else {
                	moveBy( -mDm.widthPixels / 2 - mIndicatorParams.x);
                }                 
			}
			break;
		}
		}
		return true;

	}
	private void moveBy(final int dx) {
		// The distance is split into steps of dx / 11, posted every 17 ms until the button is at
		// or past an edge. For 340 the step is 30, and x goes 200, 230 … 560, the first value at
		// or past 540. Under 11 pixels the step is 0 and nothing moves.
		final int step = dx / 11;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (step != 0 && Math.abs(mIndicatorParams.x) < mDm.widthPixels / 2) {
					mIndicatorParams.x += step;
					mWindowManager.updateViewLayout(mIndicatorView, mIndicatorParams);    
					mHandler.postDelayed(this, 17);
				}
			}   		
		});
	}
	private int dx = 0;
	private int dy = 0;
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_parking: {
	        // Without a login, both guarded items open the login screen with a boolean extra
	        // naming the screen the user asked for.
	        if (AppServer.getInstance().isLogin()) {
	        	Intent intent = new Intent(mContext, MyParkingActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      		mContext.startActivity(intent);
	        } else {
	      		Intent intent = new Intent(mContext, LoginActivity.class);
	      		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      		intent.putExtra("my_park_face", true);
	      		mContext.startActivity(intent);
	        }
			break;
		}
		
		case R.id.find_parking: {
			Intent intent = new Intent(mContext, FindParkingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		}
		
		case R.id.history: {
	        if (AppServer.getInstance().isLogin()) {
				Intent intent = new Intent(mContext, ChoosePlateNumber1Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
	        } else {
	      		Intent intent = new Intent(mContext, LoginActivity.class);
	      		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      		intent.putExtra("history_my", true);
	      		mContext.startActivity(intent);
	        }
			break;
		}
		
		case R.id.myself: {
			Intent intent = new Intent(mContext, MyAccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		}
		
		}
		
		// Any menu click also closes the menu.
		mHomeView.setVisibility(View.GONE);
		mIsHomeShowing = false;
	}
	
	/**
	 * mIsHomeShowing is left as it is, so show() restores the same view that was visible before.
	 */
	public void hide() {
		mIndicatorView.setVisibility(View.GONE);
		mHomeView.setVisibility(View.GONE);
	}
	
	public void show() {
		if (mIsHomeShowing) {
			mHomeView.setVisibility(View.VISIBLE);
			mIndicatorView.setVisibility(View.GONE);
		} else {
			mIndicatorView.setVisibility(View.VISIBLE);
		}
	}
}
