/*
 * Confirms a parking booking: it shows the park from the "parkitem" extra on a map at zoom 17 with
 * a marker and an info popup. OK opens a BookDialog listing the plate, park name and address.
 * Confirming in the dialog calls AppServer.bookPark, and on success opens NavigateActivity toward
 * the park and stores the park in the application as the booked park.
 */
package com.dalvovan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalvovan.popupOverlay.LintingPopOverlay;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.BookParkInfo;
import com.dalvovan.server.bean.LoginInfo;
import com.dalvovan.server.bean.ParkItem;
import com.dalvovan.widget.BookDialog;

/**
 * 确认预约停车
 */
public class ConfirmBookActivity extends BaseMapActivity implements View.OnClickListener {

	private MapView mMapView;// 使用MapController完成地图控制
	private MapController mMapController;
	private LintingPopOverlay mPopOverlay;
	private ParkItem mParkItem;
	private String mPlateno;

	private BookDialog mBookDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras are read before the views are built; mParkItem is dereferenced below, so the
		// launching intent must supply it.
		mParkItem = (ParkItem) getIntent().getParcelableExtra("parkitem");
		mPlateno = getIntent().getStringExtra("plateno");

		setContentView(R.layout.activity_confirmbook);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.book_park);

		findViewById(R.id.right_btn).setVisibility(View.GONE);

		Button backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setText(R.string.back);
		backBtn.setOnClickListener(this);

		View okBtn = findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapController = mMapView.getController();// 获取MapView的控制权
		mMapController.setZoom(17);// 设置变焦大小
		// GeoPoint takes microdegrees, so a latitude of 39.9 becomes 39900000, truncated toward
		// zero by the int cast.
		GeoPoint p = new GeoPoint((int) (mParkItem.getLat() * 1E6), (int) (mParkItem.getLng() * 1E6));
		// 图标
		Drawable marker = getResources().getDrawable(R.drawable.ic_sign);
		// getMapView() returns mMapView, so this line has to run after mMapView is assigned above.
		mMyOverlay = new MyOverlay(getResources().getDrawable(R.drawable.ic_sign), getMapView());
		OverlayItem overlayItem = new OverlayItem(p, "", "");
		overlayItem.setMarker(marker);
		mMyOverlay.addItem(overlayItem);
		mMapView.getOverlays().add((mMyOverlay));
		mMapController.animateTo(p);

		mPopOverlay = new LintingPopOverlay(this, mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		});
		// The popup shows the park name, its distance and public free value as strings, and its
		// charge description.
		mPopOverlay.init(mParkItem.getName(), String.valueOf(mParkItem.getDistance()), String.valueOf(mParkItem.getParkPublicFree()),
				mParkItem.getChargeDesc());

		mPopOverlay.show(p, 40);

		mBookDlg = new BookDialog(this);
	}

	private MyOverlay mMyOverlay;

	/**
	 * Supplies this screen's map view to BaseMapActivity.
	 */
	@Override
	protected MapView getMapView() {
		return mMapView;
	}

	class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		/**
		 * Returning true marks the tap as handled by this overlay and forwards the item index to
		 * onOverLayTap.
		 */
		@Override
		protected boolean onTap(int index) {
			ConfirmBookActivity.this.onOverLayTap(index);
			return true;
		}
	}

	private void onOverLayTap(final int index) {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.btn_ok) {
			// The booking listener is set again on every OK tap, replacing the previous one before
			// the dialog opens.
			mBookDlg.setOnBookListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 预约成功后，带上停车场电话和预约信息进入导航界面
					LoginInfo info = AppServer.getInstance().getLoginInfo();
					// Books for the logged-in user's id with the selected plate and the park id;
					// data is cast to BookParkInfo when code is 1.
					AppServer.getInstance().bookPark(info.getId(), mPlateno, mParkItem.getId(), "RN", new OnAppRequestFinished() {
						@Override
						public void onAppRequestFinished(int code, String msg, Object data) {
							// On success, NavigateActivity gets the park phone, booking id, a
							// booked flag and the destination, the park is recorded as the booked
							// park, and this screen stays open. On failure, the server message is shown.
							if (code == 1) {
								BookParkInfo mbookParkInfo = (BookParkInfo) data;
								Intent intent = new Intent(ConfirmBookActivity.this, NavigateActivity.class);
								intent.putExtra("phone_park", mbookParkInfo.getParkPhone());
								intent.putExtra("book_id", mbookParkInfo.getId());
								intent.putExtra("book", true);
								intent.putExtra("end_lat", mParkItem.getLat());
								intent.putExtra("end_lng", mParkItem.getLng());
								startActivity(intent);
								((ParkingApplication) getApplication()).setBookPark(mParkItem);
								
							} else {
								Toast.makeText(ConfirmBookActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			// The dialog shows the plate, park name and address for the user to confirm before the
			// booking request is sent.
			mBookDlg.show(mPlateno, mParkItem.getName(), mParkItem.getAddress());
		}
	}
}
