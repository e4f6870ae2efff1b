/*
 * Shows a map fixed on the request point and waits for a park to accept a pending parking request
 * identified by reqId. initMapView draws the point and opens the countdown popup, then
 * buildOverlay starts buildPop. buildPop drops one park marker every 200 ms and then begins
 * polling mListenReply every 5 seconds. The countdown, marker building and polling all run on the
 * shared mHandler, and a reply with status AS stops them and shows that park's popup. When the
 * 60-second countdown ends the user can resend, restarting the loops, or leave.
 */
package com.dalvovan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.popupOverlay.ParkReplyPopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.server.bean.ParkReqInfo;
import com.dalvovan.widget.ConfirmDlg;
import com.dalvovan.widget.FloatWindow;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.ParkReplyDialog;

import java.util.ArrayList;
import java.util.List;

public class ParkReplyActivity extends BaseIndexMapActivity implements View.OnClickListener {

	private List<ParkItem> mParkList;
	
	private List<ParkItem> mOriginParkList;

	private MapView mMapView;
	
	private ParkReplyDialog mReplyDialog;
	
	private LoadingDialog mLoadingDlg;
	
	private ParkReplyPopOverlay mReplyPop;
	
	private List<ParkReplyPopOverlay> mPopupList = new ArrayList<ParkReplyPopOverlay>();

	private String mAddr;

	private MapController mMapController;

	private Handler mHandler = new Handler();

	private int mPopIndex = -1;

	private double mLat;

	private double mLng;
	
	private String plateno;

	private int mTips;

	private String mReqId;


	private int pushNum= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkreply);

		((TextView) findViewById(R.id.header_title)).setText(R.string.park_reply);
		findViewById(R.id.left_btn).setVisibility(View.GONE);
		Button cancelBtn = (Button) findViewById(R.id.right_btn);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setText(R.string.cancel);
		// reqId may be replaced later by sendRequest; a missing "tips" extra defaults to 0.
		mReqId =  getIntent().getStringExtra("reqId");
		mAddr = getIntent().getStringExtra("desc");
		plateno = getIntent().getStringExtra("plateno");
		mTips = getIntent().getIntExtra("tips", 0);
		mParkList = getIntent().getParcelableArrayListExtra("park_list");
		initMapView();
		mReplyDialog =new ParkReplyDialog(this);
		View view0yuan = findViewById(R.id.v_0yuan);
		View view5yuan = findViewById(R.id.v_5yuan);
		View view10yuan = findViewById(R.id.v_10yuan);
		View view20yuan = findViewById(R.id.v_20yuan);
		view0yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
		view5yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
		view10yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
		view20yuan.setBackgroundResource(R.drawable.ic_liucheng_normal);
		// Only the view matching mTips gets the pressed background; values other than 0, 5, 10 or
		// 20 leave all four normal.
		switch (mTips) {
		case 0:
			view0yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
			break;
		case 5:
			view5yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
			break;
		case 10:
			view10yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
			break;
		case 20:
			view20yuan.setBackgroundResource(R.drawable.ic_liucheng_pressed);
			break;
		default:
			break;
		}
		mLoadingDlg= new LoadingDialog(this);
		
		FloatWindow.getInstance(this).hide();
	
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(17);
		// Missing coordinate extras default to 0.
		mLat = getIntent().getDoubleExtra("lat", 0);
		mLng = getIntent().getDoubleExtra("lng", 0);
		// Baidu GeoPoint takes integer microdegrees, so a latitude of 31.2 becomes 31200000; the
		// cast truncates any finer digits.
		GeoPoint p = new GeoPoint((int)(mLat * 1e6), (int)(mLng*1e6));
		OverlayItem overlayItem = new OverlayItem(p, "", "");
		overlayItem.setMarker(getResources().getDrawable(R.drawable.ic_sign));
		ItemizedOverlay overlay = new ItemizedOverlay(getResources().getDrawable(R.drawable.ic_sign), mMapView);
		overlay.addItem(overlayItem);
		mMapView.getOverlays().add(overlay);
		// mMyOverlay holds the park markers and must exist before buildOverlay, which clears it.
		mMyOverlay = new MyOverlay(getResources().getDrawable(R.drawable.pin_green), getMapView());
		mMapView.getOverlays().add(mMyOverlay);
		tipPopupOverlay = new TipPopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int arg0) {
			}
		});
		// Showing the tip popup also starts the 60-second countdown.
		tipPopupOverlay.showPopup(p, 50);
		mMapController.animateTo(p);
		buildOverlay();
		mMapView.refresh();
		// Gestures and clicks are turned off so the map stays fixed on the request point.
		mMapController.setScrollGesturesEnabled(false);
		mMapController.setOverlookingGesturesEnabled(false);
		mMapController.setOverlookingGesturesEnabled(false);
		mMapController.setRotationGesturesEnabled(false);
		mMapController.setZoomGesturesEnabled(false);
		mMapController.setZoomWithTouchEventCenterEnabled(false);
		mMapController.setRotationGesturesEnabled(false);
		mMapController.setRotateWithTouchEventCenterEnabled(false);
		mMapController.enableClick(false);
		mMapView.setDoubleClickZooming(false);
	}
	
	
	private void startBuildPop() {
		// The first marker appears one second after start.
		mHandler.postDelayed(buildPop, 1000);
	}
	
	private void endBuildPop() {
		// Removes only a pending buildPop post; popIndex and pushNum are not reset here.
		mHandler.removeCallbacks(buildPop);
	}

	@Override
	protected MapView getMapView() {
		return mMapView;
	}
	

	MyOverlay mMyOverlay ;

	private void buildOverlay() {
		// A null or empty list starts nothing, so with no parks the reply polling is begun only by
		// onResume or the resend path.
		if (mParkList != null && mParkList.size() > 0) {
			mMyOverlay.removeAll();
			startBuildPop();
		}
	}
	
	/*
	 * 逐个添加停车场标注，全部添加后开始监听回复
	 */
	Runnable buildPop = new Runnable() {
		
		@Override
		public void run() {
			// Each run adds the next park marker, bumps pushNum, refreshes the tip text and
			// re-posts itself after 200 ms. Once popIndex passes the end of the list, it resets to
			// 0 for a later rebuild and hands over to reply polling. For three parks this takes
			// three adding runs plus one final run.
			if (popIndex < mParkList.size()) {
				ParkItem item = mParkList.get(popIndex++);
				GeoPoint p = new GeoPoint((int) (item.getLat() * 1e6), (int) (item.getLng() * 1e6));
				OverlayItem overlayItem = new OverlayItem(p , "", "");
				overlayItem.setMarker(getResources().getDrawable(R.drawable.pin_light));
				mMyOverlay.addItem(overlayItem);
				mMapView.refresh();
				pushNum++;
				if (mPopTv != null) {
					tip = "已推送<font color=\"#C31C30\">"+pushNum+"</font>家停车场 请等待<font color=\"#C31C30\">"+tick+"</font>秒";
					mPopTv.setText(Html.fromHtml(tip));
				}
				mHandler.postDelayed(this, 200);
			} else {
				popIndex = 0;
				isBuildFinished = true;
				startListenReply();
			}
		}
	};
	
	private int popIndex = 0;
	
	private boolean isBuildFinished = false;

	class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// A tap on a park marker is consumed by returning true, and onOverLayTap is called
			// with its index.
			onOverLayTap(index);
			return true;
		}

	}
	private void onOverLayTap(int index) {
	}

	private void loadData() {
		LoginInfo info = AppServer.getInstance().getLoginInfo();
		// Fetches parks within radius 500 of the request point for the logged-in user, dismissing
		// the loading dialog whatever the result.
		AppServer.getInstance().getLintingList(mLat, mLng, 500,info.getId(),new OnAppRequestFinished(){

			@Override
			public void onAppRequestFinished(int statusCode, String msg, Object data) {
				mLoadingDlg.dismiss();
				if(statusCode==1)
				{
					List<ParkItem> list = (List<ParkItem>) data;
					if(list!=null&&list.size()>0)
					{
						//移除满的
						List<ParkItem> newList = new ArrayList<ParkItem>();
						for(ParkItem item:list){
							// Keeps parks whose free count is above zero or exactly -1; the count
							// must parse as an integer.
							int free = Integer.valueOf(item.getParkPublicFree());
							if(free >0||free==-1){
								newList.add(item);
							}
							
						}
						
						// Replaces the list and rebuilds the markers from the first one.
						mParkList = newList;
						buildOverlay();
					}
				}else{
					Toast.makeText(ParkReplyActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

	private void sendRequest() {
		LoginInfo info = AppServer.getInstance().getLoginInfo();
		
		// Resends the request with the same point, address, plate and tip amount.
		AppServer.getInstance().sendParkRequest(mLat, mLng, mAddr, info.getId(), plateno, mTips, new OnAppRequestFinished(){

			@Override
			public void onAppRequestFinished(int statusCode, String msg, Object data) {
				if(statusCode==1)
				{
					GeoPoint p = new GeoPoint((int) (mLat * 1e6), (int) (mLng * 1e6));
					// On success the tip popup is reopened, which restarts the countdown, and
					// later polls use the new request id.
					tipPopupOverlay.showPopup(p, 50);
					ParkReqInfo reqInfo = (ParkReqInfo)data;
					mReqId = reqInfo.getId();
					
				}else{
					Toast.makeText(ParkReplyActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				mLoadingDlg.dismiss();
				
			}
			
		});
	}
	
	/*
	 * 监听回复
	 */
	private void startListenReply() {
		// The first poll runs 5 seconds after start.
		mHandler.postDelayed(mListenReply, 5000);
	}
	
	
	private void stopListenReply() {
		mHandler.removeCallbacks(mListenReply);
	}
	
	private Runnable mListenReply = new Runnable() {
		
		@Override
		public void run() {
			AppServer.getInstance().getLoginInfo();
			AppServer.getInstance().getLintingRequest(mReqId, new OnAppRequestFinished() {
				
				@Override
				public void onAppRequestFinished(int statusCode, String msg, Object data) {
					if (statusCode == 1) {
						List<ParkReqInfo> list = (List<ParkReqInfo>) data;
						for (ParkReqInfo o : list) {
							// A reply with status AS shows that park's popup and stops the
							// countdown, marker building and polling; each AS entry in the list
							// calls showPop in turn.
							if (o.getStatus() != null && o.getStatus().equals("AS")) {
								showPop(o);
								stopWaitTick();
								// 停止创建Overlay
								endBuildPop();
								// 停止接收回复
								stopListenReply();
							}
						}
					}
				}
			});
			// Re-posted right after the request is issued, so polling repeats every 5 seconds
			// until stopListenReply removes this pending post.
			mHandler.postDelayed(this, 5000);
		}
	};
	
	private void showPop(ParkReqInfo item) {
		GeoPoint p = new GeoPoint((int) (item.getLat() * 1e6), (int) (item.getLng() * 1e6));
		stopWaitTick();
		stopListenReply();
		mReplyPop = new ParkReplyPopOverlay(this, mTips, item, mMapView, new PopupClickListener() {
			
			@Override
			public void onClickedPopup(int index) {
			}
		});
		// The price text is the unit price, then the unit only when it is not "1": a price of 5
		// with unit 2 reads 5元/2时, and with unit 1 it reads 5元/时.
		mReplyPop.init(item.getParkName(), String.valueOf(item.getParkDistance()), item.getChargeUnitPrice()+"元/"+(item.getChargeUnit().equals("1")?"":  item.getChargeUnit())+"时");
		mReplyPop.show(p, 50);
		mMapController.animateTo(p);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FloatWindow.getInstance(this).hide();
		// Polling restarts on each resume and stops in onPause, so no poll runs while the screen
		// is in the background.
		startListenReply();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopListenReply();
		FloatWindow.getInstance(this).hide();
	}
	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.right_btn) {
			final ConfirmDlg dlg = new ConfirmDlg(this);
			dlg.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dlg.dismiss();
					stopListenReply();
					stopWaitTick();
					endBuildPop();
					// All three loops are stopped first so none fires after finish, then the
					// server is told to cancel with no callback.
					AppServer.getInstance().cancelLintingRequest(mReqId, null);
					finish();
				}
			});
			dlg.show("确定取消？");
		}
	}
	
	@Override
	public void onBackPressed() {
		// 不让返回键
	}
	
	class TipPopupOverlay extends PopupOverlay {
		
		private Handler mHandler = new Handler();
		
		public TipPopupOverlay(MapView mapView, PopupClickListener popupClickListener) {
			super(mapView, popupClickListener);
		}
		

		/**
		 * Overloads the inherited showPopup. It inflates fresh content and points mPopTv at its
		 * text view, so the countdown and marker loops update that view. It then blanks the tip,
		 * starts the countdown and shows the content at the point.
		 */
		public void showPopup(GeoPoint geoPoint, int i) {
			View content = getLayoutInflater().inflate(R.layout.reply_tip_pop, null);
			mPopTv = (TextView) content.findViewById(R.id.text);
			tip = "";
			mPopTv.setText(Html.fromHtml(tip));
			startWaitTick();
			showPopup(content, geoPoint, i);
		}
		
	}
	
	private String tip;
	
	TipPopupOverlay tipPopupOverlay;
	
	/*
	 * 等待回复倒计时
	 */
	private void startWaitTick() {
		mHandler.postDelayed(tickRunnable, 1000);
	}
	
	
	private void stopWaitTick() {
		mHandler.removeCallbacks(tickRunnable);
	}
	
	private TextView mPopTv;
	
	/**
	 * Seconds left in the countdown; reset to 60 when it reaches zero.
	 */
	private int tick = 60;
	
	Runnable tickRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Each second this decrements tick and rewrites the tip with pushNum and tick. At zero
			// it stops re-posting and asks whether to resend.
			if (tick > 0) {
				tick--;
				if (mPopTv != null) {
					tip = "已推送<font color=\"#C31C30\">"+pushNum+"</font>家停车场 请等待<font color=\"#C31C30\">"+tick+"</font>秒";
					mPopTv.setText(Html.fromHtml(tip));
				}
				mHandler.postDelayed(this, 1000);
			} else {
				final ConfirmDlg dlg = new ConfirmDlg(ParkReplyActivity.this);
				dlg.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						 // The resend order is new request, then polling, then marker rebuild; the
						 // popup reopened when sendRequest succeeds restarts the countdown.
						 sendRequest();
						 startListenReply();
						 buildOverlay();
						 dlg.dismiss();
					}
				});
				dlg.setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dlg.dismiss();
						finish();
						
					}
				});
				dlg.show("是否再次发布?");
				// Reset right after showing the dialog so a resend counts pushed parks and seconds
				// from scratch; the popup is hidden to keep the old tip off the map.
				tick = 60;
				pushNum= 0;
				tipPopupOverlay.hidePop();
			}
		}
	};
}
