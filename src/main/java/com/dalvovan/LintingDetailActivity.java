/*
 * Park detail screen that adds favoriting, booking and live free-space and price display to the
 * base park detail behavior. getHeaderView inflates the header and fills it from mParkItem through
 * initView. onClick handles booking and the favorite tab. A user who is not logged in is sent to
 * LoginActivity first. onActivityResult then continues the interrupted action: choosing a plate,
 * then a confirm dialog and bookPark, or a collect request. The favorite state is kept in sync
 * across mIsFavorited, mParkItem's favorite id and the star icon and label.
 */
package com.dalvovan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.BookParkInfo;
import com.dalvovan.server.bean.CollectInfo;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.utils.ImageUtils;
import com.dalvovan.widget.BookDialog;
import com.dalvovan.widget.LoadingDialog;

public class LintingDetailActivity extends ParkDetailActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener{

	/**
	 * Set only in getHeaderView. initView reads every view from it, so initView needs this
	 * assigned first.
	 */
	private View mDetailHeaderLayout;
	protected PullToRefreshListView mPRList;
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This class sets no content view, so this lookup relies on the layout put in place by
		// super.onCreate.
		mPRList=(PullToRefreshListView) findViewById(R.id.pl_list);
		mPRList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// The arguments select only the end loading layout, matching the PULL_FROM_END mode set
		// above, so only the pull-up labels change.
		ILoadingLayout loadingLayout = mPRList.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel(getString(R.string.pull_next_label));
		loadingLayout.setReleaseLabel(getString(R.string.release_next_label));
		loadingLayout.setRefreshingLabel(getString(R.string.loading_next_label));
		// Shared by booking and the favorite requests. The favorite paths replace its text with
		// their own before showing it.
		mLoadingDlg = new LoadingDialog(this, R.string.booking);
	}

	/**
	 * Fills the header from mParkItem and sets the initial favorite state. It needs both mParkItem
	 * and mDetailHeaderLayout to be set.
	 */
	private void initView()
	{
		// A logged-in user counts as having favorited the park when the favorite id is non-null
		// and non-empty. A guest always starts as not favorited.
		if(AppServer.getInstance().isLogin())
		{
			if(mParkItem.getFavoriteId()==null||(mParkItem.getFavoriteId().length()==0))
			{
				fivestar.setImageResource(R.drawable.shoucang1);
				yishoucang.setText("未收藏");
				mIsFavorited=false;
			}
			else
			{
				fivestar.setImageResource(R.drawable.shoucang3);
				yishoucang.setText("已收藏");
				mIsFavorited=true;
			}
		}
		else
		{
			fivestar.setImageResource(R.drawable.shoucang1);
			yishoucang.setText("未收藏");
			mIsFavorited=false;
		}

		ImageView headerIv = (ImageView) mDetailHeaderLayout.findViewById(R.id.header_image);
		if(mParkItem.getPicUrl()!=null)
			ImageUtils.getInstance(this).loadImage(mParkItem.getPicUrl(), headerIv);

		TextView nameTv = (TextView) mDetailHeaderLayout.findViewById(R.id.name_tv);
		nameTv.setText(mParkItem.getName());

		TextView countTv = (TextView) mDetailHeaderLayout.findViewById(R.id.park_num); // 停车数量
		TextView mChargeRule=(TextView) mDetailHeaderLayout.findViewById(R.id.charge_rule);
		// The rule shows only when both first-period fields are non-null. For example, first 2,
		// firstprice 5, unit 1 and unitprice 3 give "(首2小时5元，次1小时3元）".
		if(mParkItem.getChargeFirstprice()!=null&&mParkItem.getChargeFirst()!=null)
		{
			mChargeRule.setVisibility(View.VISIBLE);
			mChargeRule.setText("(首"+mParkItem.getChargeFirst()+"小时"+
					mParkItem.getChargeFirstprice()+"元，次"+mParkItem.getChargeUnit()+"小时"+mParkItem.getChargeUnitprice()+"元）");
		}
		// The free count is parsed as an int. Any negative value shows the unknown text, and 0 or
		// more shows the number in red.
		if(Integer.valueOf(mParkItem.getParkPublicFree())<0)
			countTv.setText("车位余量 未知");
		else
		{
			countTv.setText(Html.fromHtml("车位余量 "+ "<font color=\"#cc3300\">" +
					mParkItem.getParkPublicFree()+ "</font> 个"));
		}
		TextView priceTv = (TextView) mDetailHeaderLayout.findViewById(R.id.park_price); // 停车价格
		// A unit of "1" shows the price per hour. A unit of "2" with price 3 shows "3元/2小时".
		if(mParkItem.getChargeUnit().equals("1"))
			priceTv.setText(Html.fromHtml("价格 "+ "<font color=\"#cc3300\">" +
					mParkItem.getChargeUnitprice() + "</font>元/小时"));
		else
			priceTv.setText(Html.fromHtml("价格 "+ "<font color=\"#cc3300\">" +
					mParkItem.getChargeUnitprice() + "</font>元/"+mParkItem.getChargeUnit()+"小时"));

		// Only exactly -1 swaps the booking button for yuding_btnN. Other negative values keep the
		// booking button.
		if(Integer.valueOf(mParkItem.getParkPublicFree())==-1)
		{
			mDetailHeaderLayout.findViewById(R.id.yuding_btn).setVisibility(View.GONE);
			mDetailHeaderLayout.findViewById(R.id.yuding_btnN).setVisibility(View.VISIBLE);
		}

		TextView addrTv = (TextView) mDetailHeaderLayout.findViewById(R.id.addr_tv);
		addrTv.setText(mParkItem.getAddress());

		ImageView tagYue = (ImageView) mDetailHeaderLayout.findViewById(R.id.tag_iv1);
		ImageView tagEtc = (ImageView) mDetailHeaderLayout.findViewById(R.id.tag_iv2);
		ImageView tagHui = (ImageView) mDetailHeaderLayout.findViewById(R.id.tag_iv3);
		ImageView icHui=(ImageView) mDetailHeaderLayout.findViewById(R.id.ic_hui);
		TextView huiTv = (TextView) mDetailHeaderLayout.findViewById(R.id.promotion);
		View huiLayout=(View) mDetailHeaderLayout.findViewById(R.id.layout3);
		// The tags are only switched on here, for "Y". Any other value leaves the visibility the
		// layout already has.
		if(mParkItem.getIsetc()!=null&&mParkItem.getIsetc().equals("Y"))
		{
			tagEtc.setVisibility(View.VISIBLE);
		}
		if(mParkItem.getIsmonthlyproduct()!=null&&mParkItem.getIsmonthlyproduct().equals("Y"))
		{
			tagYue.setVisibility(View.VISIBLE);
		}
		if(mParkItem.getIspromotion()!=null&&mParkItem.getIspromotion().equals("Y"))
		{
			tagHui.setVisibility(View.VISIBLE);
			icHui.setVisibility(View.VISIBLE);
			huiTv.setText(mParkItem.getPromotion());
			huiLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click. This switch adds the favorite tab and booking,
		// which, like the base's taps, do nothing until the park has loaded.
		super.onClick(v);
		// Taps on the favorite tab or the booking button do nothing until the park is loaded.
		if (mParkItem == null) {
			return;
		}
		switch (v.getId()) {
			default:
				break;
			case R.id.yuding_btn: //预订
				// Request code 2 returns a chosen plate. Code 4 is a login that then goes on to
				// plate choice in onActivityResult.
				if (AppServer.getInstance().isLogin())
					startActivityForResult(new Intent(this, ChooseCarnumActivity.class), 2);
				else
					startActivityForResult(new Intent(this, LoginActivity.class), 4);
				break;
			case R.id.shoucang_tab: //收藏
				if(AppServer.getInstance().isLogin() == true)
				{
					// Used only by the collect branch. Uncollect needs just the stored favorite
					// id.
					final LoginInfo info = AppServer.getInstance().getLoginInfo();
					mLoadingDlg.setText("正在提交请求...");
					mLoadingDlg.show();
					// Uncollect goes by favorite id and collect goes by user id and park id. The
					// icon, text and mIsFavorited change only when statusCode is 1.
					if(mIsFavorited)
					{
						AppServer.getInstance().uncollectPark(mParkItem.getFavoriteId(),new OnAppRequestFinished(){
							public void onAppRequestFinished(int statusCode, String msg, Object result){
								if (statusCode == 1) {
									mLoadingDlg.dismiss();
									fivestar.setImageResource(R.drawable.shoucang1);
									yishoucang.setText("未收藏");
									mIsFavorited = false;
									mParkItem.setFavoriteId(null);
									Toast.makeText(LintingDetailActivity.this, R.string.uncollect_success, Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(LintingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								mLoadingDlg.dismiss();
							}
						});
					}
					else
					{
						AppServer.getInstance().collectPark(info.getId(), mParkItem.getId(),
								new OnAppRequestFinished(){
							public void onAppRequestFinished(int statusCode, String msg, Object result){
								if (statusCode == 1) {
									mLoadingDlg.dismiss();
									fivestar.setImageResource(R.drawable.shoucang3);
									yishoucang.setText("已收藏");
									mIsFavorited = true;
									// The new favorite's id is kept on the park so that a later
									// tap can uncollect by that id.
									mParkItem.setFavoriteId(((CollectInfo) result).getId());
									Toast.makeText(LintingDetailActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(LintingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								mLoadingDlg.dismiss();
							}
						});
					}
				}
				else
				{
					// Request code 5 makes onActivityResult collect the park once login returns
					// result 6.
					Intent in = new Intent(LintingDetailActivity.this, LoginActivity.class);
					startActivityForResult(in, 5);
				}
				break;
		}
	}

	@Override
	protected View getHeaderView() {
		// The booking and navigation buttons report to this listener. Navigation has no case here,
		// so it relies on super.onClick.
		mDetailHeaderLayout = getLayoutInflater().inflate(R.layout.linting_detail_layout, null);
		mDetailHeaderLayout.findViewById(R.id.yuding_btn).setOnClickListener(this);
		mDetailHeaderLayout.findViewById(R.id.daohang_btn).setOnClickListener(this);
		// Runs after mDetailHeaderLayout is assigned, because initView looks up every header view
		// through it.
		initView();
		return mDetailHeaderLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1 from ChooseCarnumActivity carries the chosen plate in the "plateno"
		// extra.
		if (requestCode == 2) { //车牌返回
			if (resultCode == 1) {
				final String plateno = data.getStringExtra("plateno");
				final BookDialog mBookDlg = new BookDialog(LintingDetailActivity.this);
				// The booking request is sent only when the user confirms in the dialog. A failed
				// request shows msg and leaves the dialog open so the user can retry.
				mBookDlg.setOnBookListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						LoginInfo info = AppServer.getInstance().getLoginInfo();
						mLoadingDlg.show();
						// The plate, the park id and the "RN" argument are sent under the current
						// login's id.
						AppServer.getInstance().bookPark(info.getId(), plateno, mParkItem.getId(), "RN", new OnAppRequestFinished(){
							@Override
							public void onAppRequestFinished(int statusCode, String msg, Object result){
								if (statusCode == 1) {
									BookParkInfo bookPI = (BookParkInfo)result;
									String phone_park=bookPI.getParkPhone();
									// On success this opens navigation with the booking id, the
									// park phone and the park's coordinates, and flags it as a
									// booking.
									Intent i = new Intent(LintingDetailActivity.this, NavigateActivity.class);
									i.putExtra("phone_park", phone_park);
									i.putExtra("book_id", bookPI.getId());
									i.putExtra("end_lat", mParkItem.getLat());
									i.putExtra("end_lng", mParkItem.getLng());
									i.putExtra("book", true);
									startActivity(i);

									// The booked park is stored on the application object.
									ParkingApplication apn=(ParkingApplication) LintingDetailActivity.this.getApplication();
									apn.setBookPark(mParkItem);
									mBookDlg.dismiss();
								} else {
									Toast.makeText(LintingDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								mLoadingDlg.dismiss();
							}
						});
					}
				});
				mBookDlg.show(plateno,mParkItem.getName(), mParkItem.getAddress());
			}
		}else if (requestCode == 4) {
			// Result code 6 from login goes straight on to plate choice, which comes back here as
			// request code 2.
			if (resultCode == 6) {
				Intent inte = new Intent(LintingDetailActivity.this, ChooseCarnumActivity.class);
				startActivityForResult(inte, 2);
			}
		}else if (requestCode == 5) {
			// After login this collects the park without checking mIsFavorited. The success path
			// updates the same state as the collect branch in onClick.
			if (resultCode == 6) {
				final LoginInfo info = AppServer.getInstance().getLoginInfo();
				mLoadingDlg.setText("正在提交请求...");
				mLoadingDlg.show();
				AppServer.getInstance().collectPark(info.getId(), mParkItem.getId(),
						new OnAppRequestFinished() {
					public void onAppRequestFinished(int statusCode, String msg, Object result) {
						if (statusCode == 1) {
							mLoadingDlg.dismiss();
							fivestar.setImageResource(R.drawable.shoucang3);
							yishoucang.setText("已收藏");
							mIsFavorited = true;
							mParkItem.setFavoriteId(((CollectInfo) result).getId());
							Toast.makeText(LintingDetailActivity.this, R.string.collect_success,
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(LintingDetailActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
						}
						mLoadingDlg.dismiss();
					}
				});
			}
		}
	}
}
