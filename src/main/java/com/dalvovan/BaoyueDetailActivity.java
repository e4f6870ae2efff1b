/*
 * Shows the detail header for a parking lot's products and lets the user favourite the product in
 * view. getHeaderView inflates the header and calls initView, which puts one product in the top
 * area through showProduct and lists the rest as tappable rows; tapping a row swaps it with the
 * shown product. mProduct holds the product currently in the header, and both the favourite tab
 * and the post-login result act on it, with initFavorite resetting the star whenever the shown
 * product changes. A login started from the favourite tab comes back through onActivityResult,
 * which then submits the favourite.
 */
package com.dalvovan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.CollectInfo;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.ImageUtils;
import com.dalvovan.widget.LoadingDialog;

public class BaoyueDetailActivity extends ParkDetailActivity
        implements View.OnClickListener {

	private View mDetailHeaderLayout;
	private TextView mTvParkFree;
	private TextView mTvPrice;
	private TextView mTvTime;

	private TextView mParkTime;
	/**
	 * Product shown in the header; it stays null when the lot has no products, which both
	 * favourite paths check before submitting.
	 */
	private ParkItem.ProductListItem mProduct;

	/**
	 * Id from the "product_id" extra; when it is null or matches nothing, the first product goes
	 * to the header.
	 */
	private String mInitialProductId;
	private LoadingDialog mLoadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView, reached from getHeaderView, reads this id to pick the header product; it is
		// set before super.onCreate runs.
		mInitialProductId = getIntent().getStringExtra("product_id");
		super.onCreate(savedInstanceState);
		mLoadingDlg = new LoadingDialog(this, R.string.booking);

		// fivestar, yishoucang and mIsFavorited are not declared here; initFavorite and the
		// favourite callbacks set the star image, its label and the flag together.
		fivestar=(ImageView)findViewById(R.id.five_star_pic);
		yishoucang=(TextView)findViewById(R.id.collect_wd);

	}
	
	/**
	 * Fills the header for one product and calls initFavorite with that product's own favourite
	 * id, so the star follows the product as rows are swapped. The price reads unit price per
	 * month count, e.g. unit price 300 and month count 3 give ￥300元/3月.
	 */
	private void showProduct(ParkItem.ProductListItem product) {
		initFavorite(product);
		mTvParkFree.setText(Html.fromHtml(
				"车位余量 :<font color=\"#008000\"><big><big>"
				+ product.getRemainAmount() + "</big></big></font> 个"));
		mTvPrice.setText(Html.fromHtml("<font color=\"#ff6600\"><big><big>￥"
				+ product.getUnitPrice() + "</big></big></font>元/" 
			    + product.getMonthNum() + "月"));
		if (product.getStartTime() != null && product.getEndTime() != null) {
			mTvTime.setText(product.getStartTime() + " - " + product.getEndTime());
		} else {
			// Cleared when either time is missing so the times of a previously shown product do
			// not linger after a swap.
			mTvTime.setText("");
		}
		// Hours come from the text before the first colon of each time, e.g. "8:00" to "18:30"
		// gives 18 - 8 = 10 hours and "22:00" to "6:00", over midnight, 6 + 24 - 22 = 8; minutes
		// are ignored.
		if(product.getStartTime()!=null&&product.getEndTime()!=null){
			int s,e,n;
			s=Integer.valueOf(product.getStartTime().substring(0, product.getStartTime().indexOf(":")));
			e=Integer.valueOf(product.getEndTime().substring(0, product.getEndTime().indexOf(":")));
			n=e<s?e-s+24:e-s;
			mParkTime.setText("(可停车时长约"+n+"小时)");
		}
		

	}

	/**
	 * Binds the lot name, address, picture and tag icons, then the product views; every lookup
	 * goes through mDetailHeaderLayout, so it must already be inflated.
	 */
	private void initView() {
		TextView nameTv = (TextView)mDetailHeaderLayout.findViewById(R.id.name_tv);
		nameTv.setText(mParkItem.getName());
		TextView addrTv = (TextView)mDetailHeaderLayout.findViewById(R.id.addr_tv);
		addrTv.setText(mParkItem.getAddress());

		ImageView headerIv = (ImageView)mDetailHeaderLayout.findViewById(R.id.header_image);
		if (mParkItem.getPicUrl() != null) {
			ImageUtils.getInstance(this).loadImage(mParkItem.getPicUrl(), headerIv);
		}
		ImageView yue=(ImageView)mDetailHeaderLayout.findViewById(R.id.tag_iv1);
		ImageView etc=(ImageView)mDetailHeaderLayout.findViewById(R.id.tag_iv2);
		ImageView hui=(ImageView)mDetailHeaderLayout.findViewById(R.id.tag_iv3);
		// Each tag icon is only made visible for a "Y" flag; otherwise it keeps the visibility set
		// in the layout.
		if(mParkItem.getIsetc().equals("Y"))etc.setVisibility(View.VISIBLE);
		if(mParkItem.getIsmonthlyproduct().equals("Y"))yue.setVisibility(View.VISIBLE);
		if(mParkItem.getIspromotion().equals("Y"))hui.setVisibility(View.VISIBLE);

		mTvParkFree = (TextView)mDetailHeaderLayout.findViewById(R.id.left_park);
		mTvPrice = (TextView)mDetailHeaderLayout.findViewById(R.id.price);
		mTvTime = (TextView)mDetailHeaderLayout.findViewById(R.id.time_tv);
		mParkTime = (TextView)mDetailHeaderLayout.findViewById(R.id.time_info_tv);

		// The product with the initial id, or else the first, goes to the header; the others are
		// rows, so it is not listed twice.
		if (mParkItem.getProductList() != null && mParkItem.getProductList().size() > 0) {
			// The loop does not stop at a match, so if several products share the initial id the
			// last one wins.
			int first = 0;
			for (int i = 0; i < mParkItem.getProductList().size(); i++)
				if (mParkItem.getProductList().get(i).getId().equals(mInitialProductId)) first = i;
			mProduct = mParkItem.getProductList().get(first);
			showProduct(mProduct);

			LinearLayout listLayout = (LinearLayout)mDetailHeaderLayout.findViewById(R.id.list_layout);
			for (int i = 0; i < mParkItem.getProductList().size(); i++) {
				if (i == first) continue;
				final ParkItem.ProductListItem productItem = mParkItem.getProductList().get(i);
				View productItemView = getLayoutInflater()
						.inflate(R.layout.baoyue_product_item, null);

				final TextView time = (TextView)productItemView.findViewById(R.id.time);
				final TextView parkNum = (TextView)productItemView.findViewById(R.id.park_num);
				final TextView price = (TextView)productItemView.findViewById(R.id.price);

				if (productItem.getStartTime() != null && productItem.getEndTime() != null) {
					time.setText(productItem.getStartTime() + " - " + productItem.getEndTime());
				} else {
					time.setText("");
				}
				
				parkNum.setText(String.valueOf(productItem.getRemainAmount()));
				price.setText(Html.fromHtml("<font color=\"#ff6600\">￥"
                           + productItem.getUnitPrice() + "</font>元/月"));

				// Copied to a final local so the listener knows which list slot this row stands
				// for.
				final int index = i;

				// Swap the tapped list entry with the currently shown product
				productItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is rewritten from mProduct before mProduct changes below; the
						// other order would show the tapped product in both places.
						if (mProduct.getStartTime() != null && mProduct.getEndTime() != null) {
							time.setText(mProduct.getStartTime() + " - " + mProduct.getEndTime());
						} else {
							time.setText("");
						}
						 parkNum.setText(String.valueOf(mProduct.getRemainAmount()));
						 price.setText(Html.fromHtml("<font color=\"#ff6600\">￥"
			                               + mProduct.getUnitPrice() + "</font>元/月"));
						// Example: the header shows A and this row, slot 2, shows B; a tap writes
						// A into the row, shows B in the header, stores A in slot 2 and makes B
						// mProduct, so a second tap swaps them back.
						ParkItem.ProductListItem product = mParkItem.getProductList().get(index);
						showProduct(product);
						mParkItem.getProductList().set(index, mProduct);
						mProduct = product;
					}
				});

				listLayout.addView(productItemView);
			}
		} else {
			// With no products the header shows zero spaces and a zero price, and mProduct stays
			// null.
			mTvParkFree.setText(Html.fromHtml("车位余量 :<font color=\"#008000\">0</font> 个"));
			mTvPrice.setText(Html.fromHtml("<font color=\"#ff6600\"><big><big>￥0</big></big></font>元/月"));
			mTvTime.setText("");
			mParkTime.setText("");
		}
		
	}
    /**
     * Logged out always reads as not favourited; logged in, a null or empty favourite id means not
     * favourited. mIsFavorited then decides whether the favourite tab collects or uncollects.
     */
    private void initFavorite(ParkItem.ProductListItem product) {
		if (AppServer.getInstance().isLogin()) {
			if(product.getFavoriteId() == null || product.getFavoriteId().length() == 0){
				fivestar.setImageResource(R.drawable.shoucang1);
				yishoucang.setText("未收藏");
				mIsFavorited = false;
			}else{
				fivestar.setImageResource(R.drawable.shoucang3);
				yishoucang.setText("已收藏");
				mIsFavorited = true;
			}
		}else{
			fivestar.setImageResource(R.drawable.shoucang1);
			yishoucang.setText("未收藏");
			mIsFavorited = false;
		}
	}

	@Override
	protected View getHeaderView() {
		mDetailHeaderLayout = getLayoutInflater()
				.inflate(R.layout.baoyue_detail_layout, null);
		// The buy button's clicks come to this activity's onClick.
		mDetailHeaderLayout.findViewById(R.id.btn_buy).setOnClickListener(this);
		initView();
		return mDetailHeaderLayout;
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; this method adds the favourite tab and the buy
		// button.
		super.onClick(view);
		if (view.getId() == R.id.shoucang_tab) {
			if (AppServer.getInstance().isLogin()) {
				LoginInfo info = AppServer.getInstance().getLoginInfo();
				if(mProduct == null){
					Toast.makeText(this, "当前停车场没有产品", Toast.LENGTH_SHORT).show();
					return;
				}
				mLoadingDlg.setText("正在提交请求...");
				mLoadingDlg.show();
				// mIsFavorited picks the call: uncollect by the product's favourite id, or collect
				// by user id and product id.
				if (mIsFavorited) {
					AppServer.getInstance().uncollectPark(mProduct.getFavoriteId() , new OnAppRequestFinished() {
						@Override
						public void onAppRequestFinished(int status, String msg, Object data) {
							if (status == 1) {
								mLoadingDlg.dismiss();
								fivestar.setImageResource(R.drawable.shoucang1);
								yishoucang.setText("未收藏");
								mIsFavorited = false;
								// Clearing the id keeps initFavorite in step if the user swaps
								// away from this product and back.
								mProduct.setFavoriteId(null);
								Toast.makeText(BaoyueDetailActivity.this,
										R.string.uncollect_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BaoyueDetailActivity.this,
										msg,
										Toast.LENGTH_SHORT).show();
							}
							mLoadingDlg.dismiss();
						}
					});
				} else {
					AppServer.getInstance().collectProduct(info.getId(), mProduct.getId(),
							new OnAppRequestFinished() {
						@Override
						public void onAppRequestFinished(int status, String msg, Object data) {
							if (status == 1) {
								mLoadingDlg.dismiss();
								fivestar.setImageResource(R.drawable.shoucang3);
								yishoucang.setText("已收藏");
								mIsFavorited = true;
								// The CollectInfo id returned is kept on the product so a later
								// uncollect can name it.
								mProduct.setFavoriteId(((CollectInfo) data).getId());
								Toast.makeText(BaoyueDetailActivity.this,
										R.string.collect_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BaoyueDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
							mLoadingDlg.dismiss();
						}
					});
				}
			} else {
				// Request code 10 is matched in onActivityResult, which collects once the login
				// screen returns result 6.
				startActivityForResult(
						new Intent(this,LoginActivity.class), 10);
			}
		} else if(view.getId() == R.id.btn_buy) {
			Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login that returns 6, the product is collected directly without checking
		// mIsFavorited.
		if(requestCode == 10 && resultCode == 6){
			final LoginInfo info = AppServer.getInstance().getLoginInfo();
			if(mProduct == null){
				Toast.makeText(this, "当前停车场没有产品", Toast.LENGTH_SHORT).show();
				return;
			}
			mLoadingDlg.setText("正在提交请求...");
			mLoadingDlg.show();
			AppServer.getInstance().collectProduct(info.getId(), mProduct.getId(),
					new OnAppRequestFinished() {
				@Override
				public void onAppRequestFinished(int status, String msg, Object data) {
					if (status == 1) {
						mLoadingDlg.dismiss();
						fivestar.setImageResource(R.drawable.shoucang3);
						yishoucang.setText("已收藏");
						mIsFavorited = true;
						mProduct.setFavoriteId(((CollectInfo) data).getId());
						Toast.makeText(BaoyueDetailActivity.this,
								R.string.collect_success,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BaoyueDetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					mLoadingDlg.dismiss();
				}
			});
		}
	}

}
