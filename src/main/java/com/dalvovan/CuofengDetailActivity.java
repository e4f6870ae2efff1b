/*
 * Shows the detail header for an off-peak parking product and lets the user favourite or
 * unfavourite it. The header is inflated and filled from the inherited park item: name, address,
 * opening hours, free spaces and price. It also picks the current product, taken from the intent's
 * product id or else the first in the park's list. Taps on the favourite tab either toggle the
 * favourite through AppServer or open the login screen. A successful login then comes back through
 * onActivityResult and collects the product. The shared state mProduct and mIsFavorited drive the
 * favourite actions, and each server reply updates both along with the star icon and its label.
 */
package com.dalvovan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.CollectInfo;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.widget.LoadingDialog;

/**
 * Adds the product header and favourite handling to ParkDetailActivity; mParkItem, fivestar,
 * yishoucang and mIsFavorited are inherited fields.
 */
public class CuofengDetailActivity extends ParkDetailActivity {

    private View mHeaderDetailLayout;

    private LinearLayout mListLayout;

    private String mInitialProductId;

    /**
     * Product the favourite actions apply to; null when the park has no products, which the click
     * and result handlers check before any request.
     */
    private ParkItem.ProductListItem mProduct;

    private TextView mPriceTv;

    private TextView mZhuNameTv;

    private TextView mZhuAddrTv;

    private TextView mZhuTimeTv;

    private TextView mZhuFreeParkTv;

    /**
     * Progress dialog shown while a favourite request is in flight and dismissed in each reply
     * callback.
     */
    private LoadingDialog mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Optional product id, read before super.onCreate builds the header; when it is absent or
        // unknown, buildView falls back to the first product in the park's list.
        mInitialProductId = getIntent().getStringExtra("product_id");
        super.onCreate(savedInstanceState);

        mLoadingDlg = new LoadingDialog(this, R.string.booking);

        // The star icon and its label are looked up in the activity's own content view, not in the
        // inflated header.
        fivestar = (ImageView) findViewById(R.id.five_star_pic);
        yishoucang = (TextView) findViewById(R.id.collect_wd);

    }

    /**
     * Inflates the header with no parent, wires the book button to this activity's onClick and
     * binds the text views. It then fills them through buildView, so the bindings must come before
     * that call.
     */
    @Override
    protected View getHeaderView() {
        mHeaderDetailLayout = getLayoutInflater().inflate(
                R.layout.cuofeng_detail_layout, null);
        mHeaderDetailLayout.findViewById(R.id.btn_book)
                .setOnClickListener(this);

        mPriceTv = (TextView) mHeaderDetailLayout.findViewById(R.id.price);


        mZhuNameTv = (TextView) mHeaderDetailLayout.findViewById(R.id.name_tv);
        mZhuAddrTv = (TextView) mHeaderDetailLayout.findViewById(R.id.addr_tv);
        mZhuTimeTv = (TextView) mHeaderDetailLayout.findViewById(R.id.park_time);
        mZhuFreeParkTv = (TextView) mHeaderDetailLayout
                .findViewById(R.id.left_park);

        mListLayout = (LinearLayout) mHeaderDetailLayout
                .findViewById(R.id.list_layout);

        buildView();
        return mHeaderDetailLayout;
    }

    /**
     * Sets the star image, the label and mIsFavorited from one product. A logged-out user, or a
     * null or empty favorite id, both count as not favourited.
     */
    private void initFavorite(ParkItem.ProductListItem product) {
        if (AppServer.getInstance().isLogin()) {
            if (product.getFavoriteId() != null
                    && product.getFavoriteId().length() != 0) {
                fivestar.setImageResource(R.drawable.shoucang3);
                yishoucang.setText("已收藏");
                mIsFavorited = true;
            } else {
                fivestar.setImageResource(R.drawable.shoucang1);
                yishoucang.setText("未收藏");
                mIsFavorited = false;
            }
        } else {
            fivestar.setImageResource(R.drawable.shoucang1);
            yishoucang.setText("未收藏");
            mIsFavorited = false;
        }
    }


    /**
     * Writes the park fields into the header views, chooses mProduct and sets the initial
     * favourite state; it relies on the header views being bound first.
     */
    private void buildView() {

        mZhuNameTv.setText(mParkItem.getName());
        mZhuAddrTv.setText(mParkItem.getAddress());
        // For example, an open-from of "08:00" and open-to of "22:00" show as "08:00 - 22:00".
        String zhuTime = mParkItem.getOpenfrom() + " - " + mParkItem.getOpento();
        mZhuTimeTv.setText(zhuTime);
        String freePark = "剩余车位: <font color=\"#008000\">" + mParkItem.getParkPublicFree() + "</font> 个";
        // Html.fromHtml renders the free-space count in green inside the label text.
        mZhuFreeParkTv.setText(Html.fromHtml(freePark));
        String price;
        // A charge unit of "1" shows a bare price. Any other unit is read as a number of months,
        // so unit "3" with unit price "300" shows "￥300元/3月".
        if (mParkItem.getChargeUnit().equals("1")) {
            price = "<font color=\"#fe6600\">￥" + mParkItem.getChargeUnitprice() + "</font>元";
        } else {
            price = "<font color=\"#fe6600\">￥" + mParkItem.getChargeUnitprice() + "</font>元/" + mParkItem.getChargeUnit() + "月";
        }
        mPriceTv.setText(Html.fromHtml(price));
        // The product whose id came with the intent, else the first product; none when the park
        // has no products.
        mProduct = mParkItem.getProductList().size() == 0 ? null : mParkItem.getProductList().get(0);
        // Later matches overwrite earlier ones, and when no id matches the first product stays
        // selected.
        for (ParkItem.ProductListItem p : mParkItem.getProductList())
            if (p.getId().equals(mInitialProductId)) mProduct = p;
        // The same favourite rule as initFavorite: logged in with a non-empty favorite id means
        // favourited; with no product it is not favourited.
        if (AppServer.getInstance().isLogin() && mProduct != null) {
            if (mProduct.getFavoriteId() != null
                    && mProduct.getFavoriteId().length() != 0) {
                fivestar.setImageResource(R.drawable.shoucang3);
                yishoucang.setText("已收藏");
                mIsFavorited = true;
            } else {
                fivestar.setImageResource(R.drawable.shoucang1);
                yishoucang.setText("未收藏");
                mIsFavorited = false;
            }
        } else {
            fivestar.setImageResource(R.drawable.shoucang1);
            yishoucang.setText("未收藏");
            mIsFavorited = false;
        }


        if (mParkItem.getProductList() == null || mParkItem.getProductList().size() == 0) {
            return;
        }
        for (int i = 1; i < mParkItem.getProductList().size() - 1; i++) {
        }

    }

    /**
     * super.onClick runs first so the base activity still handles its own views; this method adds
     * the favourite tab and the book button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.shoucang_tab) {
            if (AppServer.getInstance().isLogin()) {
                LoginInfo info = AppServer.getInstance().getLoginInfo();
                // With no product there is nothing to collect, so the user gets a toast and no
                // request is sent.
                if (mProduct == null) {
                    Toast.makeText(this, "当前停车场没有产品", Toast.LENGTH_SHORT).show();
                    return;
                }
                mLoadingDlg.setText("正在提交请求...");
                mLoadingDlg.show();
                // The current state picks the request: uncollect by the stored favourite id, or
                // collect by user id and product id.
                if (mIsFavorited) {
                    AppServer.getInstance().uncollectPark(
                            mProduct.getFavoriteId(),
                            new OnAppRequestFinished() {

                                @Override
                                public void onAppRequestFinished(int statusCode,
                                                                 String msg, Object object) {
                                    // Status 1 is success. Clearing the favourite id keeps the
                                    // product in step with the unfavourited state, so a later tap
                                    // collects again.
                                    if (statusCode == 1) {
                                        mLoadingDlg.dismiss();
                                        fivestar.setImageResource(R.drawable.shoucang1);
                                        yishoucang.setText("未收藏");
                                        mIsFavorited = false;
                                        mProduct.setFavoriteId(null);
                                        Toast.makeText(
                                                CuofengDetailActivity.this,
                                                R.string.uncollect_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On failure the server message is shown and the favourite
                                        // state is left unchanged.
                                        Toast.makeText(
                                                CuofengDetailActivity.this, msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mLoadingDlg.dismiss();
                                }

                            });
                } else {
                    AppServer.getInstance().collectProduct(info.getId(),
                            mProduct.getId(), new OnAppRequestFinished() {

                                @Override
                                public void onAppRequestFinished(int statusCode,
                                                                 String msg, Object object) {
                                    if (statusCode == 1) {
                                        mLoadingDlg.dismiss();
                                        fivestar.setImageResource(R.drawable.shoucang3);
                                        yishoucang.setText("已收藏");
                                        mIsFavorited = true;
                                        // Stores the new favourite id from the CollectInfo reply;
                                        // a later uncollect sends this id.
                                        mProduct.setFavoriteId(((CollectInfo) object).getId());

                                        Toast.makeText(
                                                CuofengDetailActivity.this,
                                                R.string.collect_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                CuofengDetailActivity.this, msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mLoadingDlg.dismiss();
                                }

                            });
                }
            } else {
                // Request code 9 is the one onActivityResult watches for to finish the pending
                // favourite after login.
                startActivityForResult(new Intent(this, LoginActivity.class), 9);
            }
        } else if (v.getId() == R.id.btn_book) {
            // Booking is not available yet; the button only shows a notice.
            Toast.makeText(this, "该功能正在建设中", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9 with result code 6 collects the current product; other requests go to the base.
        if (requestCode == 9 && resultCode == 6) {
            // After login this always collects rather than toggling, since the user asked to
            // favourite before logging in.
            LoginInfo info = AppServer.getInstance().getLoginInfo();
            if (mProduct == null) {
                Toast.makeText(this, "当前停车场没有产品", Toast.LENGTH_SHORT).show();
                return;
            }
            mLoadingDlg.setText("正在提交请求...");
            mLoadingDlg.show();
            AppServer.getInstance().collectProduct(info.getId(),
                    mProduct.getId(), new OnAppRequestFinished() {

                        @Override
                        public void onAppRequestFinished(int statusCode,
                                                         String msg, Object object) {
                            // Same success handling as the collect branch in onClick: star, label,
                            // flag and stored favourite id change together.
                            if (statusCode == 1) {
                                mLoadingDlg.dismiss();
                                fivestar.setImageResource(R.drawable.shoucang3);
                                yishoucang.setText("已收藏");
                                mIsFavorited = true;
                                mProduct.setFavoriteId(((CollectInfo) object).getId());
                                Toast.makeText(CuofengDetailActivity.this,
                                        R.string.collect_success,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CuofengDetailActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            mLoadingDlg.dismiss();
                        }

                    });
        }
    }

}
