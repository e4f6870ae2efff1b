/*
 * Fills each row of a parking-lot list from a ParkItem and wires the row's navigation button.
 * getItemView reuses a recycled row through a ViewHolder kept in the view's tag, then fills in the
 * name, free-space count with a colored marker, fee text, unit price, address and rating. The
 * button reads the stored "always_choose_nav" preference. It then opens the in-app
 * NavigateActivity, the Amap app or the Baidu Map app, or shows SelectNavigationDialog when no
 * known choice is stored. Before coordinates go to Amap they pass through bd2gcj, and isInstalled
 * gates each external map launch.
 */
package com.dalvovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.NavigateActivity;
import com.dalvovan.ParkingApplication;
import com.dalvovan.R;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.SelectNavigationDialog;

import java.net.URISyntaxException;

/**
 * 停车场列表适配器
 */

public class LintingAdapter extends CustomBaseAdapter {

	public LintingAdapter(Context context) {
		super(context);
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated; later
	 * binds fetch it back from the view's tag.
	 */
	class ViewHolder {
		public TextView mItemTitle;
		public ImageView mItemFlag1;
		public ImageView mItemFlag2;
		public TextView mItemAddr;
		public TextView mItemCount;
		public TextView mItemPrice;
		public TextView mItemPriceinfo2;
		public RatingBar mItemRating;
		public Button mItemDaohang;
		public ImageView mScrollerPoint; // 停车信号灯

	}

	@Override
	protected View getItemView(int position, Object data, View convertView,
			ViewGroup viewGroup) {
		ViewHolder holderItem = null;

		// A null convertView means no recycled row is available. The row is inflated and its views
		// are looked up once. Otherwise the holder stored by setTag on that earlier inflation is
		// reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.linting_item, null);
			holderItem = new ViewHolder();

			holderItem.mItemTitle = (TextView) convertView
					.findViewById(R.id.name_tv);
			holderItem.mItemFlag1 = (ImageView) convertView
					.findViewById(R.id.tag_iv1);
			holderItem.mItemFlag2 = (ImageView) convertView
					.findViewById(R.id.tag_iv2);
			holderItem.mItemAddr = (TextView) convertView
					.findViewById(R.id.addr_tv);
			holderItem.mItemCount = (TextView) convertView
					.findViewById(R.id.park_num);
			holderItem.mItemPrice = (TextView) convertView
					.findViewById(R.id.park_price);
			holderItem.mItemPriceinfo2 = (TextView) convertView
					.findViewById(R.id.price_info2);
			holderItem.mItemRating = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			holderItem.mItemDaohang = (Button) convertView
					.findViewById(R.id.btn_daohang);
			holderItem.mScrollerPoint = (ImageView) convertView.findViewById(R.id.scroll_point);

			convertView.setTag(holderItem);
		} else {
			holderItem = (ViewHolder) convertView.getTag();
		}

		// The data object is cast directly, so anything other than a ParkItem raises
		// ClassCastException here.
		final ParkItem item = (ParkItem) data;

		// 停车场名称
		if (item.getName() == null || item.getName().length() == 0)
			holderItem.mItemTitle.setText("无数据");
		else {
			holderItem.mItemTitle.setText(item.getName());
		}

		// 空闲车位数
		int parkcount = 0;
		// The free count arrives as a string and is parsed with Integer.valueOf, so a non-numeric
		// value throws NumberFormatException. Null is treated as 0.
		if (item.getParkPublicFree() == null)
			parkcount = 0;
		else
			parkcount = Integer.valueOf(item.getParkPublicFree());
		// 1到9个空位时显示红色标记，10个及以上显示绿色，小于0时显示灰色
		if (parkcount < 10 && parkcount>0) {
			holderItem.mScrollerPoint.setImageResource(R.drawable.icon_parklist_remark);
		} else if (parkcount >= 10){
			holderItem.mScrollerPoint.setImageResource(R.drawable.icon_parklist_greenmark);
		} else if (parkcount < 0){
			holderItem.mScrollerPoint.setImageResource(R.drawable.icon_parklist_huimarkl);
		} else {
			holderItem.mScrollerPoint.setImageDrawable(null);
		}
		
		// 收费标准
		if (item.getChargeFirst() != null && item.getChargeFirstprice() != null) {
			// With first=1, firstprice=5, unit=1 and unitprice=2 this shows "( 首1小时5元，次1小时2元 )".
			// Only the two first-period fields are null-checked, so a null unit field is
			// concatenated as "null".
			holderItem.mItemPriceinfo2.setText("( 首" + item.getChargeFirst()
					+ "小时" + item.getChargeFirstprice() + "元，次"
					+ item.getChargeUnit() + "小时" + item.getChargeUnitprice()
					+ "元 )");
		} else {
			// The text is set even when there is no fee data, because a recycled row would
			// otherwise still show the previous item's text.
			holderItem.mItemPriceinfo2.setText("");
		}

		// The count is parsed a second time. Null shows "无数据", a negative value shows "未知", and
		// for example "7" shows "7个".
		if (item.getParkPublicFree() == null)
			holderItem.mItemCount.setText("无数据");
		else
			if (Integer.valueOf(item.getParkPublicFree()) < 0) {
				holderItem.mItemCount.setText("未知");
			} else {
				holderItem.mItemCount.setText(""
						+ item.getParkPublicFree() + "个");
			}

		// 停车价格
		if (item.getChargeUnit() == null || item.getChargeUnitprice() == null)
			holderItem.mItemPrice.setText("无数据");
		else if (item.getChargeUnit().equals("1"))
			holderItem.mItemPrice.setText(""
					+ item.getChargeUnitprice() + "元/小时");
		else
			holderItem.mItemPrice.setText(""
					+ item.getChargeUnitprice() + "元/"
					+ item.getChargeUnit() + "小时");

		// 地址
		if (item.getAddress() == null || item.getAddress().length() == 0)
			holderItem.mItemAddr.setText("无数据");
		else
			holderItem.mItemAddr.setText(item.getAddress());

		// ratingbar
		float rating = 0.0f;
		// The rating string is parsed as a float, so a non-numeric value throws
		// NumberFormatException; null leaves the bar at 0.
		if (item.getCommentValue() == null)
			rating = 0.0f;
		else
			rating = Float.valueOf(item.getCommentValue());
		holderItem.mItemRating.setRating(rating);

		// 导航
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored value chooses the route. The fallback "not_set", or any value not
				// listed, reaches the default branch and the dialog.
				switch (SharedPreferencesHelper.getInstance(mContext).getString(
						"always_choose_nav", "not_set")) {
				case "myself":
					Intent intent = new Intent(mContext, NavigateActivity.class);
					Double end_lat = item.getLat();
					Double end_lng = item.getLng();
					// NavigateActivity gets a true "sp" flag and the destination as Double extras
					// "end_lat" and "end_lng", with no coordinate conversion.
					intent.putExtra("sp", true);
					intent.putExtra("end_lat", end_lat);
					intent.putExtra("end_lng", end_lng);
					mContext.startActivity(intent);
					break;

				case "gaode_nav":
					try {
						// The input order is longitude then latitude, as bd2gcj expects. Its
						// result has latitude at index 0 and longitude at index 1, which feed dlat
						// and dlon.
						double[] locs = { item.getLng(), item.getLat() };
						double[] locgoogle = bd2gcj(locs);
						if (isInstalled("com.autonavi.minimap")) {
							Intent i = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
											+ locgoogle[0]
											+ "&dlon="
											+ locgoogle[1]
											+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
							// Setting the package limits the VIEW intent to the Amap app instead
							// of letting the system pick a handler.
							i.setPackage("com.autonavi.minimap");
							mContext.startActivity(i);
						} else
							Toast.makeText(mContext, "抱歉，您手机里面并未安装高德地图软件，请先安装",
									Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case "baidu_nav":
					try {
						// Intent.getIntent parses the intent: URI and throws URISyntaxException on
						// malformed input. Baidu gets the item's coordinates as they are, in
						// latitude,longitude order, without bd2gcj.
						Intent it = Intent
								.getIntent("intent://map/direction?destination="
										+ item.getLat()
										+ ","
										+ item.getLng()
										+ "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						if (isInstalled("com.baidu.BaiduMap"))
							mContext.startActivity(it);
						else
							Toast.makeText(mContext, "抱歉，您手机里面并未安装百度地图软件，请先安装",
									Toast.LENGTH_SHORT).show();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					break;
				default:
					// No remembered choice, so a dialog offers two actions. Both read the chosen
					// code from the application singleton at click time: 1 is the in-app
					// navigator, 3 is Baidu and 5 is Amap. Any other code does nothing.
					SelectNavigationDialog dlg = new SelectNavigationDialog(
							mContext);
					dlg.setAlwaysListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (ParkingApplication.getInstance()
									.getChooseWhichNav()) {
							case 5:
								try {
									double[] locs = { item.getLng(),
											item.getLat() };
									double[] locgoogle = bd2gcj(locs);
									if (isInstalled("com.autonavi.minimap")) {
										Intent i = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
														+ locgoogle[0]
														+ "&dlon="
														+ locgoogle[1]
														+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
										i.setPackage("com.autonavi.minimap");
										mContext.startActivity(i);
										// The preference is written only after startActivity
										// returns, inside the installed check. If Amap is missing,
										// the toast shows and nothing is saved, so the dialog
										// appears again on the next tap.
										SharedPreferencesHelper
												.getInstance(mContext)
												.setString(
														"always_choose_nav",
														"gaode_nav");
									} else
										Toast.makeText(mContext,
												"抱歉，您手机里面并未安装高德地图软件，请先安装",
												Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case 1:
								Intent intent = new Intent(mContext,
										NavigateActivity.class);
								Double end_lat = item.getLat();
								Double end_lng = item.getLng();
								intent.putExtra("sp", true);
								intent.putExtra("end_lat", end_lat);
								intent.putExtra("end_lng", end_lng);
								mContext.startActivity(intent);
								// Saving "myself" makes later taps skip the dialog and go straight
								// to the first branch of the outer switch.
								SharedPreferencesHelper.getInstance(mContext)
										.setString("always_choose_nav",
												"myself");
								break;

							case 3:
								try {
									Intent it = Intent
											.getIntent("intent://map/direction?destination="
													+ item.getLat()
													+ ","
													+ item.getLng()
													+ "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
									if (isInstalled("com.baidu.BaiduMap")) {
										mContext.startActivity(it);
										// As with Amap, "baidu_nav" is saved only when the app is
										// installed and the launch call returns.
										SharedPreferencesHelper.getInstance(
												mContext).setString(
												"always_choose_nav",
												"baidu_nav");
									} else
										Toast.makeText(mContext,
												"抱歉，您手机里面并未安装百度地图软件，请先安装",
												Toast.LENGTH_SHORT).show();
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
								break;

							}
						}
					});

					// This is the one-time path. It has the same three branches as the listener
					// above but never writes "always_choose_nav", so the dialog shows again on the
					// next tap.
					dlg.setJustOneListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (ParkingApplication.getInstance()
									.getChooseWhichNav()) {
							case 5:
								try {
									double[] locs = { item.getLng(),
											item.getLat() };
									double[] locgoogle = bd2gcj(locs);
									if (isInstalled("com.autonavi.minimap")) {
										Intent i = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
														+ locgoogle[0]
														+ "&dlon="
														+ locgoogle[1]
														+ "&dname=目的地&dev=0&m=0&t=2&showType=1"));
										i.setPackage("com.autonavi.minimap");
										mContext.startActivity(i);
									} else
										Toast.makeText(mContext,
												"抱歉，您手机里面并未安装高德地图软件，请先安装",
												Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case 1:
								Intent intent = new Intent(mContext,
										NavigateActivity.class);
								Double end_lat = item.getLat();
								Double end_lng = item.getLng();
								intent.putExtra("sp", true);
								intent.putExtra("end_lat", end_lat);
								intent.putExtra("end_lng", end_lng);
								mContext.startActivity(intent);
								break;

							case 3:
								try {
									Intent it = Intent
											.getIntent("intent://map/direction?destination="
													+ item.getLat()
													+ ","
													+ item.getLng()
													+ "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
									if (isInstalled("com.baidu.BaiduMap")) {
										mContext.startActivity(it);
									} else
										Toast.makeText(mContext,
												"抱歉，您手机里面并未安装百度地图软件，请先安装",
												Toast.LENGTH_SHORT).show();
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
								break;

							}
						}
					});
					// 用户已却是过一边后就不再更改，其次，若果用户没有选择的话只能导航一次，且只能导航
					dlg.show();
					break;
				}
			}
		};
		holderItem.mItemDaohang.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * 
	 * 描述：百度转谷歌BD-09 -> GCJ-02地理位置转换
	 * 
	 * @param locs
	 *            0 bdLon 1 bdLat
	 * @return 0 ggLat 1 ggLon
	 */
	public final double[] bd2gcj(double[] locs) {
		// Removes the fixed offsets from the Baidu longitude and latitude. It then converts to a
		// radius and angle, each nudged by a small sine or cosine term of the other axis, and
		// projects back.
		double x = locs[0] - 0.0065, y = locs[1] - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
		// x and y were copied into locals first, so overwriting locs[1] before locs[0] does not
		// affect the second result. The caller's array is changed in place and returned, with its
		// meaning switched from [lon, lat] to [lat, lon].
		locs[1] = z * Math.cos(theta);// ggLon
		locs[0] = z * Math.sin(theta);// ggLat
		return locs;
	}

	// 判断手机中是否安装了指定的应用
	private boolean isInstalled(String packageName) {
		// An app counts as installed when the package manager knows it.
		try {
			// getPackageInfo with flags 0 throws NameNotFoundException for an unknown package,
			// which the catch below turns into false.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
