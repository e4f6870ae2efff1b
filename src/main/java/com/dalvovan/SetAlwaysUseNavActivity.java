/*
 * Lets the user pick one default navigation option, or none, and stores it under the preference
 * key "always_choose_nav". Two fields carry the state between clicks: mAlwaysUseNav mirrors what
 * is highlighted on screen, and mChoose holds the value the confirm button will write. Each option
 * tap either selects that option and clears the other three, or deselects it if it was already
 * selected. Nothing is saved until the right header button is pressed, and the back button
 * discards changes.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvovan.utils.SharedPreferencesHelper;


public class SetAlwaysUseNavActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setalwaysusenav);

		mBaidubtn = findViewById(R.id.baidubtn);
		mGaodebtn = findViewById(R.id.gaodebtn);
		mTengxunbtn = findViewById(R.id.tengxunbtn);
		mSelfbtn = findViewById(R.id.selfbtn);
		mBaidubtn.setOnClickListener(this);
		mGaodebtn.setOnClickListener(this);
		mTengxunbtn.setOnClickListener(this);
		mSelfbtn.setOnClickListener(this);

		mSelfImageRight = (ImageView) findViewById(R.id.self_right);
		mBaiduImageRight = (ImageView) findViewById(R.id.baidu_right);
		mGaodeImageRight = (ImageView) findViewById(R.id.gaode_right);
		mTengxunImageRight = (ImageView) findViewById(R.id.tengxun_right);

		// 标题栏设置
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		mLeftBtn.setOnClickListener(this);
		mLeftBtn.setText("返回");
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRightBtn.setText("确定");
		mRightBtn.setOnClickListener(this);

		// Both fields read the same key with different defaults. With no stored value, mChoose
		// becomes "No", which confirm treats as remove, while mAlwaysUseNav becomes "No1", which
		// matches no option, so the first tap on any option selects it.
		mChoose = SharedPreferencesHelper.getInstance(this).getString(
				"always_choose_nav", "No");
		mAlwaysUseNav = SharedPreferencesHelper.getInstance(this).getString(
				"always_choose_nav", "No1");
		// A stored "No" is folded into "No1" as well, so at start only the four option strings can
		// light a button.
		if (mAlwaysUseNav != null && mAlwaysUseNav.equals("No")) {
			mAlwaysUseNav = "No1";
		}
		// Only the stored option is highlighted and the rest keep the layout's starting look; any
		// other stored string highlights nothing.
		if (mAlwaysUseNav.equals("myself")) {
			mSelfbtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
			mSelfImageRight.setVisibility(View.VISIBLE);
		} else if (mAlwaysUseNav.equals("baidu_nav")) {
			mBaidubtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
			mBaiduImageRight.setVisibility(View.VISIBLE);
		} else if (mAlwaysUseNav.equals("tengxun_nav")) {
			mTengxunbtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
			mTengxunImageRight.setVisibility(View.VISIBLE);
		} else if (mAlwaysUseNav.equals("gaode_nav")) {
			mGaodebtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
			mGaodeImageRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Writes mChoose back under the key. For example, after one tap on the self option,
			// mChoose is "myself" and that string is stored. A value outside this chain, such as
			// an unknown string loaded at start, leaves the store untouched.
			if (mChoose.equals("myself")) {
				SharedPreferencesHelper.getInstance(this).setString(
						"always_choose_nav", "myself");
			} else if (mChoose.equals("baidu_nav")) {
				SharedPreferencesHelper.getInstance(this).setString(
						"always_choose_nav", "baidu_nav");
			} else if (mChoose.equals("tengxun_nav")) {
				SharedPreferencesHelper.getInstance(this).setString(
						"always_choose_nav", "tengxun_nav");
			} else if (mChoose.equals("gaode_nav")) {
				SharedPreferencesHelper.getInstance(this).setString(
						"always_choose_nav", "gaode_nav");
			} else if (mChoose.equals("No")) {
				// Failures while removing are swallowed, so the toast and finish still run.
				try {
					SharedPreferencesHelper.getInstance(this).removeItem(
							"always_choose_nav");
				} catch (Exception e) {
				}
			}
			// This toast appears on every confirm, whether a value was written, removed or left as
			// it was.
			Toast.makeText(this, "恭喜！设定成功", Toast.LENGTH_SHORT).show();
			finish();
			break;

		case R.id.selfbtn:
			mChoose = "myself";
			// Tapping the option already highlighted clears the choice. mChoose becomes "No" so
			// confirm removes the key, and mAlwaysUseNav becomes "No1" so the next tap selects
			// again. Only this button is reset, since no other is lit.
			if (mAlwaysUseNav.equals(mChoose)) {
				mChoose = "No";
				mAlwaysUseNav = "No1";
				mSelfbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
				mSelfImageRight.setVisibility(View.INVISIBLE);
			} else {
				// Selecting paints this option blue and resets the other three, so at most one
				// option is lit at a time.
				mAlwaysUseNav = "myself";
				mBaidubtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
				mGaodebtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
				mTengxunbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
				mSelfbtn.setBackgroundColor(Color.parseColor("#5BB9FF"));

				mSelfImageRight.setVisibility(View.VISIBLE);
				mBaiduImageRight.setVisibility(View.INVISIBLE);
				mTengxunImageRight.setVisibility(View.INVISIBLE);
				mGaodeImageRight.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.baidubtn:
			// This option is selectable only when isInstalled returns true. Otherwise only a
			// toast is shown and both fields stay unchanged.
			if (isInstalled("com.baidu.BaiduMap")) {
				mChoose = "baidu_nav";
				if (mAlwaysUseNav.equals(mChoose)) {
					mChoose = "No";
					mAlwaysUseNav = "No1";
					mBaidubtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mBaiduImageRight.setVisibility(View.INVISIBLE);
				} else {
					mAlwaysUseNav = "baidu_nav";
					mBaidubtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
					mGaodebtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mTengxunbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mSelfbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));

					mSelfImageRight.setVisibility(View.INVISIBLE);
					mBaiduImageRight.setVisibility(View.VISIBLE);
					mTengxunImageRight.setVisibility(View.INVISIBLE);
					mGaodeImageRight.setVisibility(View.INVISIBLE);
				}
			} else {
				Toast.makeText(this, "您并未安装百度地图，请先安装", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tengxunbtn:
			// Uses the same select-or-clear toggle as the self option, but only when this package
			// is installed.
			if (isInstalled("com.tencent.map")) {
				mChoose = "tengxun_nav";
				if (mAlwaysUseNav.equals(mChoose)) {
					mChoose = "No";
					mAlwaysUseNav = "No1";
					mTengxunbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mTengxunImageRight.setVisibility(View.INVISIBLE);
				} else {
					mAlwaysUseNav = "tengxun_nav";
					mBaidubtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mGaodebtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mTengxunbtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
					mSelfbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));

					mSelfImageRight.setVisibility(View.INVISIBLE);
					mBaiduImageRight.setVisibility(View.INVISIBLE);
					mTengxunImageRight.setVisibility(View.VISIBLE);
					mGaodeImageRight.setVisibility(View.INVISIBLE);
				}
			} else {
				Toast.makeText(this, "您并未安装腾讯地图，请先安装", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.gaodebtn:
			if (isInstalled("com.autonavi.minimap")) {
				mChoose = "gaode_nav";
				if (mAlwaysUseNav.equals(mChoose)) {
					mChoose = "No";
					mAlwaysUseNav = "No1";
					mGaodebtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mGaodeImageRight.setVisibility(View.INVISIBLE);
				} else {
					mAlwaysUseNav = "gaode_nav";
					mBaidubtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mGaodebtn.setBackgroundColor(Color.parseColor("#5BB9FF"));
					mTengxunbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));
					mSelfbtn.setBackgroundColor(Color.parseColor("#FBFBFB"));

					mSelfImageRight.setVisibility(View.INVISIBLE);
					mBaiduImageRight.setVisibility(View.INVISIBLE);
					mTengxunImageRight.setVisibility(View.INVISIBLE);
					mGaodeImageRight.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, "您并未安装高德地图，请先安装", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	// Checks whether the package manager knows the app
	private boolean isInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed; flags 0
		// request no extra details.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Value the confirm button persists: one of the four option strings, "No" to remove the key,
	 * or whatever was loaded at start.
	 */
	private String mChoose;
	private Button mLeftBtn;
	private Button mRightBtn;
	/**
	 * Option currently highlighted on screen, or "No1" when none is.
	 */
	private String mAlwaysUseNav;

	private View mTengxunbtn;
	private View mBaidubtn;
	private View mGaodebtn;
	private View mSelfbtn;

	private ImageView mSelfImageRight;
	private ImageView mBaiduImageRight;
	private ImageView mGaodeImageRight;
	private ImageView mTengxunImageRight;
}
