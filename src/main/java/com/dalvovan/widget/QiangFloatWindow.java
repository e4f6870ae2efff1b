/*
 * A singleton overlay view is added to the WindowManager once, in the constructor, and afterwards
 * is only shown or hidden. Touches run a small state machine. DOWN records the finger and window
 * positions. MOVE places the window by the finger's total offset. UP either reports a tap or
 * starts an edge-snap animation, which runs on mHandler by re-posting itself. All touch fields
 * belong to the single view and are used only on the thread that delivers its events.
 */
package com.dalvovan.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalvovan.R;

/**
 * The draggable floating "抢" button (FloatWindow's button without its menu). A tap calls the
 * listener; a drag moves it and on release it slides to the nearer side edge.
 */
public class QiangFloatWindow implements View.OnTouchListener {
	private static QiangFloatWindow mInstance;

	private WindowManager mWindowManager;
	private View mView;
	private WindowManager.LayoutParams mParams;
	private DisplayMetrics mDm = new DisplayMetrics();
	/**
	 * Created on the thread that builds the instance, so the first getInstance call must come from
	 * a thread with a Looper, normally the main thread, for the snap steps to run there.
	 */
	private Handler mHandler = new Handler();
	private View.OnClickListener mListener;
	/**
	 * Touch state: the finger's raw position and the window position at DOWN, plus the offset of
	 * the latest MOVE, which UP uses to tell a tap from a drag.
	 */
	private int lastX, lastY, paramX, paramY, dx, dy;

	/**
	 * The first caller's context creates the single instance; it keeps the application context.
	 */
	public static QiangFloatWindow getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new QiangFloatWindow(context.getApplicationContext());
		}
		return mInstance;
	}

	private QiangFloatWindow(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.qiang_float_view, null);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDm);
		mParams = new WindowManager.LayoutParams();
		// A system alert window stays above other screens; adding one requires the overlay
		// permission, or addView throws.
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// NOT_FOCUSABLE leaves key input with the window below, and NOT_TOUCH_MODAL lets touches
		// outside the button pass through.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.width = (int) context.getResources().getDimension(R.dimen.indicator_size);
		mParams.height = mParams.width;
		// With NO_GRAVITY, x and y are offsets from the screen centre: start at the right edge.
		mParams.gravity = Gravity.NO_GRAVITY;
		// On a screen 1080 px wide, x is 540, half a screen right of centre. y keeps its default
		// of 0, the vertical centre.
		mParams.x = mDm.widthPixels / 2;
		mParams.format = PixelFormat.RGBA_8888;
		mView.setOnTouchListener(this);
		// This is the only addView. show and hide only change the visibility of this one added
		// view.
		mWindowManager.addView(mView, mParams);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public void show() {
		mView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mView.setVisibility(View.GONE);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are relative to the screen, so they stay valid while the window
			// itself moves under the finger.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			paramX = mParams.x;
			paramY = mParams.y;
			// Reset so that a DOWN followed by an UP with no MOVE counts as a tap.
			dx = 0;
			dy = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			dx = (int) event.getRawX() - lastX;
			dy = (int) event.getRawY() - lastY;
			// Each position is the DOWN snapshot plus the total offset, not a sum of per-event
			// steps, so rounding errors do not build up.
			mParams.x = paramX + dx;
			mParams.y = paramY + dy;
			mWindowManager.updateViewLayout(mView, mParams);
			break;
		case MotionEvent.ACTION_UP:
			// A move under 8 px is a tap.
			if (Math.abs(dx) < 8 && Math.abs(dy) < 8) {
				if (mListener != null) {
					mListener.onClick(mView);
				}
			} else {
				// The target is +widthPixels/2 or -widthPixels/2, chosen by the sign of x, which
				// is the nearer side measured from the centre. Example: width 1080, released at x
				// = 200, gives target 540 and moveBy(340).
				moveBy((mParams.x >= 0 ? mDm.widthPixels / 2 : -mDm.widthPixels / 2) - mParams.x);
			}
			break;
		}
		// Always consumes the event, so the view keeps receiving MOVE and UP.
		return true;
	}

	/**
	 * Slides x toward the edge in steps of dx / 11 every 17 ms.
	 */
	private void moveBy(int dx) {
		// This is integer division: moveBy(340) gives a step of 30, so x goes 200, 230, 260 and so
		// on. An offset under 11 px gives step 0, and the window does not move.
		final int step = dx / 11;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stops once |x| reaches half the width on either side; a window already there
				// does not move.
				if (step != 0 && Math.abs(mParams.x) < mDm.widthPixels / 2) {
					mParams.x += step;
					mWindowManager.updateViewLayout(mView, mParams);
					// Re-posts itself every 17 ms, about 60 steps a second, until the check above
					// fails.
					mHandler.postDelayed(this, 17);
				}
			}
		});
	}
}
