/*
 * Shows nearby parking lots as a list and as map popups, and handles the request flow that starts
 * from this screen. loadData fetches lots for a position, drops lots reporting zero free spaces,
 * re-sorts them with whichever comparator the filter popup last chose, and then refreshes both the
 * map overlay and the adapter. The first non-empty response is kept unfiltered in mMyLocParkList,
 * and later travels to ParkReplyActivity. onActivityResult chains two screens: result 6 on request
 * 14 opens plate selection, and its result then triggers sendParkRequest.
 */
package com.dalvovan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.mapapi.map.PopupClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalvovan.adapter.LintingAdapter;
import com.dalvovan.popupOverlay.BasePopOverlay;
import com.dalvovan.popupOverlay.LintingPopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.server.bean.ParkReqInfo;
import com.dalvovan.widget.LintingFilterPopupWindow;
import com.dalvovan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LintingSearchResultActivity extends SearchResultActivity {
    protected double mLat;
    protected double mLng;
    /**
     * Cleared after the first non-empty successful response, so only that response's full list is
     * kept as mMyLocParkList.
     */
    protected boolean isFirstRequest = true;

    private LintingAdapter mLintingAdapter;
    private LoadingDialog mLoadingDlg;
    /**
     * Holds the unfiltered list, including zero-free lots, unlike mParkList.
     */
    private List<ParkItem> mMyLocParkList;    //记录我的位置附近的车位list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mLoadingDlg = new LoadingDialog(this, R.string.sending);
        mLintingAdapter = new LintingAdapter(this);
        // The chosen sort is applied right away and also stored in mCurComparator, so later
        // loadData results come back in the same order.
        mLintingFilterPop.setOnResultListener(new LintingFilterPopupWindow.OnLintingFilterResultListener() {

            @Override
            public void onFitlerReuslt(int result) {
                // With nothing loaded there is nothing to sort, so the choice is ignored and
                // mCurComparator keeps its old value.
                if (mParkList != null && mParkList.size() != 0) {
                    switch (result) {
                        case 1://時
                            Collections.sort(mParkList, mSortByShi);
                            mLintingAdapter.setData(mParkList);
                            mCurComparator = mSortByShi;
                            break;
                        case 2://次
                            Collections.sort(mParkList, mSortByCi);
                            mLintingAdapter.setData(mParkList);
                            mCurComparator = mSortByCi;
                            break;
                        case 3://车位
                            Collections.sort(mParkList, mSortByChewei);
                            mLintingAdapter.setData(mParkList);
                            mCurComparator = mSortByChewei;
                            break;
                        case 4://距离
                            Collections.sort(mParkList, mSortByJuli);
                            mLintingAdapter.setData(mParkList);
                            mCurComparator = mSortByJuli;
                            break;
                        // Unknown result codes leave both the list order and mCurComparator
                        // unchanged.
                        default:
                            break;
                    }
                }


            }
        });
        // The adapter is attached only once onCreate has built it; loadData sets it again on every
        // call.
        mListView.getRefreshableView().setAdapter(mLintingAdapter);
    }

    @Override
    protected void loadData(double lat, double lng) {
        // Stored so a pull-to-refresh can repeat the same query through onRefresh.
        mLat = lat;
        mLng = lng;
        mListView.getRefreshableView().setAdapter(mLintingAdapter);
        // Markers from the previous query are cleared before the request goes out, so they
        // disappear even if the request fails.
        mMyOverlay.removeAll();
        // The two branches differ only in whether the logged-in user's id is sent; both handle the
        // response identically.
        if (AppServer.getInstance().isLogin()) {
            AppServer.getInstance().getLintingList(lat, lng, 500, AppServer.getInstance().getLoginInfo().getId(), new OnAppRequestFinished() {
                @Override
                public void onAppRequestFinished(int status, String msg,
                                                 Object data) {
                    if (status == 1) {
                        List<ParkItem> list = (List<ParkItem>) data;
                        if (list != null && list.size() > 0) {
                            List<ParkItem> newList = new ArrayList<>();
                            for (ParkItem parkItem : list) {
                                // A negative free count is kept on purpose: getPopupOverlay shows
                                // it as an unknown count rather than a number.
                                int free = Integer.valueOf(parkItem.getParkPublicFree());
                                // Only zero is dropped. For example, counts 3, 0 and -1 keep the
                                // first and third lots.
                                if (free > 0 || free < 0) {
                                    newList.add(parkItem);
                                }
                            }
                            // This captures list before it is replaced by newList below, so lots
                            // with zero free spaces are included.
                            if (isFirstRequest) {
                                mMyLocParkList = list;
                                isFirstRequest = false;
                            }
                            list = newList;
                            mParkList = list;
                            // Re-applies the last filter choice so a refresh does not reset the
                            // user's ordering.
                            if (mCurComparator != null) Collections.sort(mParkList, mCurComparator);
                            // The markers are built from the same filtered list the adapter shows.
                            buildOverlay(list);
                            mLintingAdapter.setData(mParkList);
                        } else {
                            // An empty result still replaces the old data, so stale rows do not
                            // survive a refresh that finds nothing.
                            mParkList = new ArrayList<>();
                            mLintingAdapter.setData(mParkList);
                        }
                    } else {
                        Toast.makeText(LintingSearchResultActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Runs on every outcome, including errors, so the pull-to-refresh spinner
                    // always stops.
                    mListView.onRefreshComplete();
                }
            });
        } else {
            // Anonymous variant for users who are not logged in; no user id is passed.
            AppServer.getInstance().getLintingListN(lat,lng,500, new OnAppRequestFinished() {
                @Override
                public void onAppRequestFinished(int status, String msg, Object data) {
                    if (status == 1) {
                        List<ParkItem> list = (List<ParkItem>) data;
                        if (list != null && list.size() > 0) {
                            List<ParkItem> newList = new ArrayList<>();
                            for (ParkItem parkItem : list) {
                                int free = Integer.valueOf(parkItem.getParkPublicFree());
                                if (free > 0 || free < 0) {
                                    newList.add(parkItem);
                                }
                            }
                            if (isFirstRequest) {
                                mMyLocParkList = list;
                                isFirstRequest = false;
                            }
                            list = newList;
                            mParkList = list;
                            if (mCurComparator != null) Collections.sort(mParkList, mCurComparator);
                            buildOverlay(list);
                            mLintingAdapter.setData(mParkList);
                        } else {
                            mParkList = new ArrayList<>();
                            mLintingAdapter.setData(mParkList);
                        }
                    } else {
                        Toast.makeText(LintingSearchResultActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    protected BasePopOverlay getPopupOverlay(final ParkItem item) {
        // Clicking the popup opens the detail screen for this item, matching what a list-row click
        // does.
        LintingPopOverlay popup = new LintingPopOverlay(this, mMapView, new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                Intent intent = new Intent(LintingSearchResultActivity.this, LintingDetailActivity.class);
                intent.putExtra("park_id", item.getId());
                startActivity(intent);
            }
        });
        // A negative free count means the count is not known, so a fixed label replaces the
        // number; the price text is built the same way in both branches.
        if (Integer.parseInt(item.getParkPublicFree()) < 0) {
            popup.init(item.getName(), String.valueOf(item.getDistance()), "未知", item.getChargeUnitprice() + "元/" + item.getChargeUnit() + "时");
        } else {
            popup.init(item.getName(), String.valueOf(item.getDistance()), String.valueOf(item.getParkPublicFree()), item.getChargeUnitprice() + "元/" + item.getChargeUnit() + "时");
        }
        return popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions are one ahead of mParkList indexes, so position 1 maps to entry 0.
            ParkItem item = mParkList.get(position - 1);
            Intent intent = new Intent(this, LintingDetailActivity.class);
        if (intent != null) {
            intent.putExtra("park_id", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadData(mLat, mLng);
    }

    /**
     * Two-step flow: result 6 on request 14 (the code LoginActivity sets after a successful login)
     * opens ChooseCarnumActivity as request 1. Its result 1 carries the chosen plate, which is
     * then sent with sendParkRequest.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            //获取车牌号码
            final String plateno = data.getStringExtra("plateno");
            // The user's id is read from the current login at this moment; the position, address
            // and tip are fields inherited from the parent activity.
            final LoginInfo info = AppServer.getInstance().getLoginInfo();
            mLoadingDlg.show();
            AppServer.getInstance().sendParkRequest(mMyLat, mMyLng, mMyAddr, info.getId(), plateno, mCashTip, new OnAppRequestFinished() {
                @Override
                public void onAppRequestFinished(int status, String msg,
                                                 Object data) {
                    if (status == 1) {
                        ParkReqInfo reqInfo = (ParkReqInfo) data;
                        Intent intent = new Intent(LintingSearchResultActivity.this, ParkReplyActivity.class);
                        intent.putExtra("lat", mMyLat);
                        intent.putExtra("lng", mMyLng);
                        intent.putExtra("desc", mMyAddr);
                        intent.putExtra("plateno", plateno);
                        // Hands over the first, unfiltered nearby list rather than the currently
                        // displayed one.
                        intent.putParcelableArrayListExtra("park_list", (ArrayList<ParkItem>) mMyLocParkList);
                        intent.putExtra("tips", mCashTip);
                        intent.putExtra("reqId", reqInfo.getId());
                        startActivity(intent);
                    } else {
                        Toast.makeText(LintingSearchResultActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after both success and failure, so the dialog never stays up.
                    mLoadingDlg.dismiss();
                }
            });

        } else if (requestCode == 14 && resultCode == 6) {
            Intent intent = new Intent(this, ChooseCarnumActivity.class);
            startActivityForResult(intent, 1);
        }
    }
}
