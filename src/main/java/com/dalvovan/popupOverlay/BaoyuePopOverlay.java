/*
 * Map popup that inflates the baoyue_popup layout once in its constructor and keeps four labels
 * from it, which init fills; showing and hiding come from BasePopOverlay, which displays the
 * inflated mContentView.
 */
package com.dalvovan.popupOverlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.dalvovan.R;

public class BaoyuePopOverlay extends BasePopOverlay{
	private TextView mNameTv;
	private TextView mTimeTv;
	private TextView mCountTv;
	private TextView mPriceTv;
	
	public BaoyuePopOverlay(Context context, MapView mapView,
			PopupClickListener clickListener) {
		super(mapView, clickListener);
		initView(context);
	}

	private void initView(Context context) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.baoyue_popup, null);
		mNameTv = (TextView) mContentView.findViewById(R.id.name_tv);
		mTimeTv = (TextView) mContentView.findViewById(R.id.time);
		mCountTv = (TextView) mContentView.findViewById(R.id.count);
		mPriceTv = (TextView) mContentView.findViewById(R.id.price);
	}

	/**
	 * Sets the four labels as given; the same view is reused for every show, so call this before
	 * show for the popup to display current text.
	 */
	public void init(String name, String time, String count, String price){
		mNameTv.setText(name);
		mTimeTv.setText(time);
		mCountTv.setText(count);
		mPriceTv.setText(price);
	}
}
