/*
 * Shows a driving route from the device's first location fix to a destination passed in launch
 * extras, and manages an active parking booking. onCreate reads the extras, sets up the map,
 * starts LocationClient and binds an MKSearch listener. On the first fix, onReceiveLocation
 * centres the map and starts a driving search, and onGetDrivingRouteResult draws the first route
 * and puts its time and distance in the title. In booking mode a 15-minute reminder is posted on
 * mHandler. The cancel and enter actions call AppServer, and on success stop the reminder, open
 * FindParkingActivity and finish.
 */
package com.dalvovan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.widget.ConfirmDlg;
import com.dalvovan.widget.LoadingDialog;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * 路径导航界面
 * 从哪里到哪里
 */
public class NavigateActivity extends BaseMapActivity implements View.OnClickListener ,BDLocationListener {
    /**
     * Request code that onActivityResult checks before taking a new destination from the returned
     * intent.
     */
    final static int REQUEST = 1;
    //标题
    private TextView mTitleTv;
    ///获取地图控件引用
    private MapView mMapView;
    private MapController mMapController;
    private MKSearch mSearch;

    /**
     * From the "book" extra; when true, onCreate shows the entry button and booking bar and posts
     * the reminder.
     */
    private boolean mBook = false;
    private Button mInButton;
    /**
     * Booking id from the "book_id" extra, sent to both unbookPark and doInPark.
     */
    private String mBookId;

    private Button mPhoneBtn;
    /**
     * From the "phone_park" extra; a null or empty value makes the phone button show a toast
     * instead of dialing.
     */
    private String mParkPhone;
    private View mBookBar;
    private TextView mBookText;
    /**
     * Booked park from the application; when null the booking bar is not filled and the cancel
     * dialog shows an empty park name.
     */
    private ParkItem mPark;

    private LoadingDialog mLoadingDlg;

    /**
     * Destination in degrees from the "end_lat"/"end_lng" extras, defaulting to 0 when absent;
     * converted to E6 integers only when the search is built.
     */
    private double mEndLat;
    private double mEndLng;

    /**
     * From the "sp" extra; true allows back navigation and makes the right button jump to
     * FindParkingActivity, false turns this screen into the booking wait page.
     */
    private boolean flag = false;

    /**
     * 定位SDK
     */
    private LocationClient mLocClient;
    private LocationData mLocData;
    private MyLocationOverlay mMyLocationOverlay;
    /**
     * Makes the map centring, route search and overlay setup run once; later fixes only overwrite
     * mLocData's coordinates.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private LocationData mSelfLocData;

    /**
     * Created while the activity is built on the main thread, so mTick runs on the UI thread and
     * can show a dialog.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores the new end point; the route search reads it on the first location fix.
        if (requestCode == REQUEST) {
            mEndLat = data.getDoubleExtra("end_lat", 0);
            mEndLng = data.getDoubleExtra("end_lng", 0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);
        //标题
        mTitleTv = (TextView) findViewById(R.id.header_title);
        mTitleTv.setTextSize(14);

        Button back = (Button) findViewById(R.id.left_btn);
        Button index = (Button) findViewById(R.id.right_btn);
        back.setText(R.string.clear);
        index.setText(R.string.index);
        back.setOnClickListener(this);
        index.setOnClickListener(this);


        flag = getIntent().getBooleanExtra("sp", false);
        // Without "sp" the right button becomes cancel booking and the left button is hidden, and
        // onBackPressed ignores back, so the page is left only through a successful cancel or
        // entry.
        if (!flag) {
            index.setText("取消预订");
            index.setPadding(5, 5, 5, 5);
            index.setTextSize(16);
            back.setVisibility(View.GONE);
            mTitleTv.setText("等待入场");
            mTitleTv.setTextSize(20);
        }


        mParkPhone = getIntent().getStringExtra("phone_park");
        mBook = getIntent().getBooleanExtra("book", false);
        mBookId = getIntent().getStringExtra("book_id");

        mBookBar = findViewById(R.id.book_bar);
        mBookText = (TextView) findViewById(R.id.book_text);

        mPhoneBtn = (Button) findViewById(R.id.btn_phone);
        mInButton = (Button) findViewById(R.id.btn_in);


        //地图初始化
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapController = mMapView.getController();   //得到mMapView的控制权,可以用它控制和驱动平移和缩放
        mMapController.setZoom(17);    //设置放缩等级

        // A missing extra gives 0, so the route would end at point (0,0).
        mEndLat = getIntent().getDoubleExtra("end_lat", 0);
        mEndLng = getIntent().getDoubleExtra("end_lng", 0);

        mLocClient = new LocationClient(this);
        mLocData = new LocationData();
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all");
        option.setCoorType("bd0911");
        // A 1000 ms scan span asks for repeated fixes, but only the first one drives the search.
        option.setScanSpan(1000);
        option.setPriority(1);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mMyLocationOverlay = new MyLocationOverlay(mMapView);
        mMyLocationOverlay.enableCompass();
        mMyLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);

        //搜索查路线
        mSearch = new MKSearch();
        ParkingApplication app = (ParkingApplication) this.getApplication();
        // Search shares the application's map manager; of all callbacks only the driving result is
        // handled.
        mSearch.init(app.mBMapManager, new MKSearchListener() {

            @Override
            public void onGetPoiResult(MKPoiResult res, int type, int error) {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult res,
                                                int error) {
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                int error) {
                // A null result leaves the map and title as they were; the error code is not read,
                // and only plan 0, route 0 is used.
                if (res != null) {
                    //地图覆盖物将路劲标注出来
                    RouteOverlay routeOverlay = new RouteOverlay(NavigateActivity.this, mMapView);
                    //此处仅展示一个方案作为示例
                    routeOverlay.setData(res.getPlan(0).getRoute(0));
                    //获取导航路线距离，单位：米
                    int distance = res.getPlan(0).getRoute(0).getDistance();
                    float fDistance = distance;
                    String distancestr = "约" + distance + "米";
                    // Distances up to 1000 m stay in metres, e.g. "约1000米"; 2500 m becomes 2.5 and
                    // "#.00" formats it as "2.50", giving "约2.50公里".
                    if (distance > 1000) {
                        fDistance = fDistance / 1000;
                        DecimalFormat fnum = new DecimalFormat("#.00");
                        StringBuffer sb = new StringBuffer("");
                        String dd = fnum.format(fDistance, sb, new FieldPosition(2)).toString();
                        distancestr = "约" + dd + "公里";
                    }
                    int time = res.getPlan(0).getRoute(0).getTime();
                    // Time is split into hours and minutes and leftover seconds are dropped: 3725
                    // gives h=1, m=(125)/60=2, so "1小时2分".
                    int h = time / 3600;
                    int m = (time % 3600) / 60;
                    String timestr = h + "小时" + m + "分";
                    String forpath = "路径概览\n" + timestr + " - " + distancestr;
                    mTitleTv.setText(forpath);
                    // Each result adds another route overlay to the map; refresh redraws it.
                    mMapView.getOverlays().add(routeOverlay);
                    mMapView.refresh();
                }

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                int error) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult result, int error) {

            }

            @Override
            public void onGetPoiDetailSearchResult(int type, int iError) {

            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult result, int type,
                                            int error) {

            }

        });
        mLoadingDlg = new LoadingDialog(this, "正在取消...");
        // Booking mode: the booking bar appears only when the application holds a park, while the
        // entry button and reminder start either way.
        if (mBook) {
            ParkingApplication application = (ParkingApplication) this.getApplication();
            mPark = application.getBookPark();
            if (mPark != null) {
                String msg = "您已预定" + mPark.getName() + "停车场的临停车位";
                mBookText.setText(msg);
                mBookBar.setVisibility(View.VISIBLE);
                mPhoneBtn.setOnClickListener(this);
            }

            mInButton.setVisibility(View.VISIBLE);
            mInButton.setOnClickListener(this);
            startTick();
        }
    }

    private void startTick() {
        // One-shot reminder after 15*60*1000 = 900000 ms; it does not repeat.
        mHandler.postDelayed(mTick, 15 * 60 * 1000);
    }

    /**
     * Removes a pending mTick; each caller opens FindParkingActivity and finishes this screen itself.
     */
    private void stopTick() {
        mHandler.removeCallbacks(mTick);

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed in booking-wait mode so the booking is not left without cancelling or
        // entering.
        if (flag) {
            super.onBackPressed();
        } else {
            return;
        }
    }

    @Override
    protected MapView getMapView() {
        // Returns the map view found in onCreate so the base class can reach it.
        return mMapView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Only reachable in sp mode, since the left button is hidden otherwise.
                finish();
                break;
            case R.id.right_btn:
                if (flag) {
                    // CLEAR_TOP drops any activities above an existing FindParkingActivity in the
                    // task before it is shown.
                    stopTick();
                    Intent findIntent = new Intent(NavigateActivity.this, FindParkingActivity.class);
                    findIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    findIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(findIntent);
                    finish();
                } else {
                    //取消预定
                    final ConfirmDlg dlg = new ConfirmDlg(this);
                    dlg.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            mLoadingDlg.setText("正在取消...");
                            mLoadingDlg.show();
                            AppServer.getInstance().unbookPark(mBookId, new OnAppRequestFinished() {
                                @Override
                                public void onAppRequestFinished(int status, String msg, Object obj) {
                                    // Status 1 is success; any other status keeps the page and
                                    // shows the server message.
                                    if (status == 1) {
                                        stopTick();
                                        Intent findIntent = new Intent(NavigateActivity.this, FindParkingActivity.class);
                                        findIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        findIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(findIntent);
                                        finish();
                                    } else {
                                        Toast.makeText(NavigateActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                    mLoadingDlg.dismiss();
                                }
                            });
                        }
                    });
                    // Park name is shown in red via HTML; an absent park leaves the name empty.
                    String mtext = "您确定取消<font color =\"#c00000\">"
                            + (mPark != null ? mPark.getName() : "") + "</font>预定的<br/><center>临停车位</center>?";
                    Spanned stext = Html.fromHtml(mtext);
                    dlg.show(stext);
                }
                break;
            case R.id.btn_phone:
                if (mParkPhone == null || mParkPhone.length() == 0) {
                    Toast.makeText(NavigateActivity.this, "此停车场管理者未预留电话号码", Toast.LENGTH_SHORT).show();

                } else {
                    // ACTION_CALL dials directly rather than opening the dialer, which Android
                    // allows only with the call-phone permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + mParkPhone));
                    startActivity(intent);
                }
                break;
            case R.id.btn_in:
                // Only a success cancels the reminder, opens FindParkingActivity with
                // FLAG_ACTIVITY_NEW_TASK and finishes; a failure keeps the page for another try.
                AppServer.getInstance().doInPark(mBookId, new OnAppRequestFinished() {
                    @Override
                    public void onAppRequestFinished(int status, String msg, Object obj) {
                        if (status == 1) {
                            stopTick();
                            Intent findIntent = new Intent(NavigateActivity.this, FindParkingActivity.class);
                            findIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(findIntent);
                            finish();
                            Toast.makeText(NavigateActivity.this,
                                    "信息提交成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NavigateActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is ignored, so isFirstLoc stays true and the next fix still starts the
        // search.
        if (location == null){
            return ;
        }

        mLocData.latitude = location.getLatitude();
        mLocData.longitude = location.getLongitude();
        if (isFirstLoc) {
            isFirstLoc = false;
            mLocData.accuracy = location.getRadius();
            // Degrees scaled to integer E6 units with truncation, e.g. 39.9 becomes 39900000.
            int lat1 =(int) (mLocData.latitude * 1E6);
            int lon1 =(int) ( mLocData.longitude * 1E6);
            GeoPoint pt1 = new GeoPoint(lat1, lon1);
            MKPlanNode planNode1 = new MKPlanNode();
            // The fix is converted from GCJ to Baidu coordinates, and that converted point is used
            // for the map centre, the route start and the marker.
            GeoPoint startPoint =CoordinateConvert.fromGcjToBaidu(pt1);
            mMapController.animateTo(startPoint);
            planNode1.pt = startPoint;
            MKPlanNode planNode2 = new MKPlanNode();
            // The destination is used as given, without the coordinate conversion applied to the
            // start.
            planNode2.pt = new GeoPoint((int) (mEndLat * 1E6),(int) (mEndLng * 1E6));
            mSearch.setDrivingPolicy(0);
            // City arguments are null; the result arrives asynchronously in
            // onGetDrivingRouteResult.
            mSearch.drivingSearch(null, planNode1, null, planNode2);
            // Location data is replaced with the converted point so the marker sits at the route
            // start.
            mLocData.latitude = startPoint.getLatitudeE6() / 1e6;
            mLocData.longitude = startPoint.getLongitudeE6() / 1e6;
            // The overlay is set and added only on this first fix.
            mMyLocationOverlay.setData(mLocData);
            mMapView.getOverlays().add(mMyLocationOverlay);
            mMapView.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the reminder dialog from being shown after the activity
        // is destroyed.
        stopTick();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
        }
        // Map is destroyed after the location client stops delivering fixes that touch it.
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

    /**
     * Reminder shown once after 15 minutes in booking mode: OK only dismisses the dialog and no
     * server call is made, so entering or giving up still needs the page's own buttons.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final ConfirmDlg dlg = new ConfirmDlg(NavigateActivity.this);
            dlg.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.setOkText("我已入场");
            dlg.setCancelText("确认放弃");
            dlg.show("您预订的车位已到达15分钟，如您还未进入停车场库车位将不再保留");
        }
    };

}
