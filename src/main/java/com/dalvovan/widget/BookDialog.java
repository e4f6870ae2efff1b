/*
 * Shows a frameless booking dialog with a place name, an address and a plate number, and three
 * buttons: book, buy and close. The dialog handles all three clicks itself, calling the matching
 * listener when one is set and then closing.
 */
package com.dalvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.R;

public class BookDialog extends Dialog implements View.OnClickListener {
	private Button mBookBtn;
	private TextView mTitleTv;
	private TextView mAddrTv;
	private TextView mInfoTv;
	
	private View.OnClickListener mOkListener;
	
	private Button mBuyBtn;
	private TextView mchepaihao;
	
	private View.OnClickListener mBuyListener;

	public BookDialog(Context context) {
		super(context, R.style.no_frame_dialog);
		setContentView(R.layout.book_dlg);
		mTitleTv = (TextView) findViewById(R.id.title);
		mAddrTv = (TextView) findViewById(R.id.addr);
		mInfoTv = (TextView) findViewById(R.id.info);
		mBookBtn = (Button) findViewById(R.id.btn_book);
		mBuyBtn = (Button) findViewById(R.id.btn_buy);
		mchepaihao = (TextView)findViewById(R.id.chepaihao);

		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_book).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(this);
	}
	
	public void setOnBookListener(View.OnClickListener listener) {
		mOkListener = listener;
	}
	public void setBuyListener(View.OnClickListener listener) {
		mBuyListener = listener;

	}

	public void show(String platenumb, String name, String addr) {
		mTitleTv.setText(name);
		mAddrTv.setText(addr);
		mchepaihao.setText(platenumb);
		// The name is wrapped in a red font tag and the lines are split with br tags. The text
		// therefore goes through Html.fromHtml, which renders the markup instead of showing it as
		// literal text.
		String info = "您将要预定<font color=\"#c00000\">"+ name+"</font>停车位" + "<br/>" + "车位保留15分钟" + "<br/>" + "如您未到达，车位释放。";
		mInfoTv.setText(Html.fromHtml(info));
		show();
	}
	
	@Override
	public void onClick(View v) {
		// Each listener runs before dismiss, so it sees the dialog still showing; close only
		// dismisses.
		switch (v.getId()) {
		case R.id.btn_book:
			if (mOkListener != null) {
				mOkListener.onClick(v);
			}
			dismiss();
			break;
			
		case R.id.btn_close:
			dismiss();
			break;
			
		case R.id.btn_buy:
			if (mBuyListener != null) {
				mBuyListener.onClick(v);
			}
			dismiss();
			break;
		}
	}
}
