/*
 * Lists the user's published parking requests whose status is WD or AS, polling the server every 5
 * seconds while the screen is in the foreground. onResume posts a self-rescheduling Runnable to
 * the activity's Handler, and onPause removes it. Each response is filtered and handed to the
 * adapter, which builds a row title and message from the item's type (SP or MP) and status.
 * Tapping a WD item opens the publish detail screen and an AS item opens the reply screen, each
 * receiving the item as req_info.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.ParkReqInfo;

import java.util.ArrayList;
import java.util.List;

public class MyReleaseActivity extends Activity {

	private ListView mListView;
	private MyReleaseAdapter mAdapter;
	private List<ParkReqInfo> mReqInfoList;
	private Handler mHandler = new Handler();
	/**
	 * Each run requests data and then posts itself again 5000 ms later, so polling continues until
	 * stopListening removes it.
	 */
	private Runnable mReleaseListener = new Runnable() {

		@Override
		public void run() {
			loadData();
			mHandler.postDelayed(this, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrelease);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.my_release_title);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MyReleaseAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// loadData already restricts adapter items to WD or AS, so one of the two branches
				// normally applies.
				ParkReqInfo info = (ParkReqInfo) mAdapter.getItem(position);
				if (info.getStatus().equals("WD")) {
					Intent intent = new Intent(MyReleaseActivity.this,
							MyBaoyuePublishActivity.class);
					intent.putExtra("req_info", info);
					startActivity(intent);
				} else if (info.getStatus().equals("AS")) {
					Intent intent = new Intent(MyReleaseActivity.this,
							MyReplyActivity.class);
					intent.putExtra("req_info", info);
					startActivity(intent);
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startListening();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopListening();
	}

	private void startListening() {
		// post rather than postDelayed, so the first load happens as soon as the screen resumes.
		mHandler.post(mReleaseListener);
	}

	private void stopListening() {
		// Removes the pending run, so no further poll is scheduled after onPause.
		mHandler.removeCallbacks(mReleaseListener);
	}

	private void loadData() {
		AppServer.getInstance().getMyPublish(new OnAppRequestFinished() {

			@Override
			public void onAppRequestFinished(int result, String msg,
					Object data) {
				// Unchecked cast of the callback payload to the list of requests returned by
				// getMyPublish.
				List<ParkReqInfo> list = (List<ParkReqInfo>) data;
				List<ParkReqInfo> newList = new ArrayList<ParkReqInfo>();
				// A null list yields an empty newList, which is still passed to setData.
				if (list != null) {
					for (ParkReqInfo item : list) {
						if (item.getStatus().equals("WD")
								|| item.getStatus().equals("AS")) {
							newList.add(item);
						}
					}
				}
				mAdapter.setData(newList);
			}
		});
	}

	/**
	 * Non-static inner class, so it can use the activity's layout resources; mInflater comes from
	 * CustomBaseAdapter.
	 */
	class MyReleaseAdapter extends CustomBaseAdapter {

		public MyReleaseAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getItemView(int position, Object data, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder pattern: a recycled row reuses the TextViews cached in its tag instead of
			// looking them up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_release_item, null);
				holder = new ViewHolder();
				holder.mItemTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.mItemTimeAgo = (TextView) convertView
						.findViewById(R.id.item_time_ago);
				holder.mItemMsg = (TextView) convertView
						.findViewById(R.id.item_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ParkReqInfo item = (ParkReqInfo) data;
			// getUpdateDuration is shown with a minutes-ago suffix, so a value of 12 reads as 12
			// minutes ago.
			holder.mItemTimeAgo.setText(item.getUpdateDuration() + "分钟前");
			// A title and message are set only for SP or MP items with status WD or AS; any other
			// combination sets neither.
			if (item.getType().equals("SP")) {
				if (item.getStatus().equals("WD")) {
					holder.mItemTitle.setText("包月需求发布");
					holder.mItemMsg.setText("您发布了一条在" + item.getTextDesc()
							+ "附近的包月需求");
				} else if (item.getStatus().equals("AS")) {
					holder.mItemTitle.setText("包月需求回复");
					holder.mItemMsg.setText(item.getParkName()
							+ "为您推荐了包月套餐");
				}
			} else if (item.getType().equals("MP")) {
				if (item.getStatus().equals("WD")) {
					holder.mItemTitle.setText("错峰需求发布");
					holder.mItemMsg.setText("您发布了一条在" + item.getTextDesc()
							+ "附近的错峰需求");
				} else if (item.getStatus().equals("AS")) {
					holder.mItemTitle.setText("错峰需求回复");
					holder.mItemMsg.setText(item.getParkName()
							+ "为您推荐了错峰套餐");
				}
			}
			return convertView;
		}

		class ViewHolder {
			public TextView mItemTitle;
			public TextView mItemTimeAgo;
			public TextView mItemMsg;
		}
	}

}
