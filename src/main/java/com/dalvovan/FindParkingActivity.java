/*
 * Shows nearby parking lots of one of three categories (临停, 包月, 错峰), both as markers on a map and
 * as rows in a pull-to-refresh list, and lets the user switch category, sort, filter, search by
 * text or voice, and open detail screens. Data is always fetched from AppServer within 500 around
 * the centre held in mLocData, which is set by the first location fix, the my-position button, map
 * moves and search results. Each load goes through a per-category loader whose callback replaces
 * mOriginParkList and mParkList, fills that category's adapter and rebuilds the markers through
 * buildOverlay. buildOverlay also rebuilds mParkPopList so that a marker's index in MyOverlay maps
 * to its ParkItem, and onOverLayTap reads that mapping. mCategory picks the loader, adapter,
 * marker icon, popup and detail screen, and mCurComparator keeps the chosen sort across 临停
 * reloads.
 */
package com.dalvovan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.adapter.BaoyueAdapter;
import com.dalvovan.adapter.CuofengAdapter;
import com.dalvovan.adapter.LintingAdapter;
import com.dalvovan.popupOverlay.BaoyuePopOverlay;
import com.dalvovan.popupOverlay.CuofengPopOverlay;
import com.dalvovan.popupOverlay.HelpIconPopOverlay;
import com.dalvovan.popupOverlay.LintingPopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.BaoyueFilterPopupWindow;
import com.dalvovan.widget.IatDialog;
import com.dalvovan.widget.LintingFilterPopupWindow;
import com.dalvovan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 找车位.
 * 
 */
public class FindParkingActivity extends BaseIndexMapActivity implements View.OnClickListener, BDLocationListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/** 错峰提示页的请求码 */
	private static final int CUOFENG_ALERT_REQUEST = 0;

	/** 地图 */
	private MapView mMapView;
	/** 地图控制 */
	private MapController mMapController;
	/** 标题 */
	private TextView mTitleTv;
	/** 停车标注层 */
	private MyOverlay mMyOverlay;
	/** 定位自己pop */
	private HelpIconPopOverlay mHelpPop;
	/** 我的位置标注层 */
	private MyLocOverlay mMyLocationOverlay;
	/** 我的位置标注层(Flag) */
	private MyLocationFlagOverlay mMyLocationFlagOverlay;
	/** 临停 */
	private static final int CATEGORY_LINTING = 1;
	/** 包月 */
	private static final int CATEGORY_BAOYUE = 2;
	/** 错峰 */
	private static final int CATEGORY_CUOFENG = 3;
	/** 输入类型：语音 */
	private final static int INPUT_TYPE_AUDIO = 1;
	/** 输入类型：键盘 */
	private final static int INPUT_TYPE_KEYBOARD = 2;
	/** 百度地图定位客户端 */
	private LocationClient mLocClient;
	/** 定位数据 */
	private LocationData mLocData, mSelfLocData;
	/** 列表 */
	private PullToRefreshListView mListView;
	/** 加载对话框 */
	private LoadingDialog mLoadingDlg;
	/** 类型下拉菜单 */
	private PopupWindow mCategoryPop;
	/** 输入类型 */
	private int mInputType = INPUT_TYPE_KEYBOARD;
	/** 输入切换按钮 */
	private ImageView mInputSwitchBtn;
	/** 按住说话 */
	private View mRecordBtn,disregister;
	/**
	 * Full-screen popup built from the giveup_register layout in onCreate; a click on cancel_book
	 * toggles it and the rbt2 button closes it.
	 */
	private PopupWindow mdisregister;
	/**
	 * Buttons inside the giveup_register popup; mrefused (rbt2) dismisses the popup through
	 * onClick.
	 */
	private Button mdoit,mrefused;
	private TextView mgiveupbookwd;
	/** 语音输入对话框 */
	private IatDialog mIatDlg;
	/** 按住Y起始位置 */
	private float mOriginY;
	/** 搜索输入框 */
	private TextView mInputEt,mDistanceRecently,mPriceLower,mCarportMost;
	/** 当前位置 */
	private Location location;
	/** 当前位置对应geo */
	private GeoPoint geoPoint;
	/** 位置管理器 */
	private LocationManager locationManager;
	/** 定位服务提供者 */
	private String provider;
	/** 列表与地图 */
	private View mListLayout;
	/** 标题栏 */
	private View mTitleLayout;
	/** 列表和地图切换按钮 */
	private Button mViewSwitchBtn;
	/** 过滤按钮 */
	private Button mFilterBtn;
	/** 视图类型 */
	private int mViewType = 1;
	/**筛选选项布局*/
	private View mFilterLayout;
	/**筛选*/
	private View mFiltrate;
	/** 类型按钮（临停/包月/错峰） */
	private TextView mLintingBtn, mBaoyueBtn, mCuofengBtn;
	/** 请求词 */
	private String mRequestWords;
	/** 请求类型 */
	private int mCategory = CATEGORY_LINTING;
	/**
	 * Title strings indexed by category minus one, e.g. CATEGORY_BAOYUE (2) shows mCategoryRes[1];
	 * the order must match the CATEGORY_ constants.
	 */
	private int[] mCategoryRes = new int[] { R.string.category_linting, R.string.category_baoyue, 
			R.string.category_cuofeng };
	/** 临停标注点Pop */
	private LintingPopOverlay mLintingPop;
	/** 包月标注点Pop */
	private BaoyuePopOverlay mBaoyuePop;
	/** 错峰标注点Pop */
	private CuofengPopOverlay mCuofengPop;
	private PopupOverlay mhelpFindParkPop;
	/** 当前城市 */
	private String mCurCity = "上海";
	/** 反地理编码搜索 */
	private MKSearch mSearch;
	/** 我的位置文字 */
	private String mMyLocationString;
	/** 已存在图层的标注点 */
	private int mPopedIndex = -1;
	/** 本地覆盖层 */
	private ItemizedOverlay mLocalOverlay;
	/** 标注（临停里为灰色、红色与绿色的标注） */
	private List<ParkItem> mParkPopList;
	/** 列表Adapter */
	private LintingAdapter mLintingAdapter;
	/**
	 * One adapter per category; each loader swaps the list view's adapter to the one matching
	 * mCategory.
	 */
	private BaoyueAdapter mBaoyueAdapter;
	private CuofengAdapter mCuofengAdapter;
	/**
	 * Created only when the application reports that a version update is needed.
	 */
	private UpdateManager mUpdateManager;
	/** 是否为错峰 */
	private boolean iscuofeng = false;
	/**
	 * 发单 button: visible for 包月 and 错峰, hidden for 临停; opens PublishActivity with a type extra.
	 */
	private TextView mPublish;
	private ParkItem popshow;
	/**包月过滤 */
	private BaoyueFilterPopupWindow mBaoyueFilterPop;
	/**临停过滤 */
	private LintingFilterPopupWindow mLintingFilterPop;
	/** 包月月份过滤条件 */
	private String mByFilterType;
	/**
	 * Month filter for 包月 data: -1 lets any month count pass in baoyueFilter, any other value
	 * keeps only items whose month count equals it.
	 */
	private int mByFilterMonth = -1;
	/** 原始的数据 */
	private List<ParkItem> mOriginParkList;
	/** 当前显示的数据 */
	private List<ParkItem> mParkList;
	/**输入框上方定位图标*/
	private Button mMyposBtn;
	private boolean click_find_parking=false;
	private Bitmap[] bmps;
	/**
	 * mtraingle opens the category menu just like the title; the three *right images mark the
	 * selected category inside that menu.
	 */
	private ImageView mtraingle,mlintingright,mcuofengright,mbaoyueright;
	private View convertView;
	private LayoutInflater mInflater;
	/** 是否为首次定位 */
	private boolean isFirstLoc = true;

	/**
	 * Last own position drawn on the map; it starts at 0,0 so the first fix that differs redraws
	 * the own-location marker, and later fixes redraw only when the position changes.
	 */
	private LocationData mLastTimeLocation;

	/**
	 * Wires up the views, sets the default sort, builds the category and filter popups, starts map
	 * and location in initMap, prepares the give-up popup, and checks for an app update when the
	 * application asks for one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findparking);
		//控件初始化
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mViewSwitchBtn = (Button) findViewById(R.id.btn_switch);
		mFilterBtn = (Button) findViewById(R.id.filter_btn);
		// Dismissed in every loader callback, whatever the status.
		mLoadingDlg = new LoadingDialog(this, "正在获取数据...");
		mTitleTv.setOnClickListener(this);
		mViewSwitchBtn.setOnClickListener(this);
		mFilterBtn.setOnClickListener(this);

		// 定位按钮，初始不可见
		mMyposBtn = (Button) findViewById(R.id.btn_mypos);
		mMyposBtn.setOnClickListener(this);
		// Starts hidden because the list view (mViewType 1) is the default; btn_switch shows it in
		// map mode.
		mMyposBtn.setVisibility(View.INVISIBLE);
		
		mTitleLayout = findViewById(R.id.title_layout);
		
		//初始化列表 
		mFilterLayout = findViewById(R.id.listItems);

		// Zero start value for the change check in onReceiveLocation.
		mLastTimeLocation = new LocationData();
		mLastTimeLocation.latitude = 0;
		mLastTimeLocation.longitude = 0;
		//初始化列表中的按钮   3个
		mDistanceRecently=(TextView)findViewById(R.id.distance_recently);
		mPriceLower=(TextView)findViewById(R.id.price_lower);
		mCarportMost=(TextView)findViewById(R.id.carport_most);
		mDistanceRecently.setOnClickListener(this);
		mPriceLower.setOnClickListener(this);
		mCarportMost.setOnClickListener(this);
		
		mFiltrate = findViewById(R.id.filtrate);
		// Title matches the default mCategory, CATEGORY_LINTING.
		mTitleTv.setText(mCategoryRes[0]);
		// 语音输入按钮；文本
		mInputSwitchBtn = (ImageView) findViewById(R.id.input_switch_btn);
		mInputSwitchBtn.setOnClickListener(this);
		mInputEt = (TextView) findViewById(R.id.input_edit);
		mInputEt.setOnClickListener(this);

		// 按住说话按钮
		mRecordBtn = findViewById(R.id.record);
		mRecordBtn.setClickable(true);
		// Press-and-hold voice input: pressing opens a recognition dialog, lifting finishes it,
		// and sliding up or a system cancel aborts it.
		mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A new IatDialog is made for each press; its result opens VoiceParkActivity with
				// request code mCategory, so onActivityResult dispatches on the category that was
				// active.
				case MotionEvent.ACTION_DOWN:
					mRecordBtn.setBackgroundResource(R.drawable.transparent_dark);
					mIatDlg = new IatDialog(FindParkingActivity.this);
					mIatDlg.setOnIatListener(new IatDialog.OnIatListener() {
						@Override
						public void onResult(String topKeyword) {
							//跳转到搜索页面
							Intent intent = new Intent(FindParkingActivity.this,
									VoiceParkActivity.class);
							intent.putExtra("request_words", topKeyword);
							intent.putExtra("city", mCurCity);
							startActivityForResult(intent, mCategory);
						}
					});

					mIatDlg.show();
					mOriginY = event.getY();
					// Returning true on ACTION_DOWN makes the view keep receiving the MOVE and UP
					// events of this gesture.
					return true;
				case MotionEvent.ACTION_UP:
					mRecordBtn.setBackgroundResource(R.drawable.transparent);
					// Ends recording and lets the dialog deliver its result through onResult.
					mIatDlg.doFinish();
					break;
				case MotionEvent.ACTION_MOVE:
					// 上滑超过30像素取消
					if (mOriginY - event.getY() > 30) {
						mRecordBtn.setBackgroundResource(R.drawable.transparent);
						mIatDlg.doCancel();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mRecordBtn.setBackgroundResource(R.drawable.transparent);
					// The gesture was taken away by the system, so recognition is cancelled, not
					// finished.
					mIatDlg.doCancel();
					break;
				}
				return false;
			}
		});
		
		//发单按钮
		mPublish = (TextView) findViewById(R.id.publish);
		mPublish.setOnClickListener(this);
		//下拉按钮
		mtraingle=(ImageView)findViewById(R.id.traingle_image);
		mtraingle.setOnClickListener(this);

		//默认排序
		mCurComparator = mSortByDefault;
		//创建类型菜单与筛选pop
		buildPop();
		//初始化地图
		initMap();
		
		// The give-up popup is focusable and fills the screen; it is shown centred from the
		// cancel_book case of onClick.
		disregister=LayoutInflater.from(this).inflate(R.layout.giveup_register, null);
		mdisregister=new PopupWindow(disregister,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		mdoit=(Button)disregister.findViewById(R.id.rbt1);
		mrefused=(Button)disregister.findViewById(R.id.rbt2);
		mdoit.setOnClickListener(this);
		mrefused.setOnClickListener(this);
		mgiveupbookwd=(TextView)disregister.findViewById(R.id.giveupr0);
		
		//更新APP
		if(ParkingApplication.getInstance().isIsNeedUpdateVersion()) {
			mUpdateManager = new UpdateManager(FindParkingActivity.this);
			mUpdateManager.checkUpdateInfo();
		}
	}

	/**
	 * Pull-to-refresh reloads the current category around the current centre mLocData; each loader
	 * calls onRefreshComplete in its callback to end the pull animation.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (mCategory) {
			case CATEGORY_LINTING:
				loadLintingData(mLocData, true, false);
				break;
			case CATEGORY_BAOYUE:
				loadBaoyueData(mLocData, true, false);
				break;
			case CATEGORY_CUOFENG:
				loadCuofengData(mLocData, true, false);
				break;
		}
		
	}
	
	/**
	 * 创建类型菜单与筛选Pop.
	 */
	private void buildPop() {
		// Builds the category drop-down (临停/包月/错峰) and the two list filter popups; the drop-down's
		// three rows send clicks to onClick, which switches mCategory.
		View categoryView = this.getLayoutInflater().inflate(R.layout.park_category, null);
		mLintingBtn = (TextView) categoryView.findViewById(R.id.linting_btn);
		mBaoyueBtn = (TextView) categoryView.findViewById(R.id.baoyue_btn);
		mCuofengBtn = (TextView) categoryView.findViewById(R.id.cuofeng_btn);
		mlintingright=(ImageView)categoryView.findViewById(R.id.linting_right);
		mcuofengright=(ImageView)categoryView.findViewById(R.id.cuofeng_right);
		mbaoyueright=(ImageView)categoryView.findViewById(R.id.baoyue_right);
		
		// Initial highlight matches the default category; onClick repaints the three labels each
		// time the menu opens.
		mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">临停</font>"));
		mbaoyueright.setVisibility(View.INVISIBLE);
		mcuofengright.setVisibility(View.INVISIBLE);
		
		// 点击处理
		categoryView.findViewById(R.id.linting_sp).setOnClickListener(this);
		categoryView.findViewById(R.id.baoyue_sp).setOnClickListener(this);
		categoryView.findViewById(R.id.cuofeng_sp).setOnClickListener(this);
		
		// The transparent background drawable together with setOutsideTouchable lets a touch
		// outside the menu dismiss it.
		mCategoryPop = new PopupWindow(categoryView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCategoryPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mCategoryPop.setOutsideTouchable(true);
		//列表筛选pop
		mBaoyueFilterPop = new BaoyueFilterPopupWindow(this);
		// Stores the chosen product type and month and refilters from mOriginParkList; a choice
		// made before any data has arrived is ignored.
		mBaoyueFilterPop.setOnFilterResultListener(new BaoyueFilterPopupWindow.OnBaoyueFitlerResultListener() {
			
			@Override
			public void onFilterResult(String filterType, int month) {
				if(mOriginParkList != null) {
					mByFilterType = filterType;
					mByFilterMonth = month;
					baoyueFilter();
				}
			}
		});
		mLintingFilterPop = new LintingFilterPopupWindow(this);
		// Filter ids 1 to 4 map to the comparators by hourly price, per-visit price, free spaces
		// and distance; any other id does nothing.
		mLintingFilterPop.setOnResultListener(new LintingFilterPopupWindow.OnLintingFilterResultListener() {
			@Override
			public void onFitlerReuslt(int filterId) {
				// With no data the early return also leaves mCurComparator unchanged, so the
				// choice is not remembered.
				if(mParkList == null || mParkList.size() == 0) {
					return;
				}
				
				switch (filterId) {
					case 1:
						//价格由低到高
						Collections.sort(mParkList, mSortByShi);
						mLintingAdapter.setData(mParkList);
						// Remembering the comparator makes the next 临停 load sort the same way.
						mCurComparator = mSortByShi;
						break;
					case 2:
						Collections.sort(mParkList, mSortByCi);
						mLintingAdapter.setData(mParkList);
						mCurComparator = mSortByCi;
						break;
					case 3:
						Collections.sort(mParkList, mSortByChewei);
						mLintingAdapter.setData(mParkList);
						mCurComparator = mSortByChewei;
						break;
					case 4:
						Collections.sort(mParkList, mSortByJuli);
						mLintingAdapter.setData(mParkList);
						mCurComparator = mSortByJuli;
						break;
				}
				
			}
		});
	}

	/**
	 * 初始化地图.
	 */
	private void initMap() {
		// Sets up the map, the pull-to-refresh list, the location client, the four overlays, the
		// three adapters, and the listeners for map moves and reverse geocoding.
		mMapView = (MapView) findViewById(R.id.mapView);
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mMapController = mMapView.getController();
		// Zoom 17 is also restored by the my-position button.
		mMapController.setZoom(17);

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ILoadingLayout loadingLayout = mListView.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel(getString(R.string.pull_head_label));
		loadingLayout.setReleaseLabel(getString(R.string.release_next_label));
		loadingLayout.setRefreshingLabel(getString(R.string.loading_next_label));
		mListView.setOnRefreshListener(this);

		// The activity registers itself as listener before start, so the first fix reaches
		// onReceiveLocation; setScanSpan(5000) asks for a new fix every 5000 ms.
		mLocClient = new LocationClient(this);
		mLocData = new LocationData();
		mSelfLocData = new LocationData();
		
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setPriority(1);
        option.setAddrType("all");
        option.setCoorType("bd0911");
        option.setScanSpan(5000);
	    mLocClient.setLocOption(option);
	    mLocClient.start();

		// Holds the single pin for an address picked in search; onActivityResult clears it before
		// adding a new one.
		mLocalOverlay = new ItemizedOverlay(getResources().getDrawable(R.drawable.ic_sign), getMapView());
		mMapView.getOverlays().add(mLocalOverlay);

		mLintingAdapter = new LintingAdapter(this);
		mBaoyueAdapter = new BaoyueAdapter(this);
		mCuofengAdapter = new CuofengAdapter(this);

		// 定位小蓝点
		mMyLocationFlagOverlay = new MyLocationFlagOverlay(getResources().getDrawable(R.drawable.zhaochewei3), getMapView());
		// Overlays are added in this order: search pin, flag, own location, parking markers.
		mMapView.getOverlays().add(mMyLocationFlagOverlay);
		mMyLocationOverlay = new MyLocOverlay(getResources().getDrawable(R.drawable.zhaochewei2), getMapView());
		mMapView.getOverlays().add(mMyLocationOverlay);
		
		// 停车场的覆盖层
		mMyOverlay = new MyOverlay(getResources().getDrawable(R.drawable.pin_green), getMapView());
		// Parking markers; its tap handler passes the marker index to onOverLayTap.
		mMapView.getOverlays().add(mMyOverlay);
		
		ParkingApplication app = (ParkingApplication) this.getApplication();
		
		mMapController.enableClick(true);
		// Map listener: moving the map reloads data for the new centre and closes popups; tapping
		// a map POI also closes them.
		mMapView.regMapViewListener(app.mBMapManager, new MKMapViewListener() {

			@Override
			public void onMapAnimationFinish() {
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onMapMoveFinish() {
				// The screen centre pixel is turned into a GeoPoint; E6 values are degrees times
				// 1,000,000, so 31230000 becomes 31.23.
				int x = mMapView.getWidth() / 2;
				int y = mMapView.getHeight() / 2;
				GeoPoint point = mMapView.getProjection().fromPixels(x, y);
				// Reverse geocoding fills the search box, mRequestWords and mCurCity when the
				// result arrives in onGetAddrResult.
				mSearch.reverseGeocode(point);

				//加载数据
				LocationData locData = new LocationData();
				locData.latitude = point.getLatitudeE6() / 1E6;
				locData.longitude = point.getLongitudeE6() / 1E6;
				loadData(locData, true, true);
				// The new centre also becomes the base for pull-to-refresh, category switches and
				// the help popup.
				mLocData = locData;
				
				//图层动态更新
				if (mBaoyuePop != null) {
					// Popups close because the reload rebuilds the markers they were shown for.
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				}
				if(mCuofengPop != null) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				}
				if(mLintingPop != null) {
					mLintingPop.hidePop();
					mLintingPop = null;
				}
			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mBaoyuePop != null) {
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				}
				if(mCuofengPop != null) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				}
				if(mLintingPop != null) {
					mLintingPop.hidePop();
					mLintingPop = null;
				}
			}
		});

		// Used for reverse geocoding only; the other result callbacks are empty.
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				if (iError != 0) {
					// A non-zero error shows its code in a toast and leaves the search box as it
					// was.
					String str = String.format("错误号：%d", iError);
					Toast.makeText(FindParkingActivity.this, str, Toast.LENGTH_SHORT).show();
				} else {
					// 反地理编码结果
					if (result.type == 1) {
						// Only results of type 1 update the search text and the current city.
						mRequestWords = result.strAddr;
						//设置搜索框的text
						mInputEt.setText(mRequestWords);
						mCurCity = result.addressComponents.city;
					}
				}
				
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}
		});
		
		// 带有load标记时调用应用的exit()
		Intent intent = this.getIntent();
		// Launch flag read from the starting intent; when true the application's exit() is called.
		boolean load = intent.getBooleanExtra("load", false);
		if(load) {
			ParkingApplication.getInstance().exit();
		}
	}

	@Override
	protected MapView getMapView() {
		return mMapView;
	}
	
	/**
	 * Dispatches to the loader of the current category; an unknown category loads nothing.
	 */
	private void loadData(LocationData locData, boolean isClean, boolean setMap) {
		switch (mCategory) {
			case CATEGORY_LINTING:
				loadLintingData(locData, isClean, setMap);
				break;
			case CATEGORY_BAOYUE:
				loadBaoyueData(locData, isClean, setMap);
				break;
			case CATEGORY_CUOFENG:
				loadCuofengData(locData, isClean, setMap);
				break;
		}
	}

	/**
	 * 加载临停数据.
	 */
	private void loadLintingData(LocationData locData, boolean isClear, final boolean setMap) {
		// Fetches 临停 lots around locData; logged-in users send their id, others use the N variant,
		// both with a 500 radius.
		if(AppServer.getInstance().isLogin()) {
			AppServer.getInstance().getLintingList(locData.latitude, locData.longitude, 500, 
					AppServer.getInstance().getLoginInfo().getId(), new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
	
						if(list != null && list.size() > 0) {
							//过滤： 保留有车 或 停车场自己没有数据
							List<ParkItem> newList = new ArrayList<ParkItem>();
							for(ParkItem item : list) {
								// getParkPublicFree must hold integer text, as Integer.valueOf
								// throws otherwise.
								int free = Integer.valueOf(item.getParkPublicFree());
								// Keeps lots with free spaces or the value -1, e.g. frees 3, 0,
								// -1, -2 keep only 3 and -1.
								if(free > 0 || free == -1) {
									newList.add(item);
								}
							}
							list = newList;
							
							// mOriginParkList and mParkList are the same list object, so sorting
							// mParkList also reorders mOriginParkList.
							mOriginParkList = list;
							//排序
							mParkList = list;
							//默认排序
				          	Collections.sort(mParkList, mCurComparator);
							
							//设置数据，构建地图
							buildOverlay(list, setMap);
							mLintingAdapter.setData(list);
							mListView.getRefreshableView().setAdapter(mLintingAdapter);
						}
					}
					else { 
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					// Runs on success and failure alike, so the pull header always resets; a null
					// or empty result leaves the previous list and markers on screen.
					mListView.onRefreshComplete();
				}
			});
		} else {
			// Same flow as the logged-in branch without a user id; mParkList and mOriginParkList
			// are again one shared list.
			AppServer.getInstance().getLintingListN(locData.latitude, locData.longitude, 500, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
						if(list != null && list.size() > 0) {
							//过滤： 保留有车 或 停车场自己没有数据
							List<ParkItem> newList = new ArrayList<ParkItem>();
							for(ParkItem item : list) {
								int free = Integer.valueOf(item.getParkPublicFree());
								if(free > 0 || free == -1) {
									newList.add(item);
								}
							}
							list = newList;
							
							//排序
							mParkList = list;
							mOriginParkList = list;
							//默认排序
				          	Collections.sort(mParkList, mCurComparator);
						
							//设置数据，构建地图
							buildOverlay(list, setMap);
							mLintingAdapter.setData(list);
							
							mListView.getRefreshableView().setAdapter(mLintingAdapter);
						}
					} else {
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					mListView.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * 加载包月数据.
	 */
	private void loadBaoyueData(LocationData locData, boolean isClear, final boolean setMap) {
		// Fetches 包月 lots around locData; on data, baoyueFilter applies the stored filter and
		// builds the markers.
		mLoadingDlg.setText("正在获取您周边500米返回内提供包月服务的停车场数据...");
		if(AppServer.getInstance().isLogin()) {
			AppServer.getInstance().getBaoyueList(locData.latitude, locData.longitude, 500, 
					AppServer.getInstance().getLoginInfo().getId(), new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
						
						if(list != null && list.size() > 0) {
							//原始数据
							mOriginParkList = list;
							mParkList = list;
							// Filters the new data with the last chosen type and month and sets
							// mParkList to the filtered copy.
							baoyueFilter();
							mListView.getRefreshableView().setAdapter(mBaoyueAdapter);
						}
						else {
							// An empty result clears the markers and the list, unlike 临停, which
							// keeps the old ones.
							mMyOverlay.removeAll();
							mMapView.refresh();
							mListView.getRefreshableView().setAdapter(null);
						}
					}
					else { 
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					mListView.onRefreshComplete();
				}
			});
		} else {
			AppServer.getInstance().getBaoyueListN(locData.latitude, locData.longitude,  500, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
						if(list != null && list.size() > 0) {
							mParkList = list;
							mOriginParkList = list;
							baoyueFilter();
							mListView.getRefreshableView().setAdapter(mBaoyueAdapter);
						}
						else {
							mMyOverlay.removeAll();
							mMapView.refresh();
							mListView.getRefreshableView().setAdapter(null);
						}
					} else {
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					mListView.onRefreshComplete();
				}
			});
			
		}
	}
	
	/**
	 * 加载错峰数据.
	 */
	private void loadCuofengData(LocationData locData, boolean isClear, final boolean setMap) {
		// Fetches 错峰 lots; both branches send no user id and do no emptiness check, so a null list
		// still reaches buildOverlay and the adapter.
		if(AppServer.getInstance().isLogin()) 
		{
			AppServer.getInstance().getCuofengList(locData.latitude, locData.longitude, 500, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
						mOriginParkList = list;
						mParkList = list;
						
						//设置数据，构建地图
						buildOverlay(list, setMap);
						mCuofengAdapter.setData(list);
						mListView.getRefreshableView().setAdapter(mCuofengAdapter);
					}
					else { 
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					mListView.onRefreshComplete();
				}
			});
		} else {
			AppServer.getInstance().getCuofengListN(locData.latitude, locData.longitude, 500, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int status, String desc, Object data) {
					mLoadingDlg.dismiss();
					if(status == 1) {
						List<ParkItem> list = (List<ParkItem>) data;
						mOriginParkList = list;
						mParkList = list;
						
						//设置数据，构建地图
						buildOverlay(list, setMap);
						mCuofengAdapter.setData(list);
						mListView.getRefreshableView().setAdapter(mCuofengAdapter);
					} else {
						Toast.makeText(FindParkingActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
					mListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Central click handler for the title bar, view switch, filter, my-position, input, publish,
	 * sort bar, give-up popup and the three category rows.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// Toggles the category menu; before showing it, repaints the labels so the current
			// category is highlighted and its check mark is visible.
			case R.id.title_tv:
				if(!mCategoryPop.isShowing()) {
					mCategoryPop.showAsDropDown(mTitleTv,-10,10);
					if(mCategory==CATEGORY_LINTING){
						mlintingright.setVisibility(View.VISIBLE);
						mbaoyueright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.INVISIBLE);
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">错峰</font>"));
					}else if(mCategory==CATEGORY_BAOYUE){
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">错峰</font>"));
						mlintingright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.INVISIBLE);
						mbaoyueright.setVisibility(View.VISIBLE);
					}else if(mCategory==CATEGORY_CUOFENG){
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">错峰</font>"));
						mlintingright.setVisibility(View.INVISIBLE);
						mbaoyueright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.VISIBLE);
				}
			}else {
					mCategoryPop.dismiss();
				}
			break;
			// Same behaviour as the title, so either control opens the menu.
			case R.id.traingle_image:
				if(!mCategoryPop.isShowing()) {
					mCategoryPop.showAsDropDown(mTitleTv,-10,10);
					if(mCategory==CATEGORY_LINTING){
						mlintingright.setVisibility(View.VISIBLE);
						mbaoyueright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.INVISIBLE);
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">错峰</font>"));
					}else if(mCategory==CATEGORY_BAOYUE){
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">错峰</font>"));
						mlintingright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.INVISIBLE);
						mbaoyueright.setVisibility(View.VISIBLE);
					}else if(mCategory==CATEGORY_CUOFENG){
						mLintingBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">临停</font>"));
						mBaoyueBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#000000\">包月</font>"));
						mCuofengBtn.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;<font color=\"#21a52d\">错峰</font>"));
						mlintingright.setVisibility(View.INVISIBLE);
						mbaoyueright.setVisibility(View.INVISIBLE);
						mcuofengright.setVisibility(View.VISIBLE);
				}
			}else {
					mCategoryPop.dismiss();
				}
			break;
			// mViewType 1 shows the list over the map, 2 shows only the map; in 错峰 (iscuofeng)
			// neither the sort bar nor the filter button is shown.
			case R.id.btn_switch:
				if(!iscuofeng){
					if(mViewType == 1) {
						mViewType = 2;
						mListView.setVisibility(View.INVISIBLE);
						mViewSwitchBtn.setText(R.string.list);
						mFilterBtn.setVisibility(View.GONE);
						mFiltrate.setVisibility(View.GONE);
						mMyposBtn.setVisibility(View.VISIBLE);
					} else {
						mViewType = 1;
						mListView.setVisibility(View.VISIBLE);
						mViewSwitchBtn.setText(R.string.map);
						// Back in list mode, 包月 shows the 筛选 button and 临停 shows the sort bar
						// mFiltrate.
						if(mCategory == CATEGORY_BAOYUE) {
							mFilterBtn.setText("筛选");
							mFilterBtn.setVisibility(View.VISIBLE);
						} else {
							mFiltrate.setVisibility(View.VISIBLE);
							mFilterBtn.setVisibility(View.GONE);
						}
						mMyposBtn.setVisibility(View.GONE);
					}
				}else {
					if(mViewType == 1) {
						mViewType = 2;
						mListView.setVisibility(View.INVISIBLE);
						mViewSwitchBtn.setText(R.string.list);
						mMyposBtn.setVisibility(View.VISIBLE);
									
					} else {
						mViewType = 1;
						mListView.setVisibility(View.VISIBLE);
						mViewSwitchBtn.setText(R.string.map);
						mMyposBtn.setVisibility(View.GONE);
					}
				}
				
				break;
			case R.id.filter_btn:
				if(mCategory == CATEGORY_BAOYUE) {
					// The negative y offset of the title height places the filter popup over the
					// title bar.
					mBaoyueFilterPop.showAsDropDown(mTitleLayout, 0, -mTitleLayout.getHeight());
				} 
				break;
			case R.id.btn_mypos:
				// Setting isFirstLoc makes the next fix in onReceiveLocation recentre the map,
				// reload and refill the search box again.
				isFirstLoc = true;
				//设置放大
				mMapController.setZoom(17);
				mLocClient.requestLocation();
				// Uses the last known fix right away, before the requested one arrives.
				GeoPoint point = new GeoPoint((int)(mSelfLocData.latitude * 1E6), (int)(mSelfLocData.longitude * 1E6));
				mMapController.animateTo(point);
				// mLocData now shares the mSelfLocData object, so later fixes updating
				// mSelfLocData in place also move this centre.
				mLocData = mSelfLocData;
				loadData(mLocData, true, true);
				
				//图层动态更新
				if (mBaoyuePop != null) {
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				}
				if(mCuofengPop != null) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				}
				if(mLintingPop != null) {
					mLintingPop.hidePop();
					mLintingPop = null;
				}
				
				int x = mMapView.getWidth() / 2;
				int y = mMapView.getHeight() / 2;
				GeoPoint mpoint = mMapView.getProjection().fromPixels(x, y);
				mSearch.reverseGeocode(mpoint);
				showMyLocation(point);
				break;
			// Toggles between the text box and the hold-to-talk button, swapping the switch icon
			// to the other mode.
			case R.id.input_switch_btn:
				if (mInputType == INPUT_TYPE_AUDIO) {
					mInputType = INPUT_TYPE_KEYBOARD;
					mInputSwitchBtn.setImageResource(R.drawable.ic_voice);
					mInputEt.setVisibility(View.VISIBLE);
					mRecordBtn.setVisibility(View.GONE);
				} else if (mInputType == INPUT_TYPE_KEYBOARD) {
					mInputType = INPUT_TYPE_AUDIO;
					mInputSwitchBtn.setImageResource(R.drawable.ic_keyboard);
					mRecordBtn.setVisibility(View.VISIBLE);
					mInputEt.setVisibility(View.GONE);
				}
				break;
			// type extra is 1 for 包月 and 2 for 错峰; for any other category the intent has no
			// extras.
			case R.id.publish:
				Intent intent = new Intent(this, PublishActivity.class);
				if(mCategory == CATEGORY_BAOYUE) {
					intent.putExtra("city", mCurCity);
					intent.putExtra("request_words", mRequestWords);
					intent.putExtra("type", 1);
				} else if(mCategory == CATEGORY_CUOFENG) {
					intent.putExtra("type", 2);
					intent.putExtra("city", mCurCity);
					intent.putExtra("request_words", mRequestWords);
				}
				
				startActivity(intent);
				break;
			// Opens the text search with request code mCategory; the picked place comes back in
			// onActivityResult.
			case R.id.input_edit:
				Intent intent1 = new Intent(this, FindParkInputActivity.class);
				intent1.putExtra("city", mCurCity);
				intent1.putExtra("request_words", mRequestWords);
				startActivityForResult(intent1, mCategory);
				
				break;
			case R.id.record:
				// A plain click on the record view also opens voice input and routes the result
				// like the touch path.
				IatDialog dlg = new IatDialog(FindParkingActivity.this);
				dlg.setOnIatListener(new IatDialog.OnIatListener() {
					
					@Override
					public void onResult(String topKeyword) {
						//跳转到搜索页面
						Intent intent = new Intent(FindParkingActivity.this,
								VoiceParkActivity.class);
						intent.putExtra("request_words", topKeyword);
						intent.putExtra("city", mCurCity);
						startActivityForResult(intent, mCategory);
					}
				});
				
				dlg.show();
				break;
			case R.id.price_lower:
				// This sort bar appears only for 临停, so the linting adapter is refreshed; the
				// comparator is stored even without data.
				if(mParkList != null) {
					Collections.sort(mParkList, mSortByShi);
					mLintingAdapter.setData(mParkList);
				}
				mCurComparator = mSortByShi;
				
				// The chosen sort button gets the highlight colour and the other two the plain
				// background.
				mPriceLower.setBackgroundColor(Color.parseColor("#21A42B"));
				mCarportMost.setBackgroundColor(Color.parseColor("#f1f1f1"));
				mDistanceRecently.setBackgroundColor(Color.parseColor("#f1f1f1"));
				break;
			case R.id.carport_most:
				if(mParkList != null) {
					Collections.sort(mParkList, mSortByChewei);
					mLintingAdapter.setData(mParkList);
				}
				mCurComparator = mSortByChewei;
				
				mCarportMost.setBackgroundColor(Color.parseColor("#21A42B"));
				mPriceLower.setBackgroundColor(Color.parseColor("#f1f1f1"));
				mDistanceRecently.setBackgroundColor(Color.parseColor("#f1f1f1"));
				break;
			case R.id.distance_recently:
				if(mParkList != null) {
					Collections.sort(mParkList, mSortByJuli);
					mLintingAdapter.setData(mParkList);
				}
				mCurComparator = mSortByJuli;
				
				mDistanceRecently.setBackgroundColor(Color.parseColor("#21A42B"));
				mPriceLower.setBackgroundColor(Color.parseColor("#f1f1f1"));
				mCarportMost.setBackgroundColor(Color.parseColor("#f1f1f1"));
				break;
			case R.id.cancel_book:
				// Toggles the give-up popup, anchored centred on the screen.
				if(mdisregister.isShowing()){
					mdisregister.dismiss();
				}else{
					mdisregister.showAtLocation(disregister,Gravity.CENTER, 0, 0);
				}
				break;
			case R.id.rbt2:
				mdisregister.dismiss();
				break;
				
			case R.id.linting_sp:
				//显示筛选
				if(mViewType == 2) {
					mMyposBtn.setVisibility(View.VISIBLE);
				} else {
					mFiltrate.setVisibility(View.VISIBLE);
				}
				if(mCategoryPop.isShowing()) {
					mCategoryPop.dismiss();
				}
				
				//是否为错峰
				iscuofeng = false;
				//隐藏筛选
				mFilterBtn.setVisibility(View.GONE);
				//设置标题
				mTitleTv.setText(mCategoryRes[0]);
				mCategory = CATEGORY_LINTING;
				// Loads around the current centre; the other category popups are closed since
				// their markers are replaced.
				loadLintingData(mLocData, true, false);
				
				//图层
				if(mBaoyuePop != null) {
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				}
				if(mCuofengPop != null) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				}
				
				//显示录音
				mPublish.setVisibility(View.GONE);
				mInputSwitchBtn.setVisibility(View.VISIBLE);
				// 临停 is the only category with voice input, so the input resets to keyboard mode
				// with the voice switch visible.
				mInputType = INPUT_TYPE_KEYBOARD;
				mInputSwitchBtn.setImageResource(R.drawable.ic_voice);
				mInputEt.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
				
				break;
			case R.id.baoyue_sp:
				//显示筛选
				if(mViewType == 2) {
					mMyposBtn.setVisibility(View.VISIBLE);
					mFilterBtn.setVisibility(View.GONE);
				} else {
					mFilterBtn.setText("筛选");
					mFilterBtn.setVisibility(View.VISIBLE);
				}
				mFiltrate.setVisibility(View.GONE);
				if(mCategoryPop.isShowing()) {
					mCategoryPop.dismiss();
				}
				
				//是否为错峰
				iscuofeng = false;
				
				//设置标题
				mTitleTv.setText(mCategoryRes[1]);
				mCategory = CATEGORY_BAOYUE;
				loadBaoyueData(mLocData, true, false);
				
				
				//图层
				if(mLintingPop != null) {
					mLintingPop.hidePop();
					mLintingPop = null;
				}
				if(mCuofengPop != null) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				}
				
				//隐藏录音
				mPublish.setVisibility(View.VISIBLE);
				mInputSwitchBtn.setVisibility(View.GONE);
				mInputEt.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);

				break;
			case R.id.cuofeng_sp:
				//显示定位按钮
				if(mViewType == 2) {
					mMyposBtn.setVisibility(View.VISIBLE);
				} 
				mFiltrate.setVisibility(View.GONE);
				mFilterBtn.setVisibility(View.GONE);
				if(mCategoryPop.isShowing()) {
					mCategoryPop.dismiss();
				}
				
				//是否为错峰
				iscuofeng = true;
			
				//做是否点击过第一次错峰的缓存，点击过，就不需要显示对话框了
				boolean isFirst = SharedPreferencesHelper.getInstance(this).getBoolean("first_cuofeng", true);
				if(isFirst) {
					//显示错峰提示框
					startActivityForResult(new Intent(this, CuofengAlertActivity.class), 
							CUOFENG_ALERT_REQUEST);
				} else {
					//隐藏录音
					mPublish.setVisibility(View.VISIBLE);
					mInputSwitchBtn.setVisibility(View.GONE);
					mInputEt.setVisibility(View.VISIBLE);
					mRecordBtn.setVisibility(View.GONE);
					
					//标题切换
					mTitleTv.setText(mCategoryRes[2]);
					
					mCategory = CATEGORY_CUOFENG;
					loadCuofengData(mLocData, true, false);
					
					//图层
					if(mLintingPop != null) {
						mLintingPop.hidePop();
						mLintingPop = null;
					}
					if(mBaoyuePop != null) {
						mBaoyuePop.hidePop();
						mBaoyuePop = null;
					}
				}
				
				break;
		}
	}

	/**
	 * Each fix updates the own position; the first fix after start or after the my-position button
	 * also recentres, reloads and fills the search box.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location != null){

		double lat =location.getLatitude();
		 double lng =location.getLongitude();
        // mCurCity follows the device while reverse geocoding of map moves may set it to another
        // city.
        mCurCity = location.getCity();
        GeoPoint point = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
        geoPoint = point;
        // The fix is converted from GCJ-02 to the map's Baidu coordinates before use, and
        // mSelfLocData is updated in place.
        GeoPoint fixPoint = CoordinateConvert.fromGcjToBaidu(point);
        mSelfLocData.latitude = fixPoint.getLatitudeE6() / 1E6;
        mSelfLocData.longitude = fixPoint.getLongitudeE6() / 1E6;
        
		if (isFirstLoc) {
			isFirstLoc = false;
			// Shares the object, so later fixes move mLocData too until another centre replaces
			// it.
			mLocData = mSelfLocData;
			mMapController.animateTo(fixPoint);
			
			//装载数据
			loadData(mLocData, true, false);
			
			//设置输入框
			mRequestWords = location.getAddrStr();
			mInputEt.setText(mRequestWords);
		}
		
		// Redraws the own marker only on a changed position; two identical fixes in a row draw
		// once.
		if (mLastTimeLocation.longitude != mSelfLocData.longitude ||
				mLastTimeLocation.latitude != mSelfLocData.latitude) {
			mLastTimeLocation.latitude = mSelfLocData.latitude;
			mLastTimeLocation.longitude = mSelfLocData.longitude;
			//显示自己的位置
			showMyLocation(fixPoint);
		}
		}
	}
	//获取最佳定位服务提供者
	private void getProvider() {
		// Picks the best enabled provider for fine accuracy at low power, allowing cost, and
		// stores it in provider.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);  
        criteria.setBearingRequired(false);  
        criteria.setCostAllowed(true);  
        criteria.setPowerRequirement(Criteria.POWER_LOW);  
        provider = locationManager.getBestProvider(criteria, true); 
	}
	

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	/**
	 * Stops location updates before destroying the map view, so no fix arrives for a destroyed
	 * map.
	 */
	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
		}
        mMapView.destroy();
		
        super.onDestroy();
	}
	
	/**
	 * 显示自己的位置.
	 * @param point
	 */
	private void showMyLocation(GeoPoint point) {
		// Keeps at most one own-location marker, removing the previous one before adding the new
		// item.
		if(mMyLocationOverlay.getAllItem().size() > 0)
		{
			mMyLocationOverlay.removeAll();
		}
		
		OverlayItem mItem = new OverlayItem(point, "self", "");
		mItem.setMarker(getResources().getDrawable(R.drawable.zhaochewei3));
        // The help popup over the own position opens the 临停 result list for the current centre, or
        // the text search for 包月 and 错峰 with request code mCategory.
        mHelpPop = new HelpIconPopOverlay(FindParkingActivity.this, mMapView, 
        		new PopupClickListener() {
			
			@Override
			public void onClickedPopup(int index) {
					if(mCategory == CATEGORY_LINTING) {
						Intent intent = new Intent(FindParkingActivity.this, LintingSearchResultActivity.class);
						intent.putExtra("lat", mLocData.latitude);
						intent.putExtra("lng", mLocData.longitude);
						intent.putExtra("addr", mRequestWords);
						startActivity(intent);
					} else if(mCategory == CATEGORY_BAOYUE) {
						Intent intent = new Intent(FindParkingActivity.this, FindParkInputActivity.class);
						intent.putExtra("city", mCurCity);
						intent.putExtra("request_words", mRequestWords);
						startActivityForResult(intent, mCategory);
					} else if(mCategory == CATEGORY_CUOFENG) {
						Intent intent = new Intent(FindParkingActivity.this, FindParkInputActivity.class);
						intent.putExtra("city", mCurCity);
						intent.putExtra("request_words", mRequestWords);
						startActivityForResult(intent, mCategory);
					}
				
			}
		});
        
        // Shown 70 above the point, higher than the park popups at 50.
        mHelpPop.show(point, 70);
        	
		mMyLocationOverlay.addItem(mItem);
		mMapView.refresh();
	}
	
	/**
	 * 根据ParkItem构建地图.
	 * 
	 * @param list
	 * @param setMap 
	 */
	private void buildOverlay(List<ParkItem> list, boolean setMap) {
		// Rebuilds all parking markers from list; mParkPopList is rebuilt in the same order so
		// marker index i maps to mParkPopList.get(i).
		mMyOverlay.removeAll();
		popshow = null;
		
		List<ParkItem> mRedList = new ArrayList<ParkItem>();
		List<ParkItem> mGreenList = new ArrayList<ParkItem>();
		List<ParkItem> mgrayList = new ArrayList<ParkItem>();
		if(list != null) {
			for (ParkItem item : list) {
				GeoPoint point = new GeoPoint((int)(item.getLat() * 1E6), (int)(item.getLng() * 1E6));
				OverlayItem mItem = new OverlayItem(point, item.getName(), "");
				
				// 临停 markers are coloured by free spaces: below 0 gray, 1 to 9 red, 10 or more
				// green; 0 gets no marker.
				if (mCategory == CATEGORY_LINTING) {
					int free = Integer.valueOf(item.getParkPublicFree());
					if(free < 10 && free > 0) {
						mRedList.add(item);
					} else if(free >= 10) {
						mGreenList.add(item);
					}else if(free < 0){
						mgrayList.add(item);
						
						mItem.setMarker(getResources().getDrawable(R.drawable.huisel));
						// Gray markers are added during this first pass, red and green ones after
						// it, so gray ones come first in the overlay.
						mMyOverlay.addItem(mItem);
					}								
				} else if (mCategory == CATEGORY_BAOYUE) {
					mItem.setMarker(getResources().getDrawable(R.drawable.pin_yue));
					mMyOverlay.addItem(mItem);
				} else if (mCategory == CATEGORY_CUOFENG) {
					mItem.setMarker(getResources().getDrawable(R.drawable.pin_cuo));
					mMyOverlay.addItem(mItem);
				}
			}
		}
		
		if(mCategory == CATEGORY_LINTING) {
			// E.g. frees 12, -1, 4 give markers gray(-1), red(4), green(12), and mParkPopList
			// lists the items in that same order.
			for(ParkItem item : mRedList) {
				GeoPoint point = new GeoPoint((int)(item.getLat() * 1E6), (int)(item.getLng() * 1E6));
				OverlayItem mItem = new OverlayItem(point, item.getName(), "");
				mItem.setMarker(getResources().getDrawable(R.drawable.pin_red));
				mMyOverlay.addItem(mItem);
			}
			
			for(ParkItem item : mGreenList) {
				GeoPoint point = new GeoPoint((int)(item.getLat() * 1E6), (int)(item.getLng() * 1E6));
				OverlayItem mItem = new OverlayItem(point, item.getName(), "");
				mItem.setMarker(getResources().getDrawable(R.drawable.pin_green));
				mMyOverlay.addItem(mItem);
			}
			// 顺序与标注添加顺序一致：灰、红、绿
			mgrayList.addAll(mRedList);
			mgrayList.addAll(mGreenList);
			mParkPopList = mgrayList;
		}
		else {
			// For 包月 and 错峰 the markers were added in list order, so a copy of the list (empty for a
			// null list) serves as the index map for taps (taps append to it).
			mParkPopList = list == null ? new ArrayList<ParkItem>() : new ArrayList<ParkItem>(list);
		}
		
		// Redraws the map so removed and added markers show at once.
		getMapView().refresh();
	}
	
	/**
	 * Handles a tap on marker i: toggles the category popup, adds a new marker for the item on
	 * top, appends the item to mParkPopList and recentres on it.
	 */
	private void onOverLayTap(int i) {
		ParkItem item = mParkPopList.get(i);
		GeoPoint point = new GeoPoint((int)(item.getLat() * 1E6), (int)(item.getLng() * 1E6));
		OverlayItem mItem = new OverlayItem(point, item.getName(), "");
		
		switch(mCategory) {
			case CATEGORY_LINTING:
				// Checked before the new marker is appended, so a second tap on the marker added
				// by the last tap closes the popup.
				if (mLintingPop != null && i == mPopedIndex) {
					mLintingPop.hidePop();
					mLintingPop = null;
				} else {
					mLintingPop = new LintingPopOverlay(FindParkingActivity.this, mMapView, 
					new PopupClickListener() {
						
						@Override
						public void onClickedPopup(int index) {
							Intent intent = new Intent(FindParkingActivity.this, LintingDetailActivity.class);
							intent.putExtra("park_id", item.getId());
							startActivity(intent);
						}
					});
					
					// Lots with negative free spaces show 未知 as free count; others show their
					// count.
					if(Integer.valueOf(item.getParkPublicFree()) < 0) {
						// A charge unit of "1" reads as per hour. Any other unit is shown as is,
						// e.g. price 5 with unit "2" gives "5元/2小时". A missing unit or price
						// shows "无数据", as the list row does.
						if (item.getChargeUnit() == null || item.getChargeUnitprice() == null) {
							mLintingPop.init(item.getName(), item.getDistance() + "", "未知",  "无数据");
						} else if (item.getChargeUnit().equals("1")) {
							mLintingPop.init(item.getName(), item.getDistance() + "", "未知",  item.getChargeUnitprice() + "元/小时");
						} else {
							mLintingPop.init(item.getName(), item.getDistance() + "", "未知",  item.getChargeUnitprice() + "元/" 
									+ item.getChargeUnit() + "小时");
						}
					} else {
						if (item.getChargeUnit() == null || item.getChargeUnitprice() == null) {
							mLintingPop.init(item.getName(), item.getDistance() + "", item.getParkPublicFree() + "",  "无数据");
						} else if (item.getChargeUnit().equals("1")) {
							mLintingPop.init(item.getName(), item.getDistance() + "", item.getParkPublicFree() + "",  item.getChargeUnitprice() + "元/小时");
						} else {
							mLintingPop.init(item.getName(), item.getDistance() + "", item.getParkPublicFree() + "",  item.getChargeUnitprice() + "元/" 
									+ item.getChargeUnit() + "小时");
						}
					}
					// Shown 50 above the point.
					mLintingPop.show(point, 50);
				}
				
				// The new marker uses the same colour rules as buildOverlay, so it covers the
				// tapped one with the same look.
				int free = Integer.valueOf(item.getParkPublicFree());
				if(free < 10 && free > 0) {
					mItem.setMarker(getResources().getDrawable(R.drawable.pin_red));
				} else if(free >= 10) {
					mItem.setMarker(getResources().getDrawable(R.drawable.pin_green));
				}else if(free < 0){
					mItem.setMarker(getResources().getDrawable(R.drawable.huisel));
				}
				mMyOverlay.addItem(mItem);
				// Appending keeps mParkPopList the same length as the overlay, so the new marker's
				// index also maps to its item.
				mParkPopList.add(item);
				mMapView.refresh();
				
				break;
			case CATEGORY_BAOYUE:
				// For 包月 and 错峰 the marker is appended before the toggle check; mPopedIndex still
				// refers to the previous tap at this point.
				mItem.setMarker(getResources().getDrawable(R.drawable.pin_yue));
				mMyOverlay.addItem(mItem);
				mParkPopList.add(item);
				mMapView.refresh();
				
				if (mBaoyuePop != null && i == mPopedIndex) {
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				} else {
					mBaoyuePop = new BaoyuePopOverlay(FindParkingActivity.this, mMapView, 
							new PopupClickListener() {
								
								@Override
								public void onClickedPopup(int index) {
									Intent intent = new Intent(FindParkingActivity.this, BaoyueDetailActivity.class);
									intent.putExtra("park_id", item.getId());
									startActivity(intent);
								}
					});
					
					// Uses the first product only, so getProductList must hold at least one item;
					// e.g. price 300 and month count 3 read as 300元/3月.
					ParkItem.ProductListItem product = item.getProductList().get(0);
					String time = product.getStartTime() + "-" + product.getEndTime();
					mBaoyuePop.init(item.getName(), time, product.getRemainAmount() + "",  product.getUnitPrice() + "元/" + product.getMonthNum() + "月");
					
					mBaoyuePop.show(point, 50);
				}
				break;
			case CATEGORY_CUOFENG:
				mItem.setMarker(getResources().getDrawable(R.drawable.pin_cuo));
				mMyOverlay.addItem(mItem);
				mParkPopList.add(item);
				mMapView.refresh();
				
				if (mCuofengPop != null && i == mPopedIndex) {
					mCuofengPop.hidePop();
					mCuofengPop = null;
				} else {
					mCuofengPop = new CuofengPopOverlay(FindParkingActivity.this, mMapView, 
							new PopupClickListener() {
								
								@Override
								public void onClickedPopup(int index) {
									Intent intent = new Intent(FindParkingActivity.this, CuofengDetailActivity.class);
									intent.putExtra("park_id", item.getId());
									startActivity(intent);
								}
					});
					
					// The 错峰 popup shows the opening window and the free-space count.
					String time = item.getOpenfrom() + "-" + item.getOpento();
					mCuofengPop.init(item.getName(), time, item.getParkPublicFree() + "");
					
					mCuofengPop.show(point, 50);
				}
				break;
		}
		
		mMapView.getOverlays().size();
		// Index of the marker just appended, e.g. 3 markers and a tap on index 1 add index 3, so
		// mPopedIndex becomes 3.
		mPopedIndex = mParkPopList.size() - 1;
		//移动到中心点
		mMapController.animateTo(point);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each return to this screen resets the input to keyboard mode, closing any voice mode left
	 * on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mInputType = INPUT_TYPE_KEYBOARD;
		mInputSwitchBtn.setImageResource(R.drawable.ic_voice);
		mInputEt.setVisibility(View.VISIBLE);
		mRecordBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Request code 0 is the 错峰 alert; codes 1 to 3 are the category that was active when search,
	 * voice or the help popup started, and result 1 carries the picked lat, lng and addr.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CUOFENG_ALERT_REQUEST) {
			// Result 5 from CuofengAlertActivity confirms the switch to 错峰. Any other result
			// leaves the category unchanged and shows its controls again.
			if(resultCode == 5) {
				//隐藏录音
				mPublish.setVisibility(View.VISIBLE);
				mInputSwitchBtn.setVisibility(View.GONE);
				mInputEt.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
				
				mTitleTv.setText(mCategoryRes[2]);
				
				//错峰
				mCategory = CATEGORY_CUOFENG;
				loadCuofengData(mLocData, true, false);
				
				//隐藏筛选
				mFilterBtn.setVisibility(View.GONE);
				
				//图层
				if(mLintingPop != null) {
					mLintingPop.hidePop();
					mLintingPop = null;
				}
				if(mBaoyuePop != null) {
					mBaoyuePop.hidePop();
					mBaoyuePop = null;
				}
			} else {
				// Alert not confirmed: the category stays as it was, and the list-mode control of
				// that category is shown again.
				iscuofeng = false;
				if(mViewType == 1) {
					(mCategory == CATEGORY_BAOYUE ? mFilterBtn : mFiltrate).setVisibility(View.VISIBLE);
				}
			}
		} else if(requestCode == CATEGORY_LINTING) {
			//临停搜索提交，跳转
			if(resultCode == 1) {
				// 临停 opens the result screen for the picked place instead of reloading here.
				Intent intent = new Intent(this, LintingSearchResultActivity.class);
				intent.putExtra("lat", data.getDoubleExtra("lat", 0));
				intent.putExtra("lng", data.getDoubleExtra("lng", 0));
				intent.putExtra("addr", data.getStringExtra("addr"));
				startActivity(intent);
			}
		} else if(requestCode == CATEGORY_BAOYUE) {
			if(resultCode == 1) {
				double lat = data.getDoubleExtra("lat", 0);
				double lng = data.getDoubleExtra("lng", 0);
				String address = data.getStringExtra("addr");
				mInputEt.setText(address);
				
				// Recentres without animation and replaces mLocData with a new object, so later
				// fixes no longer move the centre.
				GeoPoint point = new GeoPoint((int)(1E6 * lat), (int)(1E6 * lng));
				mMapController.setCenter(point);
				
				LocationData locData = new LocationData();
				locData.latitude = lat;
				locData.longitude = lng;
				mLocData = locData;
					
				loadBaoyueData(locData, true, false);
				
				// The search pin is replaced, so at most one pin stays on the map.
				mLocalOverlay.removeAll();
				OverlayItem item = new OverlayItem(point, "", "");
 			    item.setMarker(getResources().getDrawable(R.drawable.ic_sign));
				mLocalOverlay.addItem(item);
				mMapView.refresh();
			}
		} else if(requestCode == CATEGORY_CUOFENG) {
			if(resultCode == 1) {
				double lat = data.getDoubleExtra("lat", 0);
				double lng = data.getDoubleExtra("lng", 0);
				String address = data.getStringExtra("addr");
				mInputEt.setText(address);
				
				GeoPoint point = new GeoPoint((int)(1E6 * lat), (int)(1E6 * lng));
				mMapController.setCenter(point);
				
				LocationData locData = new LocationData();
				locData.latitude = lat;
				locData.longitude = lng;
				mLocData = locData;
					
				// Same flow as 包月, but loading 错峰 data.
				loadCuofengData(mLocData, true, false);
				
				mLocalOverlay.removeAll();
				OverlayItem item = new OverlayItem(point, "", "");
 			    item.setMarker(getResources().getDrawable(R.drawable.ic_sign));
				mLocalOverlay.addItem(item);
				mMapView.refresh();
			}
		}
	}

	/**
	 * 定位自己的图层(透明).
	 */
	class MyLocationFlagOverlay extends ItemizedOverlay {
		
		/**
		 * Own-location flag layer; its tap handler swallows taps.
		 */
		public MyLocationFlagOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		protected boolean onTap(int i) {
			// Returning true marks the tap handled and does nothing else.
			return true;
		}
	}
	
	/**
	 * 定位自己的图层.
	 */
	class MyLocOverlay extends ItemizedOverlay {
		
		/**
		 * Layer holding the single own-location marker drawn by showMyLocation.
		 */
		public MyLocOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		protected boolean onTap(int i) {
			// Taps on the own marker are swallowed; the help popup carries the actions.
			return true;
		}
	}
	/**
	 * 停车点的图层.
	 */
	class MyOverlay extends ItemizedOverlay {
		
		/**
		 * Layer of parking markers, rebuilt by buildOverlay and extended by onOverLayTap.
		 */
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			// The marker index goes straight to onOverLayTap, which relies on it matching
			// mParkPopList.
			onOverLayTap(i);
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 列表带下拉刷新头部，位置需减1
		ParkItem item = mParkList.get(position - 1);
		Intent intent = null;
		
		// mParkList is what the adapter shows, e.g. the filtered list for 包月, so the row maps to
		// the right item; the detail screen follows the category.
		switch (mCategory) {
			case CATEGORY_LINTING:
				intent = new Intent(this, LintingDetailActivity.class);
				break;
			case CATEGORY_BAOYUE:
				intent = new Intent(this, BaoyueDetailActivity.class);
				break;
			case CATEGORY_CUOFENG:
				intent = new Intent(this, CuofengDetailActivity.class);
				break;
		}
		
		if(intent != null) {
			intent.putExtra("park_id", item.getId());
			startActivity(intent);
		}
	}

	/** 再按一次退出程序 */
	private boolean isQuit = false;
	
	/**
	 * 退出程序.
	 */
	@Override
	public void onBackPressed() {
		// A second back press within 3000 ms finishes the activity and kills the process; the
		// first only shows a hint.
		if(isQuit) {
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			isQuit = true;
			quit();
		}
	}
	
	/**
	 * Posts the delayed reset of isQuit on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * 提示再按一次退出，3秒后复位.
	 */
	private void quit() {
		// Arms the exit and clears isQuit after 3000 ms, so a late second press starts over.
		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isQuit = false;
			}
		}, 3000);
	}
	
	/**========================== 比较器 ==========================*/
	/** 当前的比较器 */
	private Comparator<ParkItem> mCurComparator;
	
	/** 默认排序 */
	Comparator<ParkItem> mSortByDefault = new Comparator<ParkItem>() {
		// Every pair ties, so a stable sort keeps the server order.
		@Override
		public int compare(ParkItem lhs, ParkItem rhs) {
			return 0;
		}
	};
	
	/** 元/时 */
	Comparator<ParkItem> mSortByShi = new Comparator<ParkItem>() {
		// Ascending hourly price; Float.valueOf needs numeric text, and a unit of "0" gives an
		// infinite value.
		@Override
		public int compare(ParkItem lhs, ParkItem rhs) {
			// Items missing a unit or price sort after those that have them and tie with each
			// other. Price per hour is price divided by unit hours, e.g. 10 per 2 hours gives 5.0.
			if(lhs.getChargeUnit() == null || lhs.getChargeUnitprice() == null) {
				return rhs.getChargeUnit() == null || rhs.getChargeUnitprice() == null ? 0 : 1;
			}
			float lValue = Float.valueOf(lhs.getChargeUnitprice()) / Float.valueOf(lhs.getChargeUnit());
			
			if(rhs.getChargeUnit() == null || rhs.getChargeUnitprice() == null) {
				return -1;
			}
			float rValue = Float.valueOf(rhs.getChargeUnitprice()) / Float.valueOf(rhs.getChargeUnit());
			// The difference is scaled by 1000 and truncated to int, e.g. 5.0 versus 4.5 gives
			// 500, while gaps below 0.001 count as ties.
			return (int)((lValue * 1000 - rValue * 1000));
		}
	};
	
	/** 按次收费由低到高 */
	Comparator<ParkItem> mSortByCi = new Comparator<ParkItem>() {
		// Ascending daily charge; a missing charge counts as 0 and sorts first, e.g. null versus 8
		// gives -8.
		@Override
		public int compare(ParkItem lhs, ParkItem rhs) {
			int lValue = 0;
			int rValue = 0;
			
			if(lhs.getChargeDaily() != null) {
				lValue = Integer.valueOf(lhs.getChargeDaily());
			}			
			
			if(rhs.getChargeDaily() != null) {
				rValue = Integer.valueOf(rhs.getChargeDaily());
			}
			
			return lValue - rValue;
		}
	};
	
	/** 车位最多 */
	Comparator<ParkItem> mSortByChewei = new Comparator<ParkItem>() {
		// Descending by free spaces, with a missing value counted as 0.
		@Override
		public int compare(ParkItem lhs, ParkItem rhs) {
			int lValue = 0;
			int rValue = 0;
			
			if(lhs.getParkPublicFree() != null) {
				lValue = Integer.valueOf(lhs.getParkPublicFree());
			}
			
			if(rhs.getParkPublicFree() != null) {
				rValue = Integer.valueOf(rhs.getParkPublicFree());
			}
			
			// rValue minus lValue gives the descending order, e.g. lhs 3 and rhs 12 give 9, so 12
			// comes first.
			return rValue - lValue;
		}
	};
	
	/** 由近到远 */
	Comparator<ParkItem> mSortByJuli = new Comparator<ParkItem>() {
		// Ascending distance, with a missing value counted as 0.
		@Override
		public int compare(ParkItem lhs, ParkItem rhs) {
			float lValue = 0;
			float rValue = 0;
			
			if(lhs.getDistance() != null) {
				lValue = Float.valueOf(lhs.getDistance());
			}
			
			if(rhs.getDistance() != null) {
				rValue = Float.valueOf(rhs.getDistance());
			}
			
			// Scaled by 100 and truncated, e.g. 120.5 versus 120.3 gives 20, while gaps below 0.01
			// count as ties.
			return (int) ((lValue * 100 - rValue * 100));
		}
	};
	/*包月筛选*/
	private void baoyueFilter() {
		
		// Filters mOriginParkList by product type and month into a new mParkList, so the
		// unfiltered data stays for later filters; with no data it does nothing.
		if(mOriginParkList == null || mOriginParkList.size() == 0) {
			return;
		}
		
		List<ParkItem> list = new ArrayList<ParkItem>();
		for(ParkItem item : mOriginParkList) {
			int m = 0;
			// A missing month count counts as 0, which only a filter month of 0 matches.
			if(item.getMonthNum() != null) {
				m = Integer.valueOf(item.getMonthNum());
			}
			
			// With no type chosen every item passes; otherwise the type must match and the month
			// must be -1 or equal, e.g. type T with month 3 keeps a T item of "3" and drops one of
			// "6".
			if(mByFilterType == null ||(item.getProductType() != null && mByFilterType.equals(item.getProductType())
					&& (mByFilterMonth == -1 || mByFilterMonth == m))) {
				list.add(item);
			}
		}
		
		mParkList = list;
		mBaoyueAdapter.setData(mParkList);
		
		// An empty result clears the markers while the adapter shows the empty list; otherwise
		// markers are rebuilt from the filtered list.
		if(list.size() == 0) {
			mMyOverlay.removeAll();
			mMapView.refresh();
		} else {
			buildOverlay(mParkList, false);
		}
	}
}
