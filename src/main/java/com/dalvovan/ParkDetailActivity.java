/*
 * Shows one parking lot's details above a comment list that loads more when pulled up, with a
 * bottom bar for commenting, sharing, correcting and navigating. onCreate reads the park id from
 * the intent, builds the list, then starts two independent server requests, one for comments and
 * one for the park detail, which may finish in either order. The detail callback stores mParkItem
 * and calls init(), which attaches the subclass header, the comment count line and the adapter;
 * the comment callback fills the adapter and reattaches it only once mParkItem exists. Actions
 * that need a login go through the login screen and resume in onActivityResult, and navigation
 * opens the in-app navigator or an external map app from a saved choice or a selection dialog.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.CommentItem;
import com.dalvovan.server.bean.DataList;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.SelectNavigationDialog;
import com.dalvovan.widget.ShareDialog;

import java.net.URISyntaxException;

/**
 * Subclasses supply only the header view shown above the comments; the activity itself is the
 * click listener for the back button and the bottom tabs and the refresh listener for the list.
 */
public abstract class ParkDetailActivity extends Activity implements OnClickListener, OnRefreshListener {
    protected CommentAdapter mCommentAdapter;

    protected PullToRefreshListView mPRList;

    protected View mBottomBar;

    /**
     * Read from the "park_id" extra in onCreate and sent unchanged with every detail and comment
     * request.
     */
    protected String mParkId;

    /**
     * Null until a detail request returns status 1; onClick, the navigation listeners and
     * onActivityResult all dereference it.
     */
    protected ParkItem mParkItem;

    public Button cancel_btn;

    protected TextView mCommentTv;

    private LoadingDialog mLoadingDlg;

    /**
     * Sent as the page argument of getCommentList; loadComment sets it to the size of the last
     * returned list, and onActivityResult lowers it after a new comment is posted.
     */
    protected int mCommentPage = 0;

    /**
     * Last comment list received; each successful load replaces it rather than appending to it.
     */
    protected DataList mDataList;

    protected DataList mreDataList;

    protected boolean mIsFavorited;

    protected Handler mHandler = new Handler();

    protected android.widget.ImageView fivestar;

    protected TextView yishoucang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the launching intent carries no "park_id" extra.
        mParkId = getIntent().getStringExtra("park_id");
        setContentView(R.layout.activity_parkdetail);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.park_detail);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        Button backBtn = (Button) findViewById(R.id.left_btn);
        backBtn.setBackgroundResource(R.drawable.btn_small_selector);
        backBtn.setText(R.string.back);
        backBtn.setOnClickListener(this);
        backBtn.setTextSize(18);
        mBottomBar = findViewById(R.id.bottom_bar);

        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        mPRList = (PullToRefreshListView) findViewById(R.id.pl_list);
        // Only pulling up from the bottom triggers onRefresh; the false, true arguments select
        // just the end loading layout, so the labels below apply to that bottom indicator.
        mPRList.setMode(Mode.PULL_FROM_END);
        ILoadingLayout loadingLayout = mPRList.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel(getString(R.string.pull_next_label));
        loadingLayout.setReleaseLabel(getString(R.string.release_next_label));
        loadingLayout.setRefreshingLabel(getString(R.string.loading_next_label));
        // The four tabs share onClick, which ignores them until the detail has loaded.
        findViewById(R.id.pinglun_tab).setOnClickListener(this);
        findViewById(R.id.fenxiang_tab).setOnClickListener(this);
        findViewById(R.id.shoucang_tab).setOnClickListener(this);
        findViewById(R.id.jiucuo_tab).setOnClickListener(this);

        // init comment area
        mCommentTv = new TextView(this);
        mCommentTv.setPadding(10, 10, 10, 10);
        mCommentTv.setTextSize(18);
        mCommentTv.setTextColor(Color.GRAY);
        // Placeholder count text; each successful comment load rewrites it, and init() adds this
        // view as the second list header.
        mCommentTv.setText("评论(共0条)");
        mCommentAdapter = new CommentAdapter(this);

        fivestar = (ImageView) findViewById(R.id.five_star_pic);
        yishoucang = (TextView) findViewById(R.id.collect_wd);

        // Shown only during the detail request; comment loads rely on the list's own refresh
        // indicator.
        mLoadingDlg = new LoadingDialog(this, R.string.loading);

        // Both requests run asynchronously and can complete in either order, which is why
        // loadComment checks mParkItem before attaching the adapter.
        loadComment();
        loadDetail();

    }

    /**
     * Called from the detail callback on success. Headers are added before setAdapter because
     * older ListView versions reject addHeaderView once an adapter is set; the resulting order is
     * subclass header, comment count, then comments. The refresh listener is registered only here,
     * so pulling up does nothing until the detail arrives.
     */
    private void init() {
        mPRList.getRefreshableView().addHeaderView(getHeaderView());
        mPRList.getRefreshableView().addHeaderView(mCommentTv);
        mPRList.getRefreshableView().setAdapter(mCommentAdapter);
        mPRList.setOnRefreshListener(this);
    }

    /**
     * Every branch except the back button reads mParkItem, which stays null until the detail
     * request succeeds; until then those taps do nothing.
     */
    public void onClick(View v) {
        // The back button is the only id let through while mParkItem is null.
        if (mParkItem == null && v.getId() != R.id.left_btn) {
            return;
        }
        switch (v.getId()) {
            case R.id.pinglun_tab:
                // Request code 1 returns to onActivityResult to reload comments; code 7 means the
                // user is sent to log in first and, on result 6, continues to the comment screen.
                if (AppServer.getInstance().isLogin()) {
                    Intent in = new Intent(this, CommentActivity.class);
                    in.putExtra("parkid", mParkItem.getId());
                    this.startActivityForResult(in, 1);
                } else {
                    Intent in = new Intent(this, LoginActivity.class);
                    this.startActivityForResult(in, 7);
                }
                break;
            case R.id.fenxiang_tab:
                FrontiaSocialShareContent shareInfo = new FrontiaSocialShareContent();
                shareInfo.setTitle("找车位");
                shareInfo.setContent(mParkItem.getName());
                new ShareDialog(this).show(shareInfo);
                break;

            case R.id.jiucuo_tab:
                // Code 8 resumes to the correction screen after a login that returns result 6;
                // when already logged in, that screen opens directly without waiting for a result.
                if (AppServer.getInstance().isLogin()) {
                    Intent in = new Intent(this, JiucuoActivity.class);
                    in.putExtra("park_id", mParkItem.getId());
                    in.putExtra("park_name", mParkItem.getName());
                    startActivity(in);
                } else {
                    Intent in = new Intent(this, LoginActivity.class);
                    this.startActivityForResult(in, 8);
                }
                break;
            case R.id.left_btn:
                finish();
                break;

            case R.id.daohang_btn:
                // The value saved under "always_choose_nav" picks the navigator directly; any
                // value other than the three known ones, including the "not_set" default, falls
                // through to the selection dialog.
                String alwaysChooseWhich = SharedPreferencesHelper.getInstance(this).getString("always_choose_nav",
                        "not_set");
                if (alwaysChooseWhich.equals("myself")) {
                    // The in-app navigator gets the park's coordinates unconverted, as Double
                    // extras, with the "sp" flag set.
                    Intent intent = new Intent(this, NavigateActivity.class);
                    intent.putExtra("sp", true);
                    Double end_lat = mParkItem.getLat();
                    Double end_lng = mParkItem.getLng();
                    intent.putExtra("end_lat", end_lat);
                    intent.putExtra("end_lng", end_lng);
                    startActivity(intent);
                } else if (alwaysChooseWhich.equals("gaode_nav")) {
                    try {
                        // The external app gets converted coordinates: bd2gcj takes {lng, lat},
                        // and its result is read back with index 0 as dlat and index 1 as dlon.
                        double[] locs = new double[] { mParkItem.getLng(), mParkItem.getLat() };
                        double[] locgoogle = bd2gcj(locs);
                        // Installation is checked by package name; when the app is missing a toast
                        // appears and nothing launches.
                        if (isInstalled("com.autonavi.minimap")) {
                            Intent intent1 = new Intent(
                                    "android.intent.action.VIEW",
                                    android.net.Uri.parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
                                            + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
                            // Pinning the package stops the view intent from resolving to some
                            // other app that handles the scheme.
                            intent1.setPackage("com.autonavi.minimap");
                            startActivity(intent1);
                        } else {
                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装高德地图软件，请先安装", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception is only logged, so a failure leaves the screen unchanged.
                        e.printStackTrace();
                    }
                } else if (alwaysChooseWhich.equals("baidu_nav")) {
                    try {
                        // Intent.getIntent parses an intent: URI and is built before the install
                        // check, so a parse failure is logged even when the app is absent.
                        Intent intent = Intent.getIntent("intent://map/direction?destination=" + mParkItem.getLat() + ","
                                + mParkItem.getLng()
                                + "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        if (isInstalled("com.baidu.BaiduMap")) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装百度地图软件，请先安装", Toast.LENGTH_SHORT).show();
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The dialog records the user's pick in the application object; its two
                    // buttons differ only in whether that pick is also saved as the preference.
                    SelectNavigationDialog dlg = new SelectNavigationDialog(this);
                    // Saves the preference only after a launch: case 1 always, cases 3 and 5 only
                    // when the external app is installed, so a missing app means the dialog
                    // appears again next time.
                    dlg.setAlwaysListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pick is read as 1, 3 or 5; any other value launches nothing.
                            switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                case 1:
                                    // 使用我的导航
                                    Intent intent = new Intent(ParkDetailActivity.this, NavigateActivity.class);
                                    intent.putExtra("sp", true);
                                    Double end_lat = mParkItem.getLat();
                                    Double end_lng = mParkItem.getLng();
                                    intent.putExtra("end_lat", end_lat);
                                    intent.putExtra("end_lng", end_lng);
                                    startActivity(intent);
                                    SharedPreferencesHelper.getInstance(ParkDetailActivity.this).setString("always_choose_nav", "myself");
                                    break;
                                case 3:
                                    //使用百度地图
                                    try {
                                        Intent intent2 = Intent.getIntent("intent://map/direction?destination=" + mParkItem.getLat() + ","
                                                + mParkItem.getLng()
                                                + "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                        if (isInstalled("com.baidu.BaiduMap")) {
                                            startActivity(intent2);
                                            SharedPreferencesHelper.getInstance(ParkDetailActivity.this).setString("always_choose_nav", "baidu_nav");
                                        } else {
                                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装百度地图软件，请先安装", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 5:
                                    //使用高德地图
                                    try {
                                        double[] locs = new double[] { mParkItem.getLng(), mParkItem.getLat() };
                                        double[] locgoogle = bd2gcj(locs);
                                        if (isInstalled("com.autonavi.minimap")) {
                                            Intent intent1 = new Intent(
                                                    "android.intent.action.VIEW",
                                                    android.net.Uri
                                                            .parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
                                                                    + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
                                            intent1.setPackage("com.autonavi.minimap");
                                            startActivity(intent1);
                                            SharedPreferencesHelper.getInstance(ParkDetailActivity.this).setString("always_choose_nav", "gaode_nav");
                                        } else {
                                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装高德地图软件，请先安装", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });

                    // Performs the same launches as the always listener but never writes the
                    // preference, so the dialog reappears on the next tap.
                    dlg.setJustOneListener(new OnClickListener() {
                        public void onClick(View v) {
                            switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                case 1:
                                    // 使用我的导航
                                    Intent intent = new Intent(ParkDetailActivity.this, NavigateActivity.class);
                                    intent.putExtra("sp", true);
                                    Double end_lat = mParkItem.getLat();
                                    Double end_lng = mParkItem.getLng();
                                    intent.putExtra("end_lat", end_lat);
                                    intent.putExtra("end_lng", end_lng);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    //使用百度地图
                                    try {
                                        Intent intent2 = Intent.getIntent("intent://map/direction?destination=" + mParkItem.getLat() + ","
                                                + mParkItem.getLng()
                                                + "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                        if (isInstalled("com.baidu.BaiduMap")) {
                                            startActivity(intent2);
                                        } else {
                                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装百度地图软件，请先安装", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 5:
                                    //使用高德地图
                                    try {
                                        double[] locs = new double[] { mParkItem.getLng(), mParkItem.getLat() };
                                        double[] locgoogle = bd2gcj(locs);
                                        if (isInstalled("com.autonavi.minimap")) {
                                            Intent intent1 = new Intent(
                                                    "android.intent.action.VIEW",
                                                    android.net.Uri
                                                            .parse("androidamap://route?sourceApplication=softname&sname=当前位置&dlat="
                                                                    + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
                                            intent1.setPackage("com.autonavi.minimap");
                                            startActivity(intent1);
                                        } else {
                                            Toast.makeText(ParkDetailActivity.this, "抱歉，您手机里面并未安装高德地图软件，请先安装", Toast.LENGTH_SHORT).show();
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
                break;
            default:
                break;
        }
    }

    // an app counts as installed when the package manager knows it
    private boolean isInstalled(String packageName) {
        try {
            // Flags of 0 request no extra package details; only whether the lookup throws matters.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // converts {lng, lat} in place; the result holds {lat, lng}
    public final double[] bd2gcj(double[] locs) {
        // Worked example: {0.0065, 1.006} gives x = 0 and y = 1, so z is about 0.9999827 and theta
        // about pi/2 minus 0.000003, producing roughly {0.9999827, 0.000003}; the second input's
        // value now sits at index 0.
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = locs[0] - 0.0065, y = locs[1] - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        // x and y already hold the inputs, so overwriting locs loses nothing, but callers must not
        // read the array as {lng, lat} afterwards.
        locs[1] = z * Math.cos(theta);
        locs[0] = z * Math.sin(theta);
        return locs;
    }

    /**
     * Called once per successful detail load, from init(); the view sits above the comment count
     * line and can read mParkItem, which is set just before.
     */
    protected abstract View getHeaderView();

    /**
     * Each pull-up refetches with the current mCommentPage, and the result replaces the shown
     * comments rather than adding to them.
     */
    public void onRefresh(PullToRefreshBase refreshView) {
        loadComment();
    }

    /**
     * Logged-in users get the detail fetched with their account id, and others get it through
     * getParkDetailN. The loading dialog is dismissed on both outcomes. init() runs only on
     * success, so a failed load leaves the list without headers, comments or a refresh listener.
     */
    private void loadDetail() {
        if (AppServer.getInstance().isLogin()) {
            mLoadingDlg.show();
            AppServer.getInstance().getParkDetail(mParkId, AppServer.getInstance().getLoginInfo().getId(),
                new OnAppRequestFinished() {

                    @Override
                    public void onAppRequestFinished(int status, String msg, Object result) {
                        if (status == 1) {
                            mParkItem = (ParkItem) result;
                            // loadDetail is called only from onCreate, so on success the headers
                            // and adapter are attached once.
                            init();
                        } else {
                            Toast.makeText(ParkDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        mLoadingDlg.dismiss();
                    }
                });
        } else {
            mLoadingDlg.show();
            AppServer.getInstance().getParkDetailN(mParkId, new OnAppRequestFinished() {

                @Override
                public void onAppRequestFinished(int status, String msg, Object result) {
                    if (status == 1) {
                        mParkItem = (ParkItem) result;
                        init();
                    } else {
                        Toast.makeText(ParkDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    mLoadingDlg.dismiss();
                }
            });
        }
    }

    private void loadComment() {
        AppServer.getInstance().getCommentList(mParkId, mCommentPage, new OnAppRequestFinished() {

            @SuppressWarnings("unchecked")
            @Override
            public void onAppRequestFinished(int status, String msg, Object result) {
                if (status == 1) {
                    mDataList = (DataList) result;
                    // The returned count becomes the next request's page value; for example, 25
                    // comments make the next pull send 25.
                    mCommentPage = mDataList.list.size();
                    // The header shows how many comments this response held, not a separate server
                    // total.
                    mCommentTv.setText("评论(共" + mDataList.list.size() + "条)");
                    mCommentAdapter.setData(mDataList.list);
                    // Before the detail arrives the adapter waits for init(), which adds the
                    // headers first.
                    if (mParkItem != null) {
                        // Reattaching the adapter after init() rebinds the list to the newly set
                        // data.
                        mPRList.getRefreshableView().setAdapter(mCommentAdapter);
                    }
                } else {
                    Toast.makeText(ParkDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                // Called on both outcomes so the bottom loading indicator always stops.
                mPRList.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the comment screen means a comment was posted: the page value drops
        // by 9, floored at 0, and comments reload. For example 25 becomes 16, while 5 becomes 0.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (mCommentPage <= 9) {
                    mCommentPage = 0;
                } else {
                    mCommentPage = mCommentPage - 9;
                }
                loadComment();
            }
        } else if (requestCode == 7) {
            // Result 6 from the login screen continues to the action first tapped; mParkItem is
            // non-null here because onClick only starts the login after its null check.
            if (resultCode == 6) {
                Intent inte = new Intent(this, CommentActivity.class);
                inte.putExtra("parkid", mParkItem.getId());
                this.startActivityForResult(inte, 1);
            }
        } else if (requestCode == 8) {
            if (resultCode == 6) {
                Intent inte = new Intent(this, JiucuoActivity.class);
                inte.putExtra("park_id", mParkItem.getId());
                inte.putExtra("park_name", mParkItem.getName());
                startActivity(inte);
            }
        }
    }

    /**
     * Renders each CommentItem as one row with nickname, date part, text and rating, recycling row
     * views through ViewHolder tags.
     */
    class CommentAdapter extends CustomBaseAdapter {

        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, Object data, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the root layout parameters from the XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.comment_item, null);
                holder = new ViewHolder();
                holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                // Indicator mode makes the bar display-only, so touches cannot change a shown
                // rating.
                holder.mRatingBar.setIsIndicator(true);
                holder.mDateTv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.mTextTv = (TextView) convertView.findViewById(R.id.text_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommentItem item = (CommentItem) data;
            holder.mNameTv.setText(item.getNickname());
            // Only the text before the first space is shown, so "a b" displays as "a"; a value
            // with no space is shown whole.
            int idx = item.getDateTime().indexOf(" ");
            String date = item.getDateTime();
            if (idx >= 0) {
                date = date.substring(0, idx);
            }
            holder.mDateTv.setText(date);
            holder.mTextTv.setText(item.getCommDesc());
            holder.mRatingBar.setRating(item.getMarking());
            return convertView;
        }

        /**
         * Holds the four child views looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            public TextView mNameTv;
            public RatingBar mRatingBar;
            public TextView mDateTv;
            public TextView mTextTv;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

}
