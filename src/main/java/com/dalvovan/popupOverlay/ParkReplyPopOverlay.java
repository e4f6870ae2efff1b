/*
 * Map popup for a parking request that shows name, distance and price and lets the user accept the
 * request. The accept button opens a ParkReplyDialog, and its OK button shows a loading dialog and
 * calls acceptPark. On success the code starts NavigateActivity, stores the park name as the
 * booked park, dismisses the dialog and hides the popup; on failure it shows the server message in
 * a toast.
 */
package com.dalvovan.popupOverlay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.dalvovan.NavigateActivity;
import com.dalvovan.ParkingApplication;
import com.dalvovan.R;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.server.bean.ParkReqInfo;
import com.dalvovan.widget.LoadingDialog;
import com.dalvovan.widget.ParkReplyDialog;

public class ParkReplyPopOverlay extends BasePopOverlay {
	private LoadingDialog mLoadingDlg;
	private TextView mNameTv;
	private TextView mDistanceTv;
	private TextView mPriceTv;
	/**
	 * tips is used only as text in the confirm dialog.
	 */
	public ParkReplyPopOverlay(final Context context, int tips, final ParkReqInfo item,
			MapView mapView, PopupClickListener clickListener) {
		super(mapView, clickListener);
		initView(context, item, tips);
	}

	/**
	 * item and tips are captured by the listeners below, so the accept flow always acts on the
	 * request given at construction, even if init later changes the labels.
	 */
	private void initView(final Context context, final ParkReqInfo item,final int tips) {
		mContentView = LayoutInflater.from(context).inflate(R.layout.parkreply_popup, null);
		mNameTv = (TextView) mContentView.findViewById(R.id.name_tv);
		mDistanceTv = (TextView) mContentView.findViewById(R.id.distance);
		mPriceTv = (TextView) mContentView.findViewById(R.id.price);

		mLoadingDlg = new LoadingDialog(context);
		// mAcceptBtn is declared at the end of the class and is used only to attach the accept
		// flow.
		mAcceptBtn = (Button) mContentView.findViewById(R.id.btn_accept);
		mAcceptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new confirm dialog is made on each press; nothing is sent until its OK
				// listener runs.
				final ParkReplyDialog dlg = new ParkReplyDialog(context);
				dlg.setOnOkClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoginInfo login = AppServer.getInstance().getLoginInfo();
						mLoadingDlg.setText("接受中...");
						mLoadingDlg.show();
						AppServer.getInstance().acceptPark(item.getId(), login.getId(), 
								item.getParkId(), new OnAppRequestFinished() {
							
							@Override
							public void onAppRequestFinished(int statusCode, String msg,
									Object result) {
								// Status 1 means accepted; result is then cast to ParkReqInfo,
								// whose operator phone and charge order id go to navigation along
								// with the coordinates of the original request.
								if (statusCode == 1) {
									ParkReqInfo reqInfo = (ParkReqInfo) result;
									Intent intent = new Intent(context, NavigateActivity.class);
									intent.putExtra("end_lat", item.getLat());
									intent.putExtra("book", true);
									intent.putExtra("end_lng", item.getLng());
									intent.putExtra("phone_park", reqInfo.getParkOperatorPhone());
									intent.putExtra("book_id", reqInfo.getChargeOrder().getId());
									context.startActivity(intent);
									ParkingApplication application = ParkingApplication.getInstance();
									ParkItem mParkItem = new ParkItem();
									mParkItem.setName(item.getParkName());
									application.setBookPark(mParkItem);
									dlg.dismiss();
									hidePop();
								} else {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								}
								// Runs on both branches, so the loading dialog closes on failure
								// too, while the confirm dialog stays open for another try.
								mLoadingDlg.dismiss();
							}
						});
						
					}
				});
				dlg.show(item.getParkName(), item.getParkAddress(), String.valueOf(tips));
			}
		});
	}

	public void init(String name, String distance, String price){
		mNameTv.setText(name);
		mDistanceTv.setText(distance);
		mPriceTv.setText(price);
	}
	private Button mAcceptBtn;

	
}
