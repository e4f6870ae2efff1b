/*
 * Map popup built from the linting_popup layout whose init writes a name, a distance, a count and
 * a price into four labels; the views are looked up once in initView and reused, and display goes
 * through BasePopOverlay.show.
 */
package com.dalvovan.popupOverlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.dalvovan.R;

public class LintingPopOverlay extends BasePopOverlay{
	private TextView mNameTv;
	private TextView mDistanceTv;
	private TextView mCountTv;
	private TextView mPriceTv;
	
	public LintingPopOverlay(Context context, MapView mapView,
			PopupClickListener clickListener) {
		super(mapView, clickListener);
		initView(context);
	}

	private void initView(Context context) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.linting_popup, null);
		mNameTv = (TextView) mContentView.findViewById(R.id.name_tv);
		mDistanceTv = (TextView) mContentView.findViewById(R.id.distance);
		mCountTv = (TextView) mContentView.findViewById(R.id.count_tv);
		mPriceTv = (TextView) mContentView.findViewById(R.id.money);
	}

	/**
	 * Takes display-ready strings and does no formatting of its own.
	 */
	public void init(String name, String dis, String count, String price){
		mNameTv.setText(name);
		mDistanceTv.setText(dis);
		mCountTv.setText(count);
		mPriceTv.setText(price);
	}
}
