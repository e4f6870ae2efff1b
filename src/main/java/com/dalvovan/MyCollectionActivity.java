/*
 * Shows two lists of the user's saved favorites in one pull-to-refresh list, with two tabs to
 * switch between them. Each row can be opened, removed from the favorites or, in the first list,
 * used to start navigation. Both lists load pages from AppServer through asynchronous callbacks.
 * Each callback fills ParkAdapter or ProductAdapter, dismisses the shared loading dialog and ends
 * the pull refresh. mCurTab is the shared state that every handler reads to pick the adapter, the
 * loader and the detail screen, and a row leaves a list only after the server confirms the
 * uncollect call.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.PDCollectItem;
import com.dalvovan.server.bean.PKCollectItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.SelectNavigationDialog;

import java.net.URISyntaxException;
import java.util.List;

public class MyCollectionActivity extends Activity implements OnClickListener,
		OnRefreshListener, OnItemClickListener {

	/**
	 * One list view serves both tabs and only its adapter changes, so pull paging and item clicks
	 * act on whichever adapter mCurTab selects.
	 */
	private PullToRefreshListView mListView;
	private ParkAdapter mParkAdapter;
	private ProductAdapter mProductAdapter;

	private TextView mTabPark;
	private TextView mTabProduct;

	/**
	 * Start offsets of the last successful page request for each list. They are reused when an
	 * empty tab is reloaded, while pull paging uses the adapter's row count instead.
	 */
	private int mPKStartIndex = 0;
	private int mPDStartIndex = 0;

	/**
	 * 0 selects the ParkAdapter tab and 1 the ProductAdapter tab; onClick sets it, and onRefresh
	 * and onItemClick branch on it.
	 */
	private int mCurTab = 0;

	/**
	 * Shared by both loaders. It is shown before a tab's first load and dismissed in every server
	 * callback, whether the request succeeded or not.
	 */
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		findViewById(R.id.right_btn).setVisibility(View.GONE);
		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.list);
		// Only the bottom pull is enabled, so the gesture always means "fetch the next page" and
		// never restarts a list from its first row.
		mListView.setMode(Mode.PULL_FROM_END);
		// Asks for the end layout only, which matches PULL_FROM_END, so these labels change just
		// the bottom indicator.
		ILoadingLayout loadingLayout = mListView
				.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel(getString(R.string.pull_next_label));
		loadingLayout.setReleaseLabel(getString(R.string.release_next_label));
		loadingLayout.setRefreshingLabel(getString(R.string.loading_next_label));
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mTabPark = (TextView) findViewById(R.id.tab_park);
		mTabProduct = (TextView) findViewById(R.id.tab_product);

		mTabPark.setOnClickListener(this);
		mTabProduct.setOnClickListener(this);

		mParkAdapter = new ParkAdapter(this);
		mProductAdapter = new ProductAdapter(this);
		// The first tab is shown at start, matching mCurTab's initial 0. The second list is not
		// requested until its tab is first tapped.
		mListView.getRefreshableView().setAdapter(mParkAdapter);

		mLoadingDlg = new LoadingDialog(this, R.string.loading);
		// The dialog is shown before the request so that the callback's dismiss closes it.
		mLoadingDlg.show();
		loadPKData(mPKStartIndex);
	}

	/**
	 * Requests the page at start. On result 1 the data is cast to a list of PKCollectItem and
	 * passed to the adapter's addData; on any other result the server's error text is toasted.
	 * Both outcomes then close the dialog and end the refresh, so a failed page does not leave the
	 * footer spinning.
	 */
	private void loadPKData(final int start) {
		AppServer.getInstance().getPKCollectList(start,
				new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int result, String err_info,
							Object data) {
						if (result == 1) {
							@SuppressWarnings("unchecked")
							List<PKCollectItem> list = (List<PKCollectItem>) data;
							// Recorded only on success, so a failed request keeps the earlier
							// offset for the next empty-tab reload.
							mPKStartIndex = start;
							mParkAdapter.addData(list);

						} else {
							Toast.makeText(MyCollectionActivity.this, err_info,
									Toast.LENGTH_SHORT).show();
						}
						mLoadingDlg.dismiss();

						mListView.onRefreshComplete();

					}
				});
	}

	/**
	 * Mirrors loadPKData for the second list: the same result check, error toast and cleanup, but
	 * it fills mProductAdapter with PDCollectItem rows and records mPDStartIndex.
	 */
	private void loadPDData(final int start) {
		AppServer.getInstance().getPDCollectList(start,
				new OnAppRequestFinished() {

					@Override
					public void onAppRequestFinished(int result, String err_info,
							Object data) {
						if (result == 1) {
							@SuppressWarnings("unchecked")
							List<PDCollectItem> list = (List<PDCollectItem>) data;
							mPDStartIndex = start;
							mProductAdapter.addData(list);
						} else {
							Toast.makeText(MyCollectionActivity.this, err_info,
									Toast.LENGTH_SHORT).show();
						}
						mLoadingDlg.dismiss();

						mListView.onRefreshComplete();

					}
				});
	}

	@Override
	public void onClick(View v) {
		// A tab tap sets mCurTab first, restyles both tabs so the chosen one looks selected, and
		// swaps the adapter. It fetches only if that adapter is still empty, so going back to a
		// tab that has loaded shows its held rows without a request.
		switch (v.getId()) {
		case R.id.tab_park:
			mCurTab = 0;

			mTabPark.setTextColor(Color.WHITE);
			mTabPark.setBackgroundResource(R.drawable.tab_select);
			mTabProduct.setTextColor(getResources().getColor(R.color.item_title));
			mTabProduct.setBackgroundResource(R.drawable.tab_normal);

			mListView.setAdapter(mParkAdapter);
			// An empty adapter is reloaded from the stored offset, which stays 0 until a page has
			// succeeded.
			if (mParkAdapter.getCount() == 0) {
				mLoadingDlg.show();
				loadPKData(mPKStartIndex);
			}
			break;
		case R.id.tab_product:
			mCurTab = 1;

			mTabProduct.setTextColor(Color.WHITE);
			mTabProduct.setBackgroundResource(R.drawable.tab_select);
			mTabPark.setTextColor(getResources().getColor(R.color.item_text));
			mTabPark.setBackgroundResource(R.drawable.tab_normal);

			mListView.setAdapter(mProductAdapter);
			if (mProductAdapter.getCount() == 0) {
				mLoadingDlg.show();
				loadPDData(mPDStartIndex);
			}
			break;
		// The back button in the title bar closes this screen.
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * Fired by the bottom pull. Unlike a tab load it does not show the loading dialog, so the
	 * footer's refreshing label is the only progress shown; the callback still calls dismiss.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (mCurTab == 0) {
			// The next request starts after the rows shown: 0, then 20, then 40.
			loadPKData(mParkAdapter.getCount());
		} else {
			loadPDData(mProductAdapter.getCount());
		}
	}

	/**
	 * The click position includes the list's header views, so their count is subtracted to get the
	 * adapter index. For example, with one header, position 1 maps to row 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mCurTab == 0) {
			PKCollectItem item = (PKCollectItem) mParkAdapter.getItem(position
					- mListView.getRefreshableView().getHeaderViewsCount());

			// A row in the first list opens LintingDetailActivity and passes the favorite object's
			// id under the key park_id.
			Intent intent = new Intent(this, LintingDetailActivity.class);
			intent.putExtra("park_id", item.getFavoriteObject().getId());
			startActivity(intent);

		} else {
			PDCollectItem item = (PDCollectItem) mProductAdapter
					.getItem(position
							- mListView.getRefreshableView().getHeaderViewsCount());
			Intent intent = null;
			// Rows whose check status is "D" open nothing at all. The product adapter shows its
			// mBottom view for exactly these rows.
			if (!item.getFavoriteObject().getCheckStatus().equals("D")) {
				// Only categories "SP" and "MP" map to a detail screen; others open nothing.
				if (item.getFavoriteObject().getProductCat()
						.equals("SP")) {
					intent = new Intent(this, BaoyueDetailActivity.class);
				} else if (item.getFavoriteObject().getProductCat()
						.equals("MP")) {
					intent = new Intent(this, CuofengDetailActivity.class);
				}

				if (intent != null) {
					// Both detail screens get the favorite's park id under park_id and the
					// favorite object's own id under product_id.
					intent.putExtra("park_id", item.getFavoriteObject().getParkId());
					intent.putExtra("product_id", item.getFavoriteObject().getId());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Binds PDCollectItem rows into the my_collect_product layout and handles removing a row from
	 * the favorites. It keeps its own loading dialog for the uncollect call, separate from the
	 * activity's page-loading dialog.
	 */
	class ProductAdapter extends CustomBaseAdapter {
		private LoadingDialog mLoadingDlg;

		public ProductAdapter(Context context) {
			super(context);
			mLoadingDlg = new LoadingDialog(mContext, "正在取消收藏...");
		}

		@Override
		protected View getItemView(int position, Object data, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the holder stored in its view tag, so the findViewById lookups
			// run only when a row view is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_collect_product, null);

				holder = new ViewHolder();
				holder.mItemName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mItemYue = (ImageView) convertView.findViewById(R.id.yue);
				holder.mItemEtc = (ImageView) convertView.findViewById(R.id.etc);
				holder.mItemHui = (ImageView) convertView.findViewById(R.id.hui);
				holder.mItemParkFree = (TextView) convertView
						.findViewById(R.id.park_free);
				holder.mItemPrice = (TextView) convertView
						.findViewById(R.id.item_price);
				holder.mItemAddr = (TextView) convertView
						.findViewById(R.id.item_addr);
				holder.mItemTime = (TextView) convertView
						.findViewById(R.id.time_tv);

				holder.mParkTime = (TextView) convertView.findViewById(R.id.park_time_info);

				holder.mBottom = convertView.findViewById(R.id.bottom);
				holder.mItemCollect = (ImageView) convertView
						.findViewById(R.id.collect);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PDCollectItem item = (PDCollectItem) data;

			holder.mItemName.setText(item.getFavoriteObject().getParkName());
			holder.mItemAddr.setText(item.getFavoriteObject().getParkAddress());
			// The price and the free-space count are wrapped in font tags (the price also in big
			// tags) and parsed by Html.fromHtml. Only the number is colored, or enlarged, and the
			// labels around it stay plain.
			String price = "单价 <font color=\"#ff4d00\"><big><big>"
					+ item.getFavoriteObject().getUnitPrice()
					+ "</big></big></font> 元/月";
			holder.mItemPrice.setText(Html.fromHtml(price));

			String parkFree = "剩余车位 <font color=\"#0b6e00\">"
					+ item.getFavoriteObject().getRemainAmount() + "</font>个";
			holder.mItemParkFree.setText(Html.fromHtml(parkFree));
			String time = item.getFavoriteObject().getStartTime() + " - "
					+ item.getFavoriteObject().getEndTime();
			holder.mItemTime.setText(time);

			String startTime = item.getFavoriteObject().getStartTime();
			String endTime = item.getFavoriteObject().getEndTime();

			// The hours before the first ":" are compared and minutes are ignored. For example,
			// "08:00" to "18:30" shows about 10 hours, and "22:00" to "06:00", over midnight, 8.
			if (startTime != null && endTime != null) {
				// Each time string must contain a ":" with a whole number before it, because
				// indexOf and Integer.valueOf are applied without a check. Equal hours give 0,
				// since 24 is added only when et < st; for example, "08:00" to "08:45" shows 0.
				int st = Integer.valueOf(startTime.substring(0,
						startTime.indexOf(":")));
				int et = Integer.valueOf(endTime.substring(0,
						endTime.indexOf(":")));
				String duration = "(可停车时长约" + (et < st ? et - st + 24 : et - st) + "小时)";
				holder.mParkTime.setText(duration);
			}else {
				holder.mParkTime.setText("(可停车时长约0小时)");
			}
			
			// Both branches set visibility, because a recycled view may still carry its previous
			// row's state.
			if (item.getFavoriteObject().getCheckStatus().equals("D")) {
				holder.mBottom.setVisibility(View.VISIBLE);
			} else {
				holder.mBottom.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind so it captures this row's item. The request
			// uses uncollectPark with the collect item's id, the same call the park list makes.
			holder.mItemCollect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoadingDlg.show();

					AppServer.getInstance().uncollectPark(item.getId(),
							new OnAppRequestFinished() {

								@Override
								public void onAppRequestFinished(int result,
										String err_info, Object data) {
									if (result == 1) {
										// The item object is removed, not a bind-time position, so
										// the right row goes even if earlier removals have shifted
										// the list while the request was pending.
										mList.remove(item);
										mProductAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(mContext, err_info,
												Toast.LENGTH_SHORT).show();
									}
									mLoadingDlg.dismiss();
								}
							});
				}
			});

			return convertView;
		}

		/**
		 * Holds the child views of one recycled product row; it is filled once when the row is
		 * inflated and is then reached through the view tag.
		 */
		class ViewHolder {
			public TextView mItemName;
			public ImageView mItemYue;
			public ImageView mItemEtc;
			public ImageView mItemHui;
			public TextView mItemParkFree;
			public TextView mItemPrice;
			public TextView mItemAddr;
			public TextView mItemTime;
			public TextView mParkTime;
			public ImageView mItemCollect;
			public View mBottom;
		}
	}

	/**
	 * Binds PKCollectItem rows into the my_collection_park layout and sets their badges, price,
	 * unit and distance. It wires two row buttons: one starts navigation to the favorite's
	 * coordinates, and one removes the row from the favorites.
	 */
	class ParkAdapter extends CustomBaseAdapter {
		private LoadingDialog mLoadingDlg;

		public ParkAdapter(Context context) {
			super(context);
			mLoadingDlg = new LoadingDialog(mContext, "正在取消收藏...");
		}

		@Override
		protected View getItemView(int position, Object data, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.my_collection_park, null);

				holder = new ViewHolder();
				holder.mItemName = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mItemYue = (ImageView) convertView.findViewById(R.id.yue);
				holder.mItemEtc = (ImageView) convertView.findViewById(R.id.etc);
				holder.mItemHui = (ImageView) convertView.findViewById(R.id.hui);
				holder.mItemDistanceInfo = (TextView) convertView
						.findViewById(R.id.distance_info);
				holder.mItemParkFree = (TextView) convertView
						.findViewById(R.id.park_free);
				holder.mItemPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mItemPriceDetail = (TextView) convertView
						.findViewById(R.id.price_detail);
				holder.mItemYouhui = (TextView) convertView
						.findViewById(R.id.youhui);
				holder.mItemUnitPrice = (TextView) convertView
						.findViewById(R.id.unit_price);
				holder.mItemRating = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				holder.mDaohangBtn = (Button) convertView
						.findViewById(R.id.btn_daohang);
				holder.mCollect = (ImageView) convertView
						.findViewById(R.id.collect);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PKCollectItem item = (PKCollectItem) data;
			holder.mItemName.setText(item.getFavoriteObject().getName());
			// Each optional flag is null-checked and then compared with "Y". Both branches set
			// visibility, so a recycled row does not keep an earlier row's badge.
			if (item.getFavoriteObject().getIsmonthlyproduct() != null
					&& item.getFavoriteObject().getIsmonthlyproduct()
							.equals("Y")) {
				holder.mItemYue.setVisibility(View.VISIBLE);
			} else {
				holder.mItemYue.setVisibility(View.GONE);
			}
			if (item.getFavoriteObject().getIsetc() != null
					&& item.getFavoriteObject().getIsetc()
							.equals("Y")) {
				holder.mItemEtc.setVisibility(View.VISIBLE);
			} else {
				holder.mItemEtc.setVisibility(View.GONE);
			}
			if (item.getFavoriteObject().getParkPublicFree() != null) {
				holder.mItemParkFree.setText(String.valueOf(item
						.getFavoriteObject().getParkPublicFree()));
			}

			if (item.getFavoriteObject().getChargeUnitprice() != null) {
				holder.mItemPrice.setText(String.valueOf(item.getFavoriteObject()
						.getChargeUnitprice()));
			}
			if (item.getFavoriteObject().getChargeUnit() != null) {
				// The unit label is built around getChargeUnit; for example, a unit of 1 gives
				// "元/1小时".
				holder.mItemUnitPrice.setText("元/"
						+ item.getFavoriteObject().getChargeUnit() + "小时");
			}
			// When the flag is not "Y" the promotion text is cleared and the badge hidden, so
			// mItemYouhui and mItemHui stay in step.
			if (item.getFavoriteObject().getIspromotion() != null
					&& item.getFavoriteObject().getIspromotion()
							.equals("Y")) {
				holder.mItemYouhui.setText(item.getFavoriteObject().getPromotion());
				holder.mItemHui.setVisibility(View.VISIBLE);
			} else {
				holder.mItemYouhui.setText("");
				holder.mItemHui.setVisibility(View.GONE);
			}

			if (item.getFavoriteObject().getDistance() != null) {
				holder.mItemDistanceInfo.setText("距目的地步行："
						+ item.getFavoriteObject().getDistance() + "米");
			}
			// One navigation listener is built per bind, and it reads the stored always_choose_nav
			// value at click time. "myself" opens NavigateActivity, the two other stored values
			// open an external map app directly, and "not_set" or any other value shows
			// SelectNavigationDialog.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					String alwaysChooseWhich = SharedPreferencesHelper.getInstance(
							mContext).getString("always_choose_nav", "not_set");

					if (alwaysChooseWhich.equals("myself")) {
						// The in-app screen gets the raw coordinates as end_lat and end_lng, with
						// sp set to true; this path applies no conversion.
						Intent intent = new Intent(mContext, NavigateActivity.class);
						intent.putExtra("sp", true);
						double end_lng = item.getFavoriteObject().getLng();
						double end_lat = item.getFavoriteObject().getLat();
						intent.putExtra("end_lat", end_lat);
						intent.putExtra("end_lng", end_lng);
						mContext.startActivity(intent);

					} else if (alwaysChooseWhich.equals("gaode_nav")) {
						try {
							// A fresh {lng, lat} array is built on each click, because bd2gcj
							// overwrites the array it is given.
							double loc[] = new double[] {
									item.getFavoriteObject().getLng(),
									item.getFavoriteObject().getLat() };
							double locgoogle[] = bd2gcj(loc);
							// The app's package is checked before launch: if it is absent, a toast
							// is shown and nothing starts. setPackage limits the VIEW intent to
							// that package.
							if (isInstalled("com.autonavi.minimap")) {
								Intent intent = new Intent(
										"android.intent.action.VIEW", Uri
												.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
														+ locgoogle[0]
														+ "&dlon="
														+ locgoogle[1]
														+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
								intent.setPackage("com.autonavi.minimap");
								mContext.startActivity(intent);
							} else {
								Toast.makeText(mContext, "抱歉，您手机里面并未安装高德地图软件，请先安装",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (alwaysChooseWhich.equals("baidu_nav")) {
						try {
							// Intent.getIntent parses an intent: URI and can throw
							// URISyntaxException. This path passes the stored coordinates as
							// lat,lng without calling bd2gcj.
							Intent intent = Intent
									.getIntent("intent://map/direction?" + "destination="
											+ item.getFavoriteObject().getLat() + ","
											+ item.getFavoriteObject().getLng()
											+ "&mode=driving"
											+ "&referer=Autohome|GasStation#Intent;"
											+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
							if (isInstalled("com.baidu.BaiduMap")) {
								mContext.startActivity(intent);
							} else {
								Toast.makeText(mContext, "抱歉，您手机里面并未安装百度地图软件，请先安装",
										Toast.LENGTH_SHORT).show();
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

					} else {
						// The dialog has two buttons whose listeners read getChooseWhichNav from
						// ParkingApplication at click time. Value 1 opens NavigateActivity, 3 and
						// 5 open the two external apps, and any other value does nothing.
						SelectNavigationDialog dlg = new SelectNavigationDialog(
								mContext);
						// The "always" listener also saves the choice in always_choose_nav, so
						// later taps skip the dialog. For the external apps the choice is saved
						// only once the app is found installed, so a missing app is not
						// remembered.
						dlg.setAlwaysListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (ParkingApplication.getInstance()
										.getChooseWhichNav()) {

								case 1: {
									Intent intent = new Intent(mContext,
											NavigateActivity.class);
									intent.putExtra("sp", true);
									double end_lng = item.getFavoriteObject()
											.getLng();
									double end_lat = item.getFavoriteObject()
											.getLat();
									intent.putExtra("end_lat", end_lat);
									intent.putExtra("end_lng", end_lng);
									mContext.startActivity(intent);

									// Saved after the activity starts; "myself" matches the first
									// branch of the outer preference check.
									SharedPreferencesHelper.getInstance(mContext)
											.setString("always_choose_nav", "myself");
								}
									break;
								case 3:
									try {
										Intent intent = Intent
												.getIntent("intent://map/direction?destination="
														+ item.getFavoriteObject().getLat()
														+ ","
														+ item.getFavoriteObject().getLng()
														+ "&mode=driving&referer=Autohome|GasStation"
														+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
										if (isInstalled("com.baidu.BaiduMap")) {
											mContext.startActivity(intent);
											SharedPreferencesHelper.getInstance(
													mContext)
													.setString(
															"always_choose_nav",
															"baidu_nav");
										} else {
											Toast.makeText(mContext,
													"抱歉，您手机里面并未安装百度地图软件，请先安装",
													Toast.LENGTH_SHORT).show();
										}
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
									break;
								case 5:
									try {
										double loc[] = new double[] {
												item.getFavoriteObject().getLng(),
												item.getFavoriteObject().getLat() };
										double locgoogle[] = bd2gcj(loc);
										if (isInstalled("com.autonavi.minimap")) {
											Intent intent = new Intent(
													"android.intent.action.VIEW",
													Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
															+ locgoogle[0]
															+ "&dlon="
															+ locgoogle[1]
															+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
											intent.setPackage("com.autonavi.minimap");
											mContext.startActivity(intent);
											SharedPreferencesHelper.getInstance(
													mContext)
													.setString(
															"always_choose_nav",
															"gaode_nav");
										} else {
											Toast.makeText(mContext,
													"抱歉，您手机里面并未安装高德地图软件，请先安装",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						});
						// The one-time listener runs the same three branches but writes no
						// preference, so the dialog appears again on the next tap.
						dlg.setJustOneListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (ParkingApplication.getInstance()
										.getChooseWhichNav()) {

								case 1: {
									Intent intent = new Intent(mContext,
											NavigateActivity.class);
									intent.putExtra("sp", true);
									double end_lng = item.getFavoriteObject()
											.getLng();
									double end_lat = item.getFavoriteObject()
											.getLat();
									intent.putExtra("end_lat", end_lat);
									intent.putExtra("end_lng", end_lng);
									mContext.startActivity(intent);
								}
									break;
								case 3:
									try {
										Intent intent = Intent
												.getIntent("intent://map/direction?destination="
														+ item.getFavoriteObject().getLat()
														+ ","
														+ item.getFavoriteObject().getLng()
														+ "&mode=driving&referer=Autohome|GasStation"
														+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
										if (isInstalled("com.baidu.BaiduMap")) {
											mContext.startActivity(intent);
										} else {
											Toast.makeText(mContext,
													"抱歉，您手机里面并未安装百度地图软件，请先安装",
													Toast.LENGTH_SHORT).show();
										}
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
									break;
								case 5:
									try {
										double loc[] = new double[] {
												item.getFavoriteObject().getLng(),
												item.getFavoriteObject().getLat() };
										double locgoogle[] = bd2gcj(loc);
										if (isInstalled("com.autonavi.minimap")) {
											Intent intent = new Intent(
													"android.intent.action.VIEW",
													Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
															+ locgoogle[0]
															+ "&dlon="
															+ locgoogle[1]
															+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
											intent.setPackage("com.autonavi.minimap");
											mContext.startActivity(intent);
										} else {
											Toast.makeText(mContext,
													"抱歉，您手机里面并未安装高德地图软件，请先安装",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						});

						dlg.show();
					}
				}
			};
			holder.mDaohangBtn.setOnClickListener(listener);

			// Follows the same flow as the product list: this adapter's dialog is shown,
			// uncollectPark is sent with the row's id, and the row leaves mList only on result 1.
			holder.mCollect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoadingDlg.show();

					AppServer.getInstance().uncollectPark(item.getId(),
							new OnAppRequestFinished() {

								@Override
								public void onAppRequestFinished(int result,
										String err_info, Object data) {
									if (result == 1) {
										mList.remove(item);
										// mParkAdapter is the activity's field and refers to this
										// same adapter, since onCreate constructs the only
										// ParkAdapter.
										mParkAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(mContext, err_info,
												Toast.LENGTH_SHORT).show();
									}
									mLoadingDlg.dismiss();
								}
							});
				}
			});
			return convertView;
		}

		// Converts {lng, lat} in place; the result holds the latitude at index 0
		// and the longitude at index 1.
		public final double[] bd2gcj(double[] loc) {
			// The input is shifted by two fixed offsets and turned into a radius z and an angle
			// theta. Each gets a small periodic correction before the point is rebuilt from them.
			final double x_pi = Math.PI * 3000.0 / 180.0;
			double x = loc[0] - 0.0065, y = loc[1] - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
			// The results are written back into loc, so the caller's array is changed and returned
			// rather than copied.
			loc[1] = z * Math.cos(theta);
			loc[0] = z * Math.sin(theta);
			return loc;
		}

		// Treats an app as installed when the package manager knows it.
		private boolean isInstalled(String packageName) {
			// Flag 0 asks for no extra package details; only whether NameNotFoundException is
			// thrown matters.
			try {
				mContext.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Holds the child views of one recycled park row; it is created once per inflated view and
		 * reached again through the view tag.
		 */
		class ViewHolder {
			public TextView mItemName;
			public ImageView mItemYue;
			public ImageView mItemEtc;
			public ImageView mItemHui;
			public TextView mItemDistanceInfo;
			public TextView mItemParkFree;
			public TextView mItemPrice;
			public TextView mItemPriceDetail;
			public TextView mItemYouhui;
			public TextView mItemUnitPrice;
			public RatingBar mItemRating;
			public Button mDaohangBtn;
			public ImageView mCollect;
		}

	}
}
