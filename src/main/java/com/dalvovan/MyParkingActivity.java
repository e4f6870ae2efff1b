/*
 * Shows the logged-in user's parking products, either as a list or as map markers, and lets the
 * user switch products, open a popup for each location and start navigation to it. onCreate builds
 * the views and calls loadParkProductList, whose server callback fills mProductList and passes the
 * first product to loadParkInfo. Picking another product in the drop-down popup sets mCurIndex and
 * calls loadParkInfo again. loadParkInfo stores that product's entries in mParkList, puts entry 0
 * in the list header and the rest in the list, then calls initMap to place one marker per entry
 * and onOverLayTap(0) to open the first popup. Marker taps reach onOverLayTap through MyOverlay,
 * and the popup's dialog picks a navigation target from a saved preference or from a selection
 * dialog.
 */
package com.dalvovan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.popupOverlay.BaoyuePopOverlay;
import com.dalvovan.popupOverlay.BasePopOverlay;
import com.dalvovan.popupOverlay.CuofengPopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.MyParkProductItem;
import com.dalvovan.utils.SharedPreferencesHelper;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.MessageDialog;
import com.dalvovan.widget.MyParkDialog;
import com.dalvovan.widget.SelectNavigationDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseIndexMapActivity and hands it the map through getMapView. It handles clicks on the
 * switch button and the bottom bar itself in onClick.
 */
public class MyParkingActivity extends BaseIndexMapActivity implements View.OnClickListener {

    private Button mSwitchBtn; /** 视图切换按钮 */
    private ListView mListView; /** 停车列表 */
    private MapView mMapView; /** 地图View */
    /**
     * 1 means the list is shown and 2 means the map is shown. onClick toggles between the two, and
     * any other value makes the switch button do nothing.
     */
    private int mViewType = 1; /** 当前视图类型 */
    /**
     * Taken from mMapView in onCreate and used for zoom, click handling and moving the camera to
     * the first entry in initMap.
     */
    private MapController mMapController = null;
    private Button mBottomBar; /** 停车Item点击区域 */
    private ParkProductAdapter mParkProductAdapter; /** 产品列表适配器 */
    /**
     * Drop-down holding mParkListView, anchored under the title view. The bottom bar toggles it,
     * and it is dismissed after a product is picked.
     */
    private PopupWindow mParkPopup;
    private ListView mParkListView; /** 产品列表View */
    private View mBackgroundFrame; /** List透明背景 */
    /**
     * Index into mProductList and into the drop-down rows. initMap reads it to find the product's
     * marker type, and ParkProductAdapter reads it to mark the selected row. It starts at 0,
     * matching the first product that is loaded automatically.
     */
    private int mCurIndex = 0; /** 当前选择的停车编号 */
    private LoadingDialog mLoadingDlg;
    /**
     * Shows entries 1 to n-1 of mParkList in mListView, because entry 0 goes into the list header.
     */
    private ParkAdapter mAdapter;
    /**
     * Map overlay holding one marker per entry of the current product. initMap empties and refills
     * it, and its taps go to onOverLayTap.
     */
    MyOverlay mMyOverlay;
    /**
     * Entries of the product now shown. Index i here equals marker index i in mMyOverlay and the
     * index passed to onOverLayTap. Entry 0 also feeds the header, the marker type and the list
     * layout choice.
     */
    private List<MyParkProductItem.ProductList> mParkList;
    private TextView hProductName; /** 头部标题 */
    private TextView hAddress; /** 头部车位名称 */
    private TextView hTimeQuantum; /** 头部租赁时间 */
    private TextView hPrice; /** 头部停车单价 */
    private View mTitleView; /** Activity标题 */
    /**
     * Popup currently open on the map, or null. onOverLayTap replaces it when it opens one and
     * sets it to null when a second tap closes it.
     */
    BasePopOverlay mPopup = null;
    /**
     * Index in mParkList of the entry whose popup was last opened, or -1 for none. Together with
     * mPopup it lets a second tap on the same marker close the popup instead of reopening it.
     */
    private int mCurPopIndex = -1;
    private TextView mListHeaderTitle; /** 错峰List Header 标题 */
    private ImageView mListHeaderTag1; /** 错峰List Header */
    private ImageView mListHeaderTag2; /** 错峰List Header */
    private TextView mzhuPark; /** 错峰list header 车位名称 */
    private TextView mfreePark; /** 错峰list header 空车位 */
    private TextView mparkAddr; /** 错峰list parkAddr; */
    private View mbaoyueheader; /** 包月 */
    private View mcuofengheader; /** 错峰 */
    private String productId;
    /**
     * Products returned by the server, in the order the drop-down shows them. Index 0 is loaded
     * automatically after the request succeeds.
     */
    private List<MyParkProductItem> mProductList;

    /**
     * Builds the list, map and drop-down views, wires their listeners, then starts the product
     * request. The map stays hidden until the switch button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myparking);

        mTitleView = findViewById(R.id.title);
        mSwitchBtn = (Button) findViewById(R.id.btn_switch);
        // Routed to onClick, case btn_switch.
        mSwitchBtn.setOnClickListener(this);

        mBottomBar = (Button) findViewById(R.id.bottom_bar);
        // Routed to onClick, case bottom_bar, which toggles the product drop-down.
        mBottomBar.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listView);
        mMapView = (MapView) findViewById(R.id.mapView);
        // The controller zooms to level 17 and has click handling enabled, so marker taps can
        // reach MyOverlay.onTap.
        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        mMapController.setZoom(17.0f);
        mBackgroundFrame = findViewById(R.id.backgroundframe);

        // Created here but attached to mListView only in loadParkInfo, after the server data has
        // arrived.
        mAdapter = new ParkAdapter(this);
        // The header holds two alternative blocks, baoyue_header and cuofengHearder. loadParkInfo
        // shows one and hides the other depending on entry 0's attr3.
        View header = getLayoutInflater().inflate(R.layout.my_park_header, null);
        mListHeaderTitle = (TextView) header.findViewById(R.id.item_title);
        mListHeaderTag1 = (ImageView) header.findViewById(R.id.tag_iv1);
        mListHeaderTag2 = (ImageView) header.findViewById(R.id.tag_iv2);
        mzhuPark = (TextView) header.findViewById(R.id.zhu_park);
        mfreePark = (TextView) header.findViewById(R.id.free_parking);
        mparkAddr = (TextView) header.findViewById(R.id.address_park);
        mbaoyueheader = header.findViewById(R.id.baoyue_header);
        mcuofengheader = header.findViewById(R.id.cuofengHearder);
        hProductName = (TextView) header.findViewById(R.id.title_pro);
        hAddress = (TextView) header.findViewById(R.id.address_parking);
        hTimeQuantum = (TextView) header.findViewById(R.id.time_quantum);
        hPrice = (TextView) header.findViewById(R.id.money);

        // Added before any adapter is set on mListView, which older ListView versions require for
        // header views.
        mListView.addHeaderView(header);
        // Shown by loadParkProductList and dismissed at the end of its callback.
        mLoadingDlg = new LoadingDialog(this, R.string.loading);

        // 停车选择相关
        mParkListView = new ListView(this);
        // The drop-down list has no header, so position here is the index in mProductList and in
        // mParkProductAdapter.
        mParkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before loadParkInfo, because initMap looks up the product through
                // mParkProductAdapter.getItem(mCurIndex).
                mCurIndex = position;

                final MyParkProductItem item = (MyParkProductItem) mParkProductAdapter.getItem(position);
                loadParkInfo(item);
                // Closed only after the new product has been loaded into the list, header and map.
                mParkPopup.dismiss();
            }
        });

        // Needs mMapView already assigned, because getMapView returns it. pin_green is the default
        // marker, kept for entries whose type is neither SP nor MP.
        mMyOverlay = new MyOverlay(getResources().getDrawable(R.drawable.pin_green), getMapView());
        // Added before any data loads, so the markers initMap adds later are drawn on this map.
        mMapView.getOverlays().add(mMyOverlay);

        mParkProductAdapter = new ParkProductAdapter(this);
        mParkListView.setAdapter(mParkProductAdapter);
        mParkListView.setCacheColorHint(Color.TRANSPARENT);
        // The popup spans the full width, and its height wraps the product rows.
        mParkPopup = new PopupWindow(mParkListView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParkPopup.setOutsideTouchable(true);
        mParkListView.setItemsCanFocus(false);
        mParkPopup.setFocusable(true);

        // Only starts the request; the list, header and map are filled in its callback.
        loadParkProductList();

        // 默认显示列表
        mMapView.setVisibility(View.GONE);
        // The list is shown first, matching mViewType = 1, so the switch button is labelled to
        // offer the map.
        mSwitchBtn.setText(R.string.map);

    }

    /**
     * Returns the map view found in onCreate; it is null if called before that lookup.
     */
    @Override
    protected MapView getMapView() {
        return mMapView;
    }

    /**
     * Shows the loading dialog and requests the products for the logged-in user's id. The callback
     * fills the drop-down and loads the first product, or closes the screen when the user has
     * none.
     */
    private void loadParkProductList() {
        mLoadingDlg.show();

        // Requires login info to be present, since getId is called on it directly.
        LoginInfo loginInfo = AppServer.getInstance().getLoginInfo();
        AppServer.getInstance().getMyParkProduct(loginInfo.getId(), new OnAppRequestFinished() {

            @Override
            public void onAppRequestFinished(int status, String msg, Object data) {
                // Status 1 is success. Any other status shows the server's msg in a toast and
                // leaves the list and map empty.
                if (status == 1) {
                    // Unchecked cast: on status 1, data must be a List<MyParkProductItem>.
                    mProductList = (List<MyParkProductItem>) data;

                    // The drop-down gets the list before the size check, so it also receives an
                    // empty or null list.
                    mParkProductAdapter.setData(mProductList);
                    // The first product is loaded automatically. mCurIndex is still 0 at this
                    // point, which matches it.
                    if (mProductList != null && mProductList.size() > 0) {
                        MyParkProductItem first = mProductList.get(0);
                        loadParkInfo(first);
                    } else {
                        // When there are no products, a message dialog says none have been bought,
                        // and its OK button dismisses it and finishes the activity.
                        final MessageDialog dlg = new MessageDialog(MyParkingActivity.this);
                        dlg.setOkListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                finish();
                            }
                        });
                        dlg.show("您还没有购买车位哦！");
                    }
                } else {
                    Toast.makeText(MyParkingActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                // Runs on every callback path, success or failure, after the result has been
                // handled.
                mLoadingDlg.dismiss();
            }

        });
    }

    /**
     * Fills the list, header, bottom bar and map for one product. Preconditions: item's product
     * list has at least one entry, because entry 0 is read unconditionally. Item must also be the
     * product at mCurIndex, because initMap reads the type from there.
     */
    private void loadParkInfo(MyParkProductItem item) {
        // The bottom bar uses the product summary's park name, while the header uses entry 0's own
        // park name.
        String parkName = item.getProduct().getParkName();
        String orderPlate = item.getOrderPlate();
        // Stays empty unless entry 0's attr3 is SP or MP, so the bottom bar may end with just
        // spaces.
        String productCat = "";


            // Shared with onOverLayTap and ParkAdapter; setting it here changes what both read.
            mParkList = item.getProductList();
            // The new list holds only the entries after the first.
            List<MyParkProductItem.ProductList> adptList = new ArrayList<MyParkProductItem.ProductList>();
            // Starts at 1 to skip the header entry. With 3 entries the list shows entries 1 and 2;
            // with 1 entry the list is empty and only the header shows.
            for (int i = 1; i < mParkList.size(); i++) {
                adptList.add(mParkList.get(i));
            }
            mAdapter.setData(adptList);
            // The adapter is set again on every load, so the list rebuilds with the new entries
            // and the new layout choice in ParkAdapter.
            mListView.setAdapter(mAdapter);
            // When attr3 of the first entry is null, or is neither SP nor MP, the header is left
            // unchanged and productCat stays empty.
            if (mParkList.get(0).getAttr3()!=null) {
                // item.getProductList() is the same list just stored in mParkList, so this tests
                // entry 0's attr3, already known to be non-null.
                if (item.getProductList().get(0).getAttr3().equals("SP")) {
                    // "包月" is used only for the bottom bar label. The monthly header block is
                    // shown and the off-peak block hidden.
                    productCat = "包月";
                    mbaoyueheader.setVisibility(View.VISIBLE);
                    mcuofengheader.setVisibility(View.GONE);
                    //Header
                    hProductName.setText(mParkList.get(0).getParkName());
                    hAddress.setText(mParkList.get(0).getParkAddress());
                    // A monthNum of "1" gives the price unit "元/月"; any other value puts the count
                    // in, e.g. "3" gives "元/3月".
                    if (mParkList.get(0).getMonthNum().equals("1")) {
                        // The price is cut at its last dot, so "300.00" shows as "￥300" in the
                        // #ff8040 colour span that Html.fromHtml renders. The unit price must
                        // contain a dot, or substring gets -1 as its end.
                        hPrice.setText(Html.fromHtml("单价" + "<font color=\"#ff8040\">￥"
                                + mParkList.get(0).getUnitPrice().substring(0, mParkList.get(0).getUnitPrice().lastIndexOf(".")) + "</font>元/月"));
                    } else {
                        // Same truncation as above, with the month count in the unit. For example,
                        // "900.00" with monthNum "3" shows "￥900元/3月".
                        hPrice.setText(Html.fromHtml("单价" + "<font color=\"#ff8040\">￥"
                                + mParkList.get(0).getUnitPrice().substring(0, mParkList.get(0).getUnitPrice().lastIndexOf(".")) + "</font>元/" + mParkList.get(0).getMonthNum() + "月"));
                    }
                    // Shown as "start-end", joined by a single hyphen.
                    hTimeQuantum.setText(mParkList.get(0).getStartTime() + "-" + mParkList.get(0).getEndTime());
                } else if (item.getProductList().get(0).getAttr3().equals("MP")) {
                    // For MP, the off-peak header is shown with the product name plus " (主+客)",
                    // entry 0's park name and address, and its attr1 as the free-space text.
                    productCat = "错峰";
                    mbaoyueheader.setVisibility(View.GONE);
                    mcuofengheader.setVisibility(View.VISIBLE);
                    mListHeaderTitle.setText(item.getProductName() + " (主+客)");
                    mzhuPark.setText(mParkList.get(0).getParkName());
                    mparkAddr.setText("地址：" + mParkList.get(0).getParkAddress());
                    // attr1 is shown as-is here; ParkAdapter parses the same value of entry 0 as
                    // an integer to choose its row layout.
                    mfreePark.setText(mParkList.get(0).getAttr1());
                }
            }

        // Plate, park name and category joined by two spaces, e.g. plate "A12345" at "ParkX" as SP
        // gives "A12345  ParkX  包月".
        mBottomBar.setText(orderPlate + "  " + parkName + "  " + productCat);
        // The map gets markers for every entry, including entry 0, unlike the list.
        initMap(item.getProductList());
        // Closes the previous product's popup first, so this opens the popup for entry 0.
        if (null != mPopup) mPopup.hidePop();
        // Reset so that onOverLayTap(0) does not take entry 0 for an already open popup and close
        // it instead of opening one.
        mCurPopIndex = -1;
        // Opens the popup for entry 0, which is also the entry initMap centred the map on.
        onOverLayTap(0);
    }

    /**
     * Rebuilds the overlay with one marker per entry, all using the marker picked from entry 0's
     * attr3, and moves the camera to the first entry.
     */
    private void initMap(List<MyParkProductItem.ProductList> list) {
        // Drops the previous product's markers so only the current product's locations remain.
        mMyOverlay.removeAll();
        int i = 0;
        // The type comes from the product at mCurIndex, not from the list parameter, so mCurIndex
        // must already point at the product being shown.
        MyParkProductItem item = (MyParkProductItem) mParkProductAdapter.getItem(mCurIndex);
        String type = item.getProductList().get(0)
                .getAttr3();
        for (MyParkProductItem.ProductList info : list) {
            // Degrees are multiplied by one million and truncated to int, latitude first: 22.5 and
            // 114.25 become 22500000 and 114250000.
            GeoPoint tpoint = new GeoPoint((int) (info.getParkLat() * 1e6),
                    (int) (info.getParkLng() * 1e6));

            // The marker's title is the park name; its snippet is empty.
            OverlayItem item1 = new OverlayItem(tpoint, info.getParkName(), "");
            // When type is null or neither SP nor MP, the item keeps the overlay's default
            // pin_green marker.
            if (null != type) {
                if (type.equals("SP")) {
                    item1.setMarker(getResources().getDrawable(R.drawable.pin_yue));
                } else if (type.equals("MP")) {
                    item1.setMarker(getResources().getDrawable(R.drawable.pin_cuo));
                }
            }
            // Only the first entry moves the camera; the rest are just added.
            if (i == 0) {
                mMapController.animateTo(tpoint);
            }
            i++;
            mMyOverlay.addItem(item1);
        }
        // Redraws the map so the new markers appear.
        mMapView.refresh();
    }

    /**
     * Handles the two buttons registered in onCreate; other ids fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch:
                // Back to the list: the list and its background frame become visible again. The
                // map's own visibility is not changed here.
                if (mViewType == 2) {
                    mViewType = 1;
                    mListView.setVisibility(View.VISIBLE);
                    mBackgroundFrame.setVisibility(View.VISIBLE);
                    mSwitchBtn.setText(R.string.map);
                } else if (mViewType == 1) {
                    // To the map: the list is removed from layout, and the background frame is
                    // made invisible but keeps its space.
                    mViewType = 2;
                    mListView.setVisibility(View.GONE);
                    mBackgroundFrame.setVisibility(View.INVISIBLE);
                    mMapView.setVisibility(View.VISIBLE);
                    mSwitchBtn.setText(R.string.list);
                }
                break;

            case R.id.bottom_bar:
                // The bottom bar toggles the drop-down: a second press closes it.
                if (mParkPopup.isShowing()) {
                    mParkPopup.dismiss();
                } else {
                    // Re-attaching the adapter rebuilds the rows, so the selection mark follows
                    // the current mCurIndex.
                    mParkListView.setAdapter(mParkProductAdapter);
                    // Drops down below the title view.
                    mParkPopup.showAsDropDown(mTitleView);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Forwards marker taps to onOverLayTap. initMap adds items in mParkList order, so the tapped
     * index is also the entry's index in mParkList.
     */
    class MyOverlay extends ItemizedOverlay {

        public MyOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        @Override
        protected boolean onTap(int i) {
            onOverLayTap(i);
            // Returns true so the overlay treats the tap as handled.
            return true;
        }
    }

    /**
     * Opens the popup for entry i of mParkList, or closes it when entry i's popup is already open.
     * Entries with a category other than SP or MP open nothing.
     */
    private void onOverLayTap(int i) {
        final MyParkProductItem.ProductList item = mParkList.get(i);
        // Same scaling as initMap: degrees times one million, truncated, latitude first.
        final GeoPoint tpoint = new GeoPoint((int) (item.getParkLat() * 1e6), (int) (item.getParkLng() * 1e6));
        // A second tap on the open entry hides the popup and nulls mPopup but keeps mCurPopIndex.
        // A third tap then finds mPopup null and reopens it.
        if (i == mCurPopIndex && null != mPopup) {
            mPopup.hidePop();
            mPopup = null;
            return;
        }

        // getProductCat must be non-null. A value other than SP or MP opens no popup.
        if (item.getProductCat().equals("SP")) {
            // SP entries get a BaoyuePopOverlay, set up after construction with name, "start-end",
            // free count and unitPrice plus "元/月". For example, "300.00" shows as "300.00元/月",
            // keeping the decimals the header drops.
            mPopup = new BaoyuePopOverlay(MyParkingActivity.this, mMapView, new PopupClickListener() {

                @Override
                public void onClickedPopup(int index) {
                    // A new park dialog is built on each popup click; its navigation button starts
                    // the flow below.
                    final MyParkDialog dialog = new MyParkDialog(MyParkingActivity.this);

                    dialog.setOnDaohangClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The saved choice picks the target: "myself" is the in-app
                            // NavigateActivity, "gaode_nav" the com.autonavi.minimap app, and
                            // "baidu_nav" the com.baidu.BaiduMap app. Any other value, including
                            // the default "not_set", shows the selection dialog.
                            String alwaysChooseWhich = SharedPreferencesHelper.getInstance(MyParkingActivity.this).getString("always_choose_nav", "not_set");
                            if (alwaysChooseWhich.equals("myself")) {
                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                // Passes sp = true and the entry's stored latitude and longitude,
                                // without conversion, as the destination.
                                itToNav.putExtra("sp", true);
                                itToNav.putExtra("end_lat", item.getParkLat());
                                itToNav.putExtra("end_lng", item.getParkLng());
                                startActivity(itToNav);
                            } else if (alwaysChooseWhich.equals("gaode_nav")) {
                                try {
                                    // Built as {lng, lat}, the order bd2gcj expects. It returns
                                    // latitude at index 0 and longitude at index 1, which the URI
                                    // uses as dlat and dlon.
                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                    double[] locgoogle = bd2gcj(loc);
                                    // The app is only started when its package is installed;
                                    // otherwise a toast asks the user to install it.
                                    if (isInstalled("com.autonavi.minimap")) {
                                        // The route URI carries the converted destination, and
                                        // setPackage limits the intent to that app.
                                        Intent navigate = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                        + "目的地" + // 目的地名称
                                                        "&dev=0&m=0&t=2&showType=1"));
                                        // 启动高德地图
                                        navigate.setPackage("com.autonavi.minimap");

                                        startActivity(navigate);

                                    } else {
                                        Toast.makeText(MyParkingActivity.this,
                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    // Any exception from conversion or launch is only printed; the
                                    // user sees nothing.
                                    e.printStackTrace();
                                }
                            } else if (alwaysChooseWhich.equals("baidu_nav")) {
                                //调用百度地图客户端导航
                                try {
                                    // 传入终点坐标并规划
                                    Intent navigate = Intent
                                            .getIntent("intent://map/direction?" +
                                                    "destination="
                                                    + item.getParkLat() + "," + item.getParkLng()

                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                    +
                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    // Intent.getIntent parses the intent: URI before the install
                                    // check, so a malformed URI goes to the catch even when the
                                    // app is missing. The destination uses the stored lat,lng
                                    // without conversion.
                                    if (isInstalled("com.baidu.BaiduMap")) {
                                        startActivity(navigate); // 启动调用
                                    } else {
                                        Toast.makeText(MyParkingActivity.this,
                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Selection dialog: the "always" listener starts the chosen target
                                // and saves the choice; the "just one" listener starts it without
                                // saving.
                                final SelectNavigationDialog dlg = new SelectNavigationDialog(MyParkingActivity.this);
                                dlg.setAlwaysListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // getChooseWhichNav returns the target: 1 is the in-app
                                        // navigation, 3 the Baidu map app and 5 the
                                        // com.autonavi.minimap app. Any other value does nothing.
                                        switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                            case 1:
                                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                                itToNav.putExtra("sp", true);
                                                itToNav.putExtra("end_lat", item.getParkLat());
                                                itToNav.putExtra("end_lng", item.getParkLng());
                                                startActivity(itToNav);

                                                // Saved after launching, so the next navigation
                                                // click goes straight to this target without the
                                                // dialog.
                                                SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "myself");
                                                break;
                                            case 3:
                                                //调用百度地图客户端导航
                                                try {
                                                    // 传入终点坐标并规划
                                                    Intent navigate = Intent
                                                            .getIntent("intent://map/direction?" +
                                                                    "destination="
                                                                    + item.getParkLat() + "," + item.getParkLng()

                                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                                    +
                                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                                    if (isInstalled("com.baidu.BaiduMap")) {
                                                        startActivity(navigate); // 启动调用

                                                        // Saved only when the app is installed and
                                                        // startActivity returned; a toast case leaves the
                                                        // choice unset.
                                                        SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "baidu_nav");
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 5:
                                                try {
                                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                                    double[] locgoogle = bd2gcj(loc);
                                                    if (isInstalled("com.autonavi.minimap")) {
                                                        Intent navigate = new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                                        + "目的地" + // 目的地名称
                                                                        "&dev=0&m=0&t=2&showType=1"));
                                                        // 启动高德地图
                                                        navigate.setPackage("com.autonavi.minimap");

                                                        startActivity(navigate);

                                                        // Written after startActivity inside the try, so any
                                                        // exception skips the save and the dialog appears
                                                        // again next time.
                                                        SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "gaode_nav");
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // Same three targets as the "always" listener, but nothing is
                                // saved, so the selection dialog shows again on the next click.
                                dlg.setJustOneListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                            case 1:
                                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                                itToNav.putExtra("sp", true);
                                                itToNav.putExtra("end_lat", item.getParkLat());
                                                itToNav.putExtra("end_lng", item.getParkLng());
                                                startActivity(itToNav);
                                                break;
                                            case 3:
                                                //调用百度地图客户端导航
                                                try {
                                                    // 传入终点坐标并规划
                                                    Intent navigate = Intent
                                                            .getIntent("intent://map/direction?" +
                                                                    "destination="
                                                                    + item.getParkLat() + "," + item.getParkLng()

                                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                                    +
                                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                                    if (isInstalled("com.baidu.BaiduMap")) {
                                                        startActivity(navigate); // 启动调用
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 5:
                                                try {
                                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                                    double[] locgoogle = bd2gcj(loc);
                                                    if (isInstalled("com.autonavi.minimap")) {
                                                        Intent navigate = new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                                        + "目的地" + // 目的地名称
                                                                        "&dev=0&m=0&t=2&showType=1"));
                                                        // 启动高德地图
                                                        navigate.setPackage("com.autonavi.minimap");

                                                        startActivity(navigate);

                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // The park dialog is closed before the selection dialog opens, so
                                // only one is on screen.
                                dialog.dismiss();
                                dlg.show();
                            }

                        }

                    });
                    // Shows the tapped entry's park name and address; item is captured from
                    // onOverLayTap, so each listener uses the entry that was tapped.
                    dialog.show(item.getParkName(), item.getParkAddress());
                }
            });
            ((BaoyuePopOverlay) mPopup).init(item.getParkName(), item.getStartTime() + "-" + item.getEndTime()
                    , item.getParkingFree(), item.getUnitPrice() + "元/月");
        } else if (item.getProductCat().equals("MP")) {
            // MP entries get a CuofengPopOverlay, set up with name, "start-end", free count and
            // park role. Its click handling repeats the SP branch's navigation flow exactly.
            mPopup = new CuofengPopOverlay(MyParkingActivity.this, mMapView, new PopupClickListener() {

                @Override
                public void onClickedPopup(int index) {
                    final MyParkDialog dialog = new MyParkDialog(MyParkingActivity.this);
                    dialog.setOnDaohangClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same preference dispatch as the SP branch, reading the same
                            // "always_choose_nav" key, so a choice saved from either popup type
                            // applies to both.
                            String alwaysChooseWhich = SharedPreferencesHelper.getInstance(MyParkingActivity.this).getString("always_choose_nav", "not_set");
                            if (alwaysChooseWhich.equals("myself")) {
                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                itToNav.putExtra("sp", true);
                                itToNav.putExtra("end_lat", item.getParkLat());
                                itToNav.putExtra("end_lng", item.getParkLng());
                                startActivity(itToNav);
                            } else if (alwaysChooseWhich.equals("gaode_nav")) {
                                try {
                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                    double[] locgoogle = bd2gcj(loc);
                                    if (isInstalled("com.autonavi.minimap")) {
                                        Intent navigate = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                        + "目的地" + // 目的地名称
                                                        "&dev=0&m=0&t=2&showType=1"));
                                        // 启动高德地图
                                        navigate.setPackage("com.autonavi.minimap");

                                        startActivity(navigate);

                                    } else {
                                        Toast.makeText(MyParkingActivity.this,
                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (alwaysChooseWhich.equals("baidu_nav")) {
                                //调用百度地图客户端导航
                                try {
                                    // 传入终点坐标并规划
                                    Intent navigate = Intent
                                            .getIntent("intent://map/direction?" +
                                                    "destination="
                                                    + item.getParkLat() + "," + item.getParkLng()

                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                    +
                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    if (isInstalled("com.baidu.BaiduMap")) {
                                        startActivity(navigate); // 启动调用
                                    } else {
                                        Toast.makeText(MyParkingActivity.this,
                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                Toast.LENGTH_SHORT).show();

                                    }
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Same selection dialog as the SP branch: "always" saves the
                                // choice after launching, "just one" does not.
                                final SelectNavigationDialog dlg = new SelectNavigationDialog(MyParkingActivity.this);
                                dlg.setAlwaysListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                            case 1:
                                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                                itToNav.putExtra("sp", true);
                                                itToNav.putExtra("end_lat", item.getParkLat());
                                                itToNav.putExtra("end_lng", item.getParkLng());
                                                startActivity(itToNav);

                                                // Stored under the same key and value as the SP
                                                // branch.
                                                SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "myself");
                                                break;
                                            case 3:
                                                //调用百度地图客户端导航
                                                try {
                                                    // 传入终点坐标并规划
                                                    Intent navigate = Intent
                                                            .getIntent("intent://map/direction?" +
                                                                    "destination="
                                                                    + item.getParkLat() + "," + item.getParkLng()

                                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                                    +
                                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                                    if (isInstalled("com.baidu.BaiduMap")) {
                                                        startActivity(navigate); // 启动调用

                                                        // Saved only when the com.baidu.BaiduMap app is
                                                        // installed and started.
                                                        SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "baidu_nav");
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 5:
                                                try {
                                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                                    double[] locgoogle = bd2gcj(loc);
                                                    if (isInstalled("com.autonavi.minimap")) {
                                                        Intent navigate = new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                                        + "目的地" + // 目的地名称
                                                                        "&dev=0&m=0&t=2&showType=1"));
                                                        // 启动高德地图
                                                        navigate.setPackage("com.autonavi.minimap");

                                                        startActivity(navigate);

                                                        // Skipped if any exception is thrown before it,
                                                        // leaving the choice unsaved.
                                                        SharedPreferencesHelper.getInstance(MyParkingActivity.this).setString("always_choose_nav", "gaode_nav");
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // Launches without saving, so the next navigation click asks
                                // again.
                                dlg.setJustOneListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (ParkingApplication.getInstance().getChooseWhichNav()) {
                                            case 1:
                                                Intent itToNav = new Intent(MyParkingActivity.this, NavigateActivity.class);
                                                itToNav.putExtra("sp", true);
                                                itToNav.putExtra("end_lat", item.getParkLat());
                                                itToNav.putExtra("end_lng", item.getParkLng());
                                                startActivity(itToNav);
                                                break;
                                            case 3:
                                                //调用百度地图客户端导航
                                                try {
                                                    // 传入终点坐标并规划
                                                    Intent navigate = Intent
                                                            .getIntent("intent://map/direction?" +
                                                                    "destination="
                                                                    + item.getParkLat() + "," + item.getParkLng()

                                                                    + "&mode=driving&referer=Autohome|GasStation#Intent;"
                                                                    +
                                                                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                                    if (isInstalled("com.baidu.BaiduMap")) {
                                                        startActivity(navigate); // 启动调用
                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装百度地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case 5:
                                                try {
                                                    double[] loc = {item.getParkLng(), item.getParkLat()};
                                                    double[] locgoogle = bd2gcj(loc);
                                                    if (isInstalled("com.autonavi.minimap")) {
                                                        Intent navigate = new Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("androidamap://route?sourceApplication=softname&sname=" +
                                                                        "当前位置" + "&dlat=" + locgoogle[0] + "&dlon=" + locgoogle[1] + "&dname="
                                                                        + "目的地" + // 目的地名称
                                                                        "&dev=0&m=0&t=2&showType=1"));
                                                        // 启动高德地图
                                                        navigate.setPackage("com.autonavi.minimap");

                                                        startActivity(navigate);

                                                    } else {
                                                        Toast.makeText(MyParkingActivity.this,
                                                                "抱歉，您手机里面并未安装高德地图软件，请先安装",
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // Park dialog closed first, then the selection dialog shown.
                                dialog.dismiss();
                                dlg.show();
                            }
                        }

                    });
                    // Shows the tapped entry's name and address in the park dialog.
                    dialog.show(item.getParkName(), item.getParkAddress());
                }
            });
            ((CuofengPopOverlay) mPopup).init(item.getParkName(), item.getStartTime() + "-" + item.getEndTime(), item.getParkingFree()
                    ,item.getParkRole());
        } else {
            // For any other category no popup opens, and mPopup and mCurPopIndex stay as they
            // were.
            return;
        }
        // Opens the popup at the entry's point; the index is recorded only after a popup is
        // actually shown.
        mPopup.show(tpoint, 50);
        mCurPopIndex = i;
    }

    /**
     * Takes {lng, lat}, subtracts fixed offsets, converts to polar form with small sine and cosine
     * corrections, and writes the result back into the same array. Without the corrections, z and
     * theta are just the radius and angle of (x, y), so the result is about {lat - 0.006, lng -
     * 0.0065}.
     */
    public final double[] bd2gcj(double[] lonlat) {
        double x = lonlat[0] - 0.0065;
        double y = lonlat[1] - 0.006;
        // Radius of (x, y), reduced by a term that depends on the sine of y.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
        // Angle of (x, y), reduced by a term that depends on the cosine of x.
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));

        // The caller's array is overwritten and returned in swapped order: index 1 gets the
        // x-derived value and index 0 the y-derived one, so callers read latitude from [0] and
        // longitude from [1].
        lonlat[1] = z * Math.cos(theta);
        lonlat[0] = z * Math.sin(theta);
        return lonlat;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; flags 0 asks for no extra info.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Row adapter for mListView, fed entries 1 to n-1 of mParkList by loadParkInfo.
     */
    class ParkAdapter extends CustomBaseAdapter {

        public ParkAdapter(Context context) {
            super(context);
        }

        /**
         * Picks the row layout from entry 0's attr1, not from the row's own item. Every row of one
         * data set therefore takes the same branch, and recycled views match the layout in use.
         */
        @Override
        protected View getItemView(int position, Object item, View convertView, ViewGroup parent) {
            // attr1 must parse as an int, or NumberFormatException is thrown. For example, "3"
            // selects my_park_item and "8" selects my_park_item_mainenf.
            if (Integer.parseInt(mParkList.get(0).getAttr1()) < 5) {
                ViewHolder holder = null;
                // Inflates and caches the child views once per recycled row; later calls reuse
                // them through the tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.my_park_item, null);
                    holder = new ViewHolder();
                    holder.mItemTitle = (TextView) convertView.findViewById(R.id.item_title);
                    holder.mItemCount = (TextView) convertView.findViewById(R.id.item_count);
                    holder.mItemAddr = (TextView) convertView.findViewById(R.id.item_addr);
                    // Only this layout looks up the button; the other branch leaves mBtnCuofeng
                    // null.
                    holder.mBtnCuofeng = (Button) convertView.findViewById(R.id.item_btn_cuofeng);
                    holder.mtime = (TextView) convertView.findViewById(R.id.timespace);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                MyParkProductItem.ProductList info = (MyParkProductItem.ProductList) item;
                holder.mItemTitle.setText(info.getParkName());
                holder.mItemAddr.setText(info.getParkAddress());
                // Each row's count text is the row's own attr1, shown as-is.
                holder.mItemCount.setText(info.getAttr1());
                // Time range shown as "start-end".
                holder.mtime.setText(info.getStartTime() + "-" + info.getEndTime());

                return convertView;
            } else {
                ViewHolder holder = null;
                if (convertView == null) {
                    // Used when entry 0's attr1 is 5 or more; the same fields are filled except
                    // the button.
                    convertView = mInflater.inflate(R.layout.my_park_item_mainenf, null);
                    holder = new ViewHolder();
                    holder.mItemTitle = (TextView) convertView.findViewById(R.id.item_title);
                    holder.mItemCount = (TextView) convertView.findViewById(R.id.item_count);
                    holder.mItemAddr = (TextView) convertView.findViewById(R.id.item_addr);
                    holder.mtime = (TextView) convertView.findViewById(R.id.timespace);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                MyParkProductItem.ProductList info = (MyParkProductItem.ProductList) item;
                holder.mItemTitle.setText(info.getParkName());
                holder.mItemAddr.setText(info.getParkAddress());
                holder.mItemCount.setText(info.getAttr1());
                holder.mtime.setText(info.getStartTime() + "-" + info.getEndTime());
                return convertView;
            }
        }

        /**
         * Holds the looked-up child views of one row, stored as the row's tag.
         */
        class ViewHolder {
            public TextView mItemTitle;
            public TextView mItemCount;
            public TextView mItemAddr;
            public Button mBtnCuofeng;
            public View mCuofengLayout;
            public TextView mStText;
            public TextView mEtText;
            public TextView mtime;
        }
    }

    /**
     * Row adapter for the product drop-down; each row shows plate, park name and a category label,
     * and marks the row at mCurIndex.
     */
    class ParkProductAdapter extends CustomBaseAdapter {

        public ParkProductAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, Object item, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_park_list_item, null);
                holder = new ViewHolder();
                holder.mPlateno = (TextView) convertView.findViewById(R.id.plateno);
                holder.mParkname = (TextView) convertView.findViewById(R.id.park_name);
                holder.mType = (TextView) convertView.findViewById(R.id.type);
                holder.mSelImage = (ImageView) convertView.findViewById(R.id.select_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyParkProductItem info = (MyParkProductItem) item;
            holder.mParkname.setText(info.getProduct().getParkName());
            holder.mPlateno.setText(info.getOrderPlate());
            // attr3 "SP" gives "包月" and "MP" gives "错峰"; a null or other value sets no label.
            if ((null != info.getAttr3()) && (info.getAttr3().equals("SP"))) {
                holder.mType.setText("包月");
            } else if ((null != info.getAttr3()) && (info.getAttr3().equals("MP"))) {
                holder.mType.setText("错峰");
            }

            // Only the row matching mCurIndex shows the selection image; every other row hides it.
            if (position == mCurIndex) {
                holder.mSelImage.setVisibility(View.VISIBLE);
            } else {
                holder.mSelImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView mPlateno;
            public TextView mParkname;
            public TextView mType;
            public ImageView mSelImage;
        }
    }

    class BaoyueAdapter extends CustomBaseAdapter {

        public BaoyueAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, Object item, View convertView, ViewGroup parent) {
            return null;
        }

    }

}
