/*
 * Shows parking search results around a point as map markers and a pull-to-refresh list;
 * subclasses supply the data through loadData and the marker popup through getPopupOverlay.
 * onCreate reads the search point from the launch intent, adds an own-position sign overlay and a
 * park overlay, centres the map and asks for data, and each finished map move asks again for the
 * new map centre. buildOverlay turns a result list into gray, red and green markers and keeps
 * mParkPopList in the same index order as the park overlay, so onOverLayTap can look a tapped
 * marker index up in that list. Clicks switch between list and map, open the filter popup, pick
 * one of four amounts into mCashTip, or go to car-number choice or login.
 */
package com.dalvovan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.adapter.LintingAdapter;
import com.dalvovan.popupOverlay.BasePopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.widget.LintingFilterPopupWindow;
import com.dalvovan.widget.QiangFloatWindow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索结果界面
 */
public abstract class SearchResultActivity extends BaseMapActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

    protected MapView mMapView;
    protected MapController mMapController;
    protected PullToRefreshListView mListView;
    private LocationData mSelfLocData;
    private TextView lingyuan;
    private TextView wuyuan;
    private TextView shiyuan;
    private TextView ershiyuan;
    private View mView0yuan;
    private View mView5yuan;
    private View mView10yuan;
    private View mView20yuan;
    private LintingAdapter mAdapter;
    MyOverlay mMyOverlay;
    private Button mViewSwitchBtn;
    private Button mMyposBtn;
    private Button mFilterBtn;
    /**
     * 1 while the list is shown over the map, 2 while only the map is; btn_switch flips between
     * the two.
     */
    private int mViewType = 1;
    private BasePopOverlay mPopupOverlay;
    private View mTitleLayout;
    /**
     * Popup opened on the nearest park by buildOverlay, held apart from mPopupOverlay, which only
     * marker taps set.
     */
    private BasePopOverlay mshowpop;

    protected String mAddr;
    protected double mLat;
    protected double mLng;
    protected double mMyLat;
    protected double mMyLng;
    protected String mMyAddr;
    private View mHelpLayout;
    /**
     * True while mHelpLayout is shown or sliding in; it flips as each slide animation starts, not
     * when it ends.
     */
    private boolean mShowQiang = false;
    protected LintingFilterPopupWindow mLintingFilterPop;
    /**
     * Amount picked in the price row: 0, 5, 10 or 20, starting at 0 to match the 0 label
     * highlighted in onCreate.
     */
    protected int mCashTip = 0;
    // 上次弹出气泡对应的 mParkPopList 下标
    private int mPopIndex = -1;
    protected List<ParkItem> mParkList;
    /**
     * Items in the same index order as mMyOverlay's markers; buildOverlay replaces it and
     * onOverLayTap appends to it, so a tap index picks its item.
     */
    protected List<ParkItem> mParkPopList;
    protected Comparator<ParkItem> mCurComparator;
    /**
     * Every pair ties, so a stable sort such as Collections.sort keeps the list in the order it
     * arrived.
     */
    Comparator<ParkItem> mSortByDefault = new Comparator<ParkItem>() {

        public int compare(ParkItem lhs, ParkItem rhs) {
            return 0;
        }
    };
    /**
     * Orders by price per charge unit, cheapest first. Ratios are scaled by 1000 and cut to int,
     * so 2.5/0.5 = 5.0 against 4/1 = 4.0 gives 1000, and gaps under 0.001 count as equal. An item
     * without unit or price sorts after one that has both, and two such items tie.
     */
    Comparator<ParkItem> mSortByShi = new Comparator<ParkItem>() {
        @Override
        public int compare(ParkItem itemA, ParkItem itemB) {
            int chazhi = 0;
            float a = 0;
            float b = 0;
            if (itemA.getChargeUnit() != null && itemA.getChargeUnitprice() != null) {
                // Float.valueOf throws NumberFormatException on text that isn't a number, so both
                // fields must hold numbers whenever they are set.
                a = (Float.valueOf(itemA.getChargeUnitprice()) / Float.valueOf(itemA.getChargeUnit()));
                if (itemB.getChargeUnit() != null && itemB.getChargeUnitprice() != null) {
                    b = (Float.valueOf(itemB.getChargeUnitprice()) / Float.valueOf(itemB.getChargeUnit()));
                    chazhi = (int) (a * 1000 - b * 1000);
                } else {
                    chazhi = -1;
                }
            } else {
                chazhi = itemB.getChargeUnit() != null && itemB.getChargeUnitprice() != null ? 1 : 0;
            }


            return chazhi;
        }
    };
    /**
     * Orders by daily charge, lowest first, parsed as whole numbers; a missing value counts as 0,
     * so it sorts before any positive charge, and text such as "12.5" makes Integer.valueOf throw.
     */
    Comparator<ParkItem> mSortByCi = new Comparator<ParkItem>() {
        public int compare(ParkItem lhs, ParkItem rhs) {
            int a = 0;
            int b = 0;
            if (lhs.getChargeDaily() != null) {
                a = Integer.valueOf(lhs.getChargeDaily());
            }
            if (rhs.getChargeDaily() != null) {
                b = Integer.valueOf(rhs.getChargeDaily());
            }

            return a - b;
        }
    };
    /**
     * Orders by free public spaces, most first: b - a is positive when rhs has more, so an item
     * with 3 free goes after one with 12 free. A missing count is taken as 0.
     */
    Comparator<ParkItem> mSortByChewei = new Comparator<ParkItem>() {
        public int compare(ParkItem lhs, ParkItem rhs) {
            int a = 0;
            int b = 0;
            if (lhs.getParkPublicFree() != null) {
                a = Integer.valueOf(lhs.getParkPublicFree());
            }
            if (rhs.getParkPublicFree() != null) {
                b = Integer.valueOf(rhs.getParkPublicFree());
            }
            return b - a;
        }
    };
    /**
     * Orders by distance, nearest first. Distances are scaled by 100 and the difference cut to
     * int, so 1.234 against 1.23 gives (int) 0.4 = 0 and the two tie, while 1.5 against 1.2 gives
     * about 30, a positive result.
     */
    Comparator<ParkItem> mSortByJuli = new Comparator<ParkItem>() {

        @Override
        public int compare(ParkItem lhs, ParkItem rhs) {
            float a = 0;
            float b = 0;
            if (lhs.getDistance() != null) {
                a = Float.valueOf(lhs.getDistance());
            }
            if (rhs.getDistance() != null) {
                b = Float.valueOf(rhs.getDistance());
            }

            return (int) (a * 100 - b * 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Must be assigned before the overlays below are built, since getMapView returns this
        // field.
        mMapView = (MapView) findViewById(R.id.mapView);

        mListView = (PullToRefreshListView)findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        // 设置模式
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 添加当前顺序和显示文字标签
        ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(true,
                false);
        // The proxy covers only the start header, matching PULL_FROM_START, so these labels apply
        // to the pull-down header alone.
        loadingLayout.setPullLabel(getString(R.string.pull_head_label));
        loadingLayout
                .setReleaseLabel(getString(R.string.release_next_label));
        loadingLayout
                .setRefreshingLabel(getString(R.string.loading_next_label));
        mListView.setOnRefreshListener(this);

        mHelpLayout = findViewById(R.id.help_layout);

        findViewById(R.id.btn_back).setOnClickListener(this);
        mViewSwitchBtn = (Button)findViewById(R.id.btn_switch);
        mViewSwitchBtn.setOnClickListener(this);
        mFilterBtn = (Button)findViewById(R.id.filter_btn);
        mFilterBtn.setOnClickListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        lingyuan = (TextView) findViewById(R.id.tv2);
        // The 0 label starts highlighted, in step with mCashTip's initial value.
        lingyuan.setTextColor(getResources().getColor(R.color.park_red));
        wuyuan = (TextView) findViewById(R.id.tv3);
        shiyuan = (TextView) findViewById(R.id.tv4);
        ershiyuan = (TextView) findViewById(R.id.tv5);
        lingyuan.setOnClickListener(this);
        wuyuan.setOnClickListener(this);
        shiyuan.setOnClickListener(this);
        ershiyuan.setOnClickListener(this);

        // 地图初始化
        mMapController = mMapView.getController();
        // Zoom is set before the first animateTo, so the map opens at level 17 on the search
        // point.
        mMapController.setZoom(17);

        // A missing lat or lng extra defaults to 0.0, which centres the map at 0,0.
        mAddr = getIntent().getStringExtra("addr");
        mLat = getIntent().getDoubleExtra("lat", 0.0);
        mLng = getIntent().getDoubleExtra("lng", 0.0);
        // 我位置的默认数值
        mMyLat = mLat;
        mMyLng = mLng;
        mMyAddr = mAddr;

        // Holds the launch point for btn_mypos; nothing in this class changes it after onCreate.
        mSelfLocData = new LocationData();
        mSelfLocData.latitude = mLat;
        mSelfLocData.longitude = mLng;

        // GeoPoint takes microdegrees as int: a latitude of 39.915 becomes 39915000, with digits
        // past the sixth decimal cut off.
        GeoPoint p = new GeoPoint((int) (mLat * 1E6), (int) (mLng * 1E6));
        // 当前地图位置
        MySelfOverlay overlay = new MySelfOverlay(getResources().getDrawable(
                R.drawable.ic_sign), getMapView());
        // The own-position sign lives in its own overlay, added before mMyOverlay, so park taps
        // and sign taps reach different handlers.
        OverlayItem signItem = new OverlayItem(p, null, null);
        signItem.setMarker(getResources().getDrawable(R.drawable.ic_sign));
        overlay.addItem(signItem);
        mMapView.getOverlays().add(overlay);

        // pin_green is only the overlay's default drawable; buildOverlay sets an explicit marker
        // on each item it adds.
        mMyOverlay = new MyOverlay(getResources().getDrawable(
                R.drawable.pin_green), getMapView());
        mMapView.getOverlays().add(mMyOverlay);

        mMapController.animateTo(p);
        mMapView.refresh();

        // This call runs before mMyposBtn, the price views, mLintingFilterPop and mTitleLayout are
        // assigned below, so an implementation that touches them during this call finds them null.
        loadData(mLat, mLng);

        mMyposBtn = (Button)findViewById(R.id.btn_mypos);
        mMyposBtn.setOnClickListener(this);
        // Hidden because the activity opens in list mode; btn_switch shows it in map mode.
        mMyposBtn.setVisibility(View.INVISIBLE);

        mView0yuan = findViewById(R.id.v_0yuan);
        mView5yuan = findViewById(R.id.v_5yuan);
        mView10yuan = findViewById(R.id.v_10yuan);
        mView20yuan = findViewById(R.id.v_20yuan);
        mView0yuan.setOnClickListener(this);
        mView5yuan.setOnClickListener(this);
        mView10yuan.setOnClickListener(this);
        mView20yuan.setOnClickListener(this);

        mLintingFilterPop = new LintingFilterPopupWindow(this);
        mTitleLayout = findViewById(R.id.title_layout);

        // The same instance is fetched again for the click listener, and onResume and onPause show
        // and hide its window.
        QiangFloatWindow.getInstance(this);
        QiangFloatWindow.getInstance(this).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap slides mHelpLayout in from the right, the next slides it
                        // out, alternating on each tap.
                        if (!mShowQiang) {
                            mHelpLayout.setVisibility(View.VISIBLE);
                            mHelpLayout.startAnimation(AnimationUtils
                                    .loadAnimation(SearchResultActivity.this,
                                            R.anim.right_in));
                            mShowQiang = true;
                        } else {
                            Animation outAnim = AnimationUtils.loadAnimation(
                                    SearchResultActivity.this, R.anim.right_out);
                            outAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // GONE is set only when the slide-out ends, so the layout
                                    // stays visible while it animates away.
                                    mHelpLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            mHelpLayout.startAnimation(outAnim);
                            mShowQiang = false;
                        }
                    }
                });
        initMapShowPop();
    }


    /**
     * Registers a map listener through the application's BMapManager, so the application object
     * must be a ParkingApplication or the cast throws ClassCastException. Only the move-finish
     * callback does work: it reloads data around the new map centre.
     */
    private void initMapShowPop() {
        ParkingApplication app = (ParkingApplication) this.getApplication();
        mMapController.enableClick(true);
        mMapView.regMapViewListener(app.mBMapManager, new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
                // The centre pixel of the view is projected back to a map point; for a 1080 by
                // 1920 view that is pixel 540, 960.
                int x = mMapView.getWidth() / 2;
                int y = (mMapView.getHeight()) / 2;
                GeoPoint point = mMapView.getProjection()
                        .fromPixels(x, y);
                // Microdegrees go back to degrees, e.g. 39915000 / 1E6 = 39.915.
                loadData(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
            }

            @Override
            public void onMapLoadFinish() {

            }

            @Override
            public void onMapAnimationFinish() {

            }

            @Override
            public void onGetCurrentMap(Bitmap b) {

            }

            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {

            }
        });
    }

    @Override
    protected MapView getMapView() {
        return mMapView;
    }

    /**
     * tv2 to tv5 pair with v_0yuan to v_20yuan, and each pair runs the same body: it marks one
     * label park_red and one view pressed, resets the other three, and sets mCashTip to 0, 5, 10
     * or 20.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv2:
                lingyuan.setTextColor(getResources().getColor(R.color.park_red));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 0;
                break;

            case R.id.btn_ok: {
                // Request code 1 opens car-number choice when logged in; request code 14 opens
                // login otherwise.
                if (AppServer.getInstance().isLogin()) {
                    Intent intent = new Intent(this, ChooseCarnumActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Intent inte = new Intent(this, LoginActivity.class);
                    startActivityForResult(inte, 14);
                }

            }
            break;

            case R.id.btn_switch:
                // List mode (1) shows the list and filter button; map mode (2) hides both and
                // shows the my-position button. The button's label names the mode a tap will
                // switch to.
                if (mViewType == 2) {
                    mViewType = 1;
                    mListView.setVisibility(View.VISIBLE);
                    mViewSwitchBtn.setText(R.string.map);

                    mFilterBtn.setVisibility(View.VISIBLE);
                    mMyposBtn.setVisibility(View.GONE);
                } else {
                    mViewType = 2;
                    mListView.setVisibility(View.INVISIBLE);
                    mViewSwitchBtn.setText(R.string.list);

                    mFilterBtn.setVisibility(View.GONE);
                    mMyposBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.filter_btn:
                // A y offset of minus the title's height lifts the drop-down to the title's top
                // edge, e.g. -48 for a 48-pixel title, laying the popup over the title bar.
                mLintingFilterPop.showAsDropDown(mTitleLayout, 0, -mTitleLayout.getHeight());
                break;
            case R.id.btn_mypos:
                // Recentres on the launch point kept in mSelfLocData and reloads around mLat and
                // mLng rather than around the current map centre.
                GeoPoint point = new GeoPoint(
                        (int) (mSelfLocData.latitude * 1E6),
                        (int) (mSelfLocData.longitude * 1E6));
                mMapController.animateTo(point);
                loadData(mLat, mLng);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv3:
                wuyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 5;
                break;
            case R.id.tv4:
                shiyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 10;
                break;
            case R.id.tv5:
                ershiyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mCashTip = 20;
                break;
            case R.id.v_0yuan:
                lingyuan.setTextColor(getResources().getColor(R.color.park_red));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 0;
                break;

            case R.id.v_5yuan:
                wuyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 5;
                break;
            case R.id.v_10yuan:
                shiyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                ershiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mCashTip = 10;
                break;
            case R.id.v_20yuan:
                ershiyuan.setTextColor(getResources().getColor(R.color.park_red));
                lingyuan.setTextColor(getResources().getColor(R.color.item_title));
                wuyuan.setTextColor(getResources().getColor(R.color.item_title));
                shiyuan.setTextColor(getResources().getColor(R.color.item_title));
                mView0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
                mView20yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
                mCashTip = 20;
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by subclasses; called with coordinates in degrees from onCreate, after each
     * finished map move and from btn_mypos.
     */
    protected abstract void loadData(double lat, double lng);

    /**
     * Rebuilds all park markers from parkList and opens a popup on the nearest park. Each item
     * must hold numeric distance and free-space strings, since Float.valueOf and Integer.valueOf
     * throw on null or other text. An empty list only clears the markers, leaving mParkPopList
     * unchanged and the map unrefreshed.
     */
    protected void buildOverlay(final List<ParkItem> parkList) {
        mMyOverlay.removeAll();
        if (parkList.size() != 0) {
            // Seeded with the first item's distance; the <= test makes the last of equal nearest
            // items win, e.g. distances 0.3, 0.2, 0.2 pick the third.
            float mindistence = Float.valueOf(parkList.get(0).getDistance());
            ParkItem popshow = null;
            List<ParkItem> mRedList = new ArrayList<ParkItem>();
            List<ParkItem> mGreenList = new ArrayList<ParkItem>();
            List<ParkItem> mgrayList = new ArrayList<ParkItem>();
            for (ParkItem item : parkList) {
                float d = Float.valueOf(item.getDistance());
                if (d <= mindistence) {

                    mindistence = d;
                    popshow = item;

                }
                GeoPoint p = new GeoPoint((int) (item.getLat() * 1E6),
                        (int) (item.getLng() * 1E6));

                OverlayItem overlayItem = new OverlayItem(p, item.getName(), "");
                // Free counts 1 to 9 go red, 10 or more green, below 0 gray; 0 matches no branch,
                // so that item gets no marker and no place in mParkPopList.
                int free = Integer.valueOf(item.getParkPublicFree());
                if (free < 10 && free > 0) {
                    mRedList.add(item);
                } else if (free >= 10) {
                    mGreenList.add(item);
                } else if (free < 0) {
                    mgrayList.add(item);
                    // Gray markers are added inside this loop, before any red or green marker,
                    // which puts them first in the overlay.
                    overlayItem.setMarker(getResources().getDrawable(R.drawable.huisel));
                    mMyOverlay.addItem(overlayItem);
                }
            }
            if (mRedList != null) {
                for (ParkItem item : mRedList) {
                    GeoPoint p = new GeoPoint((int) (item.getLat() * 1E6),
                            (int) (item.getLng() * 1E6));

                    OverlayItem overlayItem = new OverlayItem(p, item.getName(), "");
                    overlayItem.setMarker(getResources().getDrawable(R.drawable.pin_red));
                    mMyOverlay.addItem(overlayItem);
                }
            }
            if (mGreenList != null) {
                for (ParkItem item : mGreenList) {
                    GeoPoint p = new GeoPoint((int) (item.getLat() * 1E6),
                            (int) (item.getLng() * 1E6));

                    OverlayItem overlayItem = new OverlayItem(p, item.getName(), "");
                    overlayItem.setMarker(getResources().getDrawable(R.drawable.pin_green));
                    mMyOverlay.addItem(overlayItem);
                }
            }

            // The nearest item may have 0 free spaces, in which case it gets this popup but no
            // marker.
            GeoPoint pshow = new GeoPoint((int) (popshow.getLat() * 1E6),
                    (int) (popshow.getLng() * 1E6));
            // Not recorded in mPopupOverlay, so the tap toggle in onOverLayTap does not compare
            // against this popup.
            mshowpop = getPopupOverlay(popshow);
            mshowpop.show(pshow, 50);

            // 与覆盖物添加顺序一致：灰、红、绿
            mgrayList.addAll(mRedList);
            mgrayList.addAll(mGreenList);
            mParkPopList = mgrayList;
            // Reset so the next tap opens a popup rather than closing one, since older indices
            // belong to the previous marker set.
            mPopIndex = -1;

            mMapView.refresh();
        }
    }

    protected abstract BasePopOverlay getPopupOverlay(final ParkItem item);

    /**
     * Park marker overlay; a tap hands the marker's index to onOverLayTap and returns true to
     * consume the tap.
     */
    class MyOverlay extends ItemizedOverlay {

        public MyOverlay(Drawable drawable, MapView mapView) {
            super(drawable, mapView);

        }

        @Override
        protected boolean onTap(int index) {
            onOverLayTap(index);
            return true;
        }

    }

    /**
     * Own-position overlay; onTap returns true with no action, so taps on the sign are consumed
     * and do nothing.
     */
    class MySelfOverlay extends ItemizedOverlay {

        public MySelfOverlay(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        @Override
        protected boolean onTap(int index) {
            return true;
        }

    }

    /**
     * The float window is shown only while this activity is in the foreground; onPause hides it
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        QiangFloatWindow.getInstance(this).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QiangFloatWindow.getInstance(this).hide();
    }

    /**
     * Looks the tapped index up in mParkPopList, which must match mMyOverlay's index order. It
     * appends a fresh marker for the same park, colored by buildOverlay's rule, and appends the
     * item to mParkPopList, keeping the two aligned. Example: after buildOverlay with gray, red,
     * green, tapping index 1 adds marker 3 and makes the list gray, red, green, red with mPopIndex
     * 3.
     */
    private void onOverLayTap(final int index) {
        ParkItem item = mParkPopList.get(index);
        GeoPoint p = new GeoPoint((int) (item.getLat() * 1E6),
                (int) (item.getLng() * 1E6));

        OverlayItem overlayItem = new OverlayItem(p, item.getName(), "");
        int free = Integer.valueOf(item.getParkPublicFree());

        if (free < 10 && free > 0) {
            overlayItem.setMarker(getResources().getDrawable(R.drawable.pin_red));
        } else if (free >= 10) {
            overlayItem.setMarker(getResources().getDrawable(R.drawable.pin_green));
        } else if (free < 0) {
            overlayItem.setMarker(getResources().getDrawable(R.drawable.huisel));

        }
        mMyOverlay.addItem(overlayItem);

        mMapView.refresh();
        // Tapping the index recorded by the previous tap while its popup is open closes it; any
        // other index opens a popup on the tapped park and pans the map there.
        if (mPopupOverlay != null && index == mPopIndex){

            mPopupOverlay.hidePop();
            mPopupOverlay = null;
        } else {

            mPopupOverlay = getPopupOverlay(item);
            mPopupOverlay.show(p, 50);
            mMapController.animateTo(p);
        }
        mParkPopList.add(item);
        // Records the index of the copy just appended, which the toggle above compares against on
        // the next tap.
        mPopIndex = mParkPopList.size() - 1;
    }
}
