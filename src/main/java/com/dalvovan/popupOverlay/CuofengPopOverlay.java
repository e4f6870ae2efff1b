/*
 * Map popup built from the cuofeng_popup layout with three text labels and a flag image. init
 * fills the labels, and its four-argument form also picks the image from a flag code; show and
 * hide come from BasePopOverlay.
 */
package com.dalvovan.popupOverlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.dalvovan.R;

public class CuofengPopOverlay extends BasePopOverlay{
	private TextView mNameTv;
	private TextView mTimeTv;
	private TextView mCountTv;
	private ImageView mFlagIv;
	
	public CuofengPopOverlay(Context context, MapView mapView,
			PopupClickListener clickListener) {
		super(mapView, clickListener);
		initView(context);
	}

	private void initView(Context context) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.cuofeng_popup, null);
		mNameTv = (TextView) mContentView.findViewById(R.id.name_tv);
		mTimeTv = (TextView) mContentView.findViewById(R.id.time);
		mCountTv = (TextView) mContentView.findViewById(R.id.count);
		mFlagIv = (ImageView) mContentView.findViewById(R.id.flag_iv);
		
	}

	public void init(String name, String time, String count, String flag){
		mNameTv.setText(name);
		mTimeTv.setText(time);
		mCountTv.setText(count);
		// Only "M" and "S" change the image; any other code leaves whatever image was set before,
		// and a null flag throws here.
		if(flag.equals("M"))
			mFlagIv.setImageResource(R.drawable.ic_zhu);
		else if(flag.equals("S"))
			mFlagIv.setImageResource(R.drawable.ic_ke);
	}
	public void init(String name, String time, String count){
		mNameTv.setText(name);
		mTimeTv.setText(time);
		mCountTv.setText(count);
	}
}
