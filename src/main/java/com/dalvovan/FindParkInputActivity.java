/*
 * Lets the user pick a destination address, by typing or by choosing from past searches or Baidu
 * suggestions, and returns its coordinates to the caller. At first the history list is shown, with
 * a non-selectable header and a clear-history footer. Any non-empty text hides the history, shows
 * the result list and starts a suggestion search in mCurCity. onGetSuggestionResult fills that
 * list, and tapping an item only copies its text back into the input. Pressing Done or the search
 * button saves the text to history and geocodes it. A type-0 geocode result is returned with
 * result code 1 and the screen closes.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.utils.HistoryHelper;
import com.dalvovan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FindParkInputActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	// id of the "clear history" footer button
	private static int					FOOTER_ID	= 10001;

	private MKSearch					mSearch;
	private EditText					mInputEdit;
	private PopupWindow					mResultPop;
	private ListView					mHistoryListView, mResultListView;
	private DataAdapter					mHistoryAdapter, mResultAdapter;
	private LoadingDialog				mLoadingDlg;
	private View						mTitleLayout;
	/**
	 * City name from the launching intent, passed to both the suggestion search and the geocode so
	 * both stay within that city.
	 */
	private String						mCurCity;
	/**
	 * Shown as the input hint and used as the query when search is pressed with nothing typed.
	 */
	private String						mRequestWords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mCurCity = intent.getStringExtra("city");
		mRequestWords = intent.getStringExtra("request_words");
		// process shows this dialog, and only onGetAddrResult dismisses it.
		mLoadingDlg = new LoadingDialog(this, R.string.getting_coordinate);
		setContentView(R.layout.activity_findparkinput);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		mTitleLayout = findViewById(R.id.title_layout);
		
		mHistoryListView = (ListView) findViewById(R.id.history_list);
		mHistoryListView.setOnItemClickListener(this);
		View historyHeader = getLayoutInflater().inflate(
				R.layout.input_history_header, null);
		// The header is added as not selectable, but it still takes list position 0, so
		// onItemClick subtracts the header count.
		mHistoryListView.addHeaderView(historyHeader, null, false);
		Button footer = new Button(this);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footer.setPadding(10, 10, 10, 10);
		footer.setTextColor(getResources().getColor(R.color.blue_text_color));
		footer.setText(R.string.clear_history);
		footer.setBackgroundResource(R.drawable.list_item_selector);
		// The footer is a plain Button with no layout id, so this id lets onClick tell it apart
		// from the layout's buttons.
		footer.setId(FOOTER_ID);
		footer.setGravity(Gravity.CENTER);
		footer.setTextSize(20);
		footer.setOnClickListener(this);
		mHistoryListView.addFooterView(footer);
		mHistoryAdapter = new DataAdapter(this);
		mHistoryListView.setAdapter(mHistoryAdapter);
		// History arrives through a callback, and the list stays empty until setData runs.
		HistoryHelper.getSearchHistory(this, new HistoryHelper.OnGetHistoryListener()
		{
			@Override
			public void onGetHistory(List<String> data)
			{
				mHistoryAdapter.setData(data);
			}
		});
		
		mInputEdit = (EditText) findViewById(R.id.input_edit);
		mInputEdit.setHint(mRequestWords);
		mInputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Hides the keyboard, then geocodes the text. Returning false still lets the
				// default Done handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String keywords = mInputEdit.getText().toString();
					process(keywords);
				}
				return false;
			}
		});
		mInputEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text changes nothing, so clearing the field keeps whichever list is
				// showing. The listener uses mResultListView and mSearch, which are set later in
				// onCreate, so it relies on no text change firing before onCreate ends.
				if (mInputEdit.length() > 0)
				{
					mResultListView.setVisibility(View.VISIBLE);
					mHistoryListView.setVisibility(View.GONE);
					mSearch.suggestionSearch(mInputEdit.getText().toString(),
							mCurCity);
				}
			}
		});
		mResultListView = (ListView) findViewById(R.id.result_list);
		mResultListView.setOnItemClickListener(this);
		mResultAdapter = new DataAdapter(this);
		mResultListView.setAdapter(mResultAdapter);
		
		ParkingApplication app = (ParkingApplication) this.getApplication();
		mSearch = new MKSearch();
		// Only the address and suggestion callbacks do anything; every other result type is
		// ignored.
		mSearch.init(app.mBMapManager, new MKSearchListener()
		{
			@Override
			public void onGetPoiDetailSearchResult(int type, int error)
			{
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error)
			{
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// Any nonzero error shows its number in a toast and closes the loading dialog. No
				// result is returned.
				if (error != 0)
				{
					mLoadingDlg.dismiss();
					String str = String.format("错误号：%d", error);
					Toast.makeText(FindParkInputActivity.this, str, Toast.LENGTH_LONG)
							.show();
					return;
				}
				// type 0 is a geocode (address to coordinate) result
				if (res.type == 0)
				{
					mLoadingDlg.dismiss();
					Intent intent = new Intent();
					// The SDK gives degrees times one million as integers, and dividing by 1E6
					// turns 39915000 into 39.915.
					intent.putExtra("lat", res.geoPt.getLatitudeE6() / 1E6);
					intent.putExtra("lng", res.geoPt.getLongitudeE6() / 1E6);
					intent.putExtra("addr", res.strAddr);
					// Result code 1 carries lat, lng and addr back to the activity that started
					// this one.
					setResult(1, intent);
					finish();
				}
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError)
			{
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error)
			{
				if (error == 0 && res != null)
				{
					// Each suggestion becomes its city followed by its key. An error or a null
					// result leaves the previous list on screen.
					int nSize = res.getSuggestionNum();
					List<String> data = new ArrayList<String>();
					for (int i = 0; i < nSize; i++)
					{
						data.add(res.getSuggestion(i).city + res.getSuggestion(i).key);
					}
					mResultAdapter.setData(data);
				}
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error)
			{
			}
		});
	}
	
	private void process(String keywords)
	{
		// Empty keywords only show a toast, and nothing is saved or searched.
		if (keywords.length() > 0)
		{
			mLoadingDlg.show();
			// The record is saved before geocoding, so it stays in history even if the geocode
			// fails.
			HistoryHelper.putSearchRecord(this, keywords);
			mSearch.geocode(keywords, mCurCity);
		}
		else
		{
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initResultPop()
	{
		mResultListView = new ListView(this);
		
		mResultListView.setCacheColorHint(0);
		mResultListView.setDivider(getResources().getDrawable(R.color.line));
		mResultListView.setDividerHeight(1);
		mResultListView.setBackgroundResource(R.drawable.list_item_translucent_n);
		mResultListView.setOnItemClickListener(this);
		
		mResultPop = new PopupWindow(mResultListView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mResultPop.setBackgroundDrawable(new ColorDrawable(0));
		mResultAdapter = new DataAdapter(this);
		mResultListView.setAdapter(mResultAdapter);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_back)
		{
			finish();
		}
		else if (v.getId() == FOOTER_ID)
		{
			// Empties both the list on screen and the stored history.
			mHistoryAdapter.reset();
			HistoryHelper.clearSearchHistory(this);
		}
		else if (v.getId() == R.id.btn_search)
		{
			String keywords = mInputEdit.getText().toString();
			// With nothing typed, the hint words are searched instead.
			if (keywords.length() == 0)
			{
				keywords = mRequestWords;
			}
			process(keywords);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ListView lv = (ListView) parent;
		String keywords = "";
		if (lv.equals(mHistoryListView))
		{
			// The history list has one header, so position 1 maps to item 0. The result list has
			// no header, so its positions map directly.
			keywords = (String) mHistoryAdapter.getItem(position
					- lv.getHeaderViewsCount());
		}
		else if (lv.equals(mResultListView))
		{
			keywords = (String) mResultAdapter.getItem(position
					- lv.getHeaderViewsCount());
		}
		// Setting the text fires afterTextChanged, which shows the result list and runs a
		// suggestion search for the chosen text. The user still has to press search to geocode it.
		mInputEdit.setText(keywords);
	}
	
	class DataAdapter extends CustomBaseAdapter
	{
		public DataAdapter(Context context)
		{
			super(context);
		}
		
		@Override
		protected View getItemView(int position, Object data, View view,
				ViewGroup parent)
		{
			TextView itemTv;
			// A recycled view is always a TextView created here, so styling is done only once and
			// reused views just get new text.
			if (view == null)
			{
				view = new TextView(mContext);
				itemTv = (TextView) view;
				itemTv.setTextSize(20);
				itemTv.setTextColor(mContext.getResources().getColor(R.color.text_color));
				itemTv.setPadding(10, 15, 10, 15);
				itemTv.setBackgroundResource(R.drawable.item_translucent_selector);
			}
			else
			{
				itemTv = (TextView) view;
			}
			String addr = (String) data;
			itemTv.setText(addr);
			return view;
		}
	}
}
