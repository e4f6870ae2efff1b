/*
 * Shows three order-type tabs above one list; tapping a tab highlights it and resets the other
 * two. Only the linting tab starts a load, and only while its adapter is empty, fetching the
 * logged-in user's orders through AppServer behind a loading dialog. Each of the three adapter
 * classes inflates its own row layout and caches that row's views in a holder stored as the row's
 * tag. Recycled rows reuse the holder and skip the view lookups.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.widget.LoadingDialog;

public class AllOrdersActivity extends Activity implements View.OnClickListener {

	/**
	 * Tab headers: the selected tab gets white text on the list_item_s background, and the others
	 * get item_title text on a transparent background.
	 */
	private TextView mTabBaoyue;
	private TextView mTabCuofeng;
	private TextView mTabLinting;
	private ListView mListView;
	private LoadingDialog mLoadingDlg;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_all_order);
		
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.all_order_title);
		
		View right = findViewById(R.id.right_btn);
		right.setVisibility(View.GONE);
		Button left = (Button) findViewById(R.id.left_btn);
		left.setText(R.string.back);
		left.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.list);
		
		mTabBaoyue = (TextView) findViewById(R.id.tab_baoyue);
		mTabCuofeng = (TextView) findViewById(R.id.tab_cuofeng);
		mTabLinting = (TextView) findViewById(R.id.tab_linting);
		
		mTabBaoyue.setOnClickListener(this);
		mTabLinting.setOnClickListener(this);
		mTabCuofeng.setOnClickListener(this);
		
		mLoadingDlg = new LoadingDialog(this);
		
		// Created here so the linting tab can check its count before the first load.
		mLintingAdapter = new LintingAdapter(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_baoyue:
			mTabBaoyue.setTextColor(Color.WHITE);
			mTabBaoyue.setBackgroundResource(R.drawable.list_item_s);
			mTabCuofeng.setTextColor(getResources().getColor(R.color.item_title));
			mTabCuofeng.setBackgroundResource(R.drawable.transparent);
			mTabLinting.setTextColor(getResources().getColor(R.color.item_title));
			mTabLinting.setBackgroundResource(R.drawable.transparent);
			break;
		case R.id.tab_cuofeng:
			mTabCuofeng.setTextColor(Color.WHITE);
			mTabCuofeng.setBackgroundResource(R.drawable.list_item_s);
			mTabBaoyue.setTextColor(getResources().getColor(R.color.item_title));
			mTabBaoyue.setBackgroundResource(R.drawable.transparent);
			mTabLinting.setTextColor(getResources().getColor(R.color.item_title));
			mTabLinting.setBackgroundResource(R.drawable.transparent);
			break;
		case R.id.tab_linting:
			mTabLinting.setTextColor(Color.WHITE);
			mTabLinting.setBackgroundResource(R.drawable.list_item_s);
			mTabBaoyue.setTextColor(getResources().getColor(R.color.item_title));
			mTabBaoyue.setBackgroundResource(R.drawable.transparent);
			mTabCuofeng.setTextColor(getResources().getColor(R.color.item_title));
			mTabCuofeng.setBackgroundResource(R.drawable.transparent);
			// An empty adapter triggers a load, so returning to this tab once it has rows does not
			// fetch again.
			if (mLintingAdapter.getCount() == 0) {
				loadLintingOrder();
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Adapter for the linting tab, created in onCreate.
	 */
	private LintingAdapter mLintingAdapter;
	
	
	private void loadCuofengOrder() {
	}
	
	/**
	 * Reads the user id from the current login info, so a user must be logged in before this tab
	 * is used; the null second argument goes to getLintingOrder as is.
	 */
	private void loadLintingOrder() {
		
		LoginInfo info = AppServer.getInstance().getLoginInfo();
		
		mLoadingDlg.show();
		AppServer.getInstance().getLintingOrder(info.getId(), null, new OnAppRequestFinished() {
			
			@Override
			public void onAppRequestFinished(int status, String msg, Object data) {
				
				if (status == 1) {
					
				} else {
					Toast.makeText(AllOrdersActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				
				// Dismissed after either outcome, so the dialog closes whether the request
				// succeeded or not.
				mLoadingDlg.dismiss();
			}
		});
	}
	
	
	/**
	 * Row adapter for linting orders; mInflater is inherited from CustomBaseAdapter.
	 */
	class LintingAdapter extends CustomBaseAdapter {

		public LintingAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View getItemView(int position, Object data, View convertView, ViewGroup viewGroup) {
			
			// On a row's first use, the layout is inflated once and its views are kept in a holder
			// set as the tag; a recycled row fetches that holder instead of searching its views
			// again.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.my_linting_order, null);
				ViewHolder holder = new ViewHolder();
				holder.mItemDate = (TextView) convertView.findViewById(R.id.item_date);
				holder.mItemName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mItemPrice = (TextView) convertView.findViewById(R.id.item_price);
				holder.mOpenTime = (TextView) convertView.findViewById(R.id.open_time);
				holder.mOrderNumber = (TextView) convertView.findViewById(R.id.order_number);
				holder.mUnitPrice = (TextView) convertView.findViewById(R.id.unit_price);
				holder.mPingjiaBtn = (Button) convertView.findViewById(R.id.btn_pingjia);
				convertView.setTag(holder);
				
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
			}
			
			return convertView;
		}
		
		
		/**
		 * Views of one linting order row, looked up once per inflated row.
		 */
		class ViewHolder {
			public TextView mItemDate;
			public TextView mItemName;
			public TextView mOpenTime;
			public TextView mOrderNumber;
			public TextView mUnitPrice;
			public TextView mItemPrice;
			public Button mPingjiaBtn;
		}

	}
	
	
	
	
	/**
	 * Row adapter for cuofeng orders; each row holds two sections, layout1 and layout2, and the
	 * holder keeps the views of both.
	 */
	class CuofengAdapter extends CustomBaseAdapter {

		public CuofengAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View getItemView(int position, Object data, View convertView, ViewGroup viewGroup) {
			
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.my_cuofeng_order, null);
				ViewHolder holder = new ViewHolder();
				holder.mItemDate = (TextView) convertView.findViewById(R.id.item_date);
				holder.mItemPrice = (TextView) convertView.findViewById(R.id.item_price);
				holder.mParkFree = (TextView) convertView.findViewById(R.id.park_free);
				holder.mOrderNumber = (TextView) convertView.findViewById(R.id.order_number);
				holder.mPayBtn = (Button) convertView.findViewById(R.id.btn_pay);
				holder.mLayout1 = (View) convertView.findViewById(R.id.layout1);
				holder.mLayout2 = (View) convertView.findViewById(R.id.layout2);
				
				holder.mItemDate1 = (TextView) convertView.findViewById(R.id.item_date1);
				holder.mItemPrice1 = (TextView) convertView.findViewById(R.id.item_price1);
				holder.mLeftDays = (TextView) convertView.findViewById(R.id.left_days);
				holder.mXufeiBtn = (Button) convertView.findViewById(R.id.btn_xufei);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
			}
			
			return convertView;
		}
		
		
		class ViewHolder {
			
			// layout 1
			public View mLayout1;
			public TextView mItemDate;
			public TextView mItemPrice;
			public TextView mParkFree;
			public TextView mOrderNumber;
			public Button mPayBtn;

			// layout 2
			public View mLayout2;
			
			/**
			 * Second-section counterparts of the date and price fields, found under the separate
			 * ids item_date1 and item_price1.
			 */
			public TextView mItemDate1;
			public TextView mItemPrice1;
			public TextView mLeftDays;
			public Button mXufeiBtn;
		}

	}
	
	
	/**
	 * Row adapter for baoyue orders, using the same holder-in-tag pattern with its own layout and
	 * ids.
	 */
	class BaoyueAdapter extends CustomBaseAdapter {

		public BaoyueAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected View getItemView(int position, Object data, View convertView, ViewGroup viewGroup) {
			
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.my_baoyu_order, null);
				ViewHolder holder = new ViewHolder();
				holder.mItemTime = (TextView) convertView.findViewById(R.id.item_time);
				
				holder.mItemName = (TextView) convertView.findViewById(R.id.item_name);
				holder.mItemLeftDays = (TextView) convertView.findViewById(R.id.left_days);
				holder.mXufeiBtn = (Button) convertView.findViewById(R.id.btn_xufei);
				holder.mOpenTime = (TextView) convertView.findViewById(R.id.open_time) ;
				holder.mParkCount = (TextView) convertView.findViewById(R.id.park_num) ;
				holder.mParkPrice = (TextView) convertView.findViewById(R.id.price_tv) ;
				holder.mParkQixian = (TextView) convertView.findViewById(R.id.time_yue) ;
				holder.mAddr = (TextView) convertView.findViewById(R.id.item_addr);
				holder.mOrderNumber = (TextView) convertView.findViewById(R.id.order_num);
				holder.mPingjiaBtn = (Button) convertView.findViewById(R.id.btn_pingjia);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
			}
			
			return convertView;
		}
		
		
		/**
		 * Views of one baoyue order row; mParkCount, mParkPrice and mParkQixian map to the ids
		 * park_num, price_tv and time_yue.
		 */
		class ViewHolder {
			public TextView mItemTime;
			public TextView mItemName;
			public TextView mItemLeftDays;
			public Button mXufeiBtn ;
			public TextView mOpenTime;
			public TextView mParkCount ;
			public TextView mParkPrice ;
			public TextView mParkQixian ;
			public TextView mAddr ;
			public TextView mOrderNumber ;
			public Button mPingjiaBtn;
		}

	}
}
