/*
 * Lets the user settle a parking destination as text and turns it into coordinates. The field
 * starts with the request_words extra, and every non-empty edit sends a suggestion search for the
 * city extra, whose results refill the list. Pressing Done, tapping Search or choosing a
 * suggestion sends that text to process(), which shows the loading dialog and asks for a geocode.
 * onGetAddrResult dismisses the dialog and either shows the error number or returns lat, lng and
 * addr with result code 1 and finishes. All search replies arrive through the one MKSearchListener
 * passed to init.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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
import com.dalvovan.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车地点界面，用来获取要搜索停车场的坐标
 */
public class VoiceParkActivity extends Activity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private EditText mAddrEt;
    private ListView mListView;
    private DataAdapter mResultAdapter;
    private MKSearch mSearch;
    private LoadingDialog mLoadingDlg;
    private String mCurCity;

    private String mRequestWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_park);

        // Both extras may be null if the caller omits them, and they are passed on to the searches
        // unchanged.
        mCurCity = getIntent().getStringExtra("city");

        mRequestWords = getIntent().getStringExtra("request_words");

        ((TextView)findViewById(R.id.header_title)).setText("停车地点");

        findViewById(R.id.left_btn).setVisibility(View.GONE);
        findViewById(R.id.right_btn).setVisibility(View.GONE);

        mAddrEt = (EditText)findViewById(R.id.input_edit);
        mListView = (ListView)findViewById(R.id.listview);
        mResultAdapter = new DataAdapter(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mResultAdapter);

        findViewById(R.id.btn_retry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        // Filled before the TextWatcher below is added, so this initial text sends no suggestion
        // request while mSearch is still null.
        mAddrEt.setText(mRequestWords);
        mAddrEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAddrEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {

                // Only the Done action starts a geocode, and returning false lets the default
                // editor-action handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    String keywords = mAddrEt.getText().toString();
                    process(keywords);
                }
                return false;
            }
        });

        mAddrEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field sends no request, so the list keeps the last suggestions shown.
                if (mAddrEt.length() > 0) {
                    mSearch.suggestionSearch(mAddrEt.getText().toString(), mCurCity);
                }
            }
        });

        mSearch = new MKSearch();
        ParkingApplication app = (ParkingApplication)this.getApplication();
        mSearch.init(app.mBMapManager, new MKSearchListener(){
            @Override
            public void onGetPoiResult(MKPoiResult mkPoiResult, int i, int i1) {

            }

            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult mkTransitRouteResult, int i) {

            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult mkDrivingRouteResult, int i) {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int i) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo mkAddrInfo, int error) {

                // Any non-zero error closes the dialog and shows the error number, and the
                // activity stays open so the user can try again.
                if (error != 0) {
                    mLoadingDlg.dismiss();
                    String str = String.format("错误号：%d", error);
                    Toast.makeText(VoiceParkActivity.this, str, Toast.LENGTH_LONG).show();
                } else if (mkAddrInfo.type == 0){
                    // 类型 0 为地址转坐标的结果

                    mLoadingDlg.dismiss();

                    // The SDK gives coordinates as integer microdegrees, so dividing by 1E6 yields
                    // decimal degrees, e.g. 39915000 becomes 39.915.
                    Intent intent = new Intent();
                    intent.putExtra("lat", mkAddrInfo.geoPt.getLatitudeE6() / 1E6);
                    intent.putExtra("lng", mkAddrInfo.geoPt.getLongitudeE6() / 1E6);
                    intent.putExtra("addr", mkAddrInfo.strAddr);

                    // The result code is 1, not RESULT_OK (-1), so the caller must test for 1 to
                    // read these extras.
                    setResult(1, intent);

                    finish();
                }
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult mkBusLineResult, int i) {

            }

            @Override
            public void onGetSuggestionResult(MKSuggestionResult res, int iError) {

                // A failed or empty reply is ignored, leaving the previous suggestions in the
                // list.
                if (iError != 0 || res == null) {
                    return;
                }

                int nSize = res.getSuggestionNum();
                List<String> suggestionList = new ArrayList<String>();

                for(int i = 0; i < nSize; i++){
                    // City and key are joined with no separator, and this joined string is what a
                    // tap later sends to geocode.
                    suggestionList.add(res.getSuggestion(i).city + res.getSuggestion(i).key);
                }

                mResultAdapter.setData(suggestionList);
            }

            @Override
            public void onGetPoiDetailSearchResult(int i, int i1) {

            }

            @Override
            public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int i, int i1) {

            }
        });

        // Created only after the search is set up, and shown only by process(), which runs on user
        // action after onCreate.
        mLoadingDlg = new LoadingDialog(this, R.string.getting_coordinate);

        // Asks for suggestions for the given words straight away, since setting the text above
        // triggered no search.
        mSearch.suggestionSearch(mRequestWords, mCurCity);
    }

    /**
     * Empty text is ignored. Otherwise the dialog stays up until onGetAddrResult dismisses it.
     */
    private void process(String keywords){

        if (keywords.length() > 0) {
            mLoadingDlg.show();
            mSearch.geocode(keywords, mCurCity);
        }
    }

    @Override
    public void onClick(View view) {
        // 重新说
        if (view.getId() == R.id.btn_retry) {
            // Retry and Cancel both close the screen without calling setResult.
            finish();
        } else if (view.getId() == R.id.btn_cancel) {
            finish();
        } else if (view.getId() == R.id.btn_search) {
            String keyword = mAddrEt.getText().toString();
            process(keyword);
        }
    }

    /**
     * Builds each row as a plain TextView in code, styling it only when first created and reusing
     * recycled rows as they are.
     */
    class DataAdapter extends CustomBaseAdapter {

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, Object data, View convertView,
                                   ViewGroup viewGroup) {

            TextView titleTv;
            if (convertView == null) {

                convertView = new TextView(mContext);
                titleTv = (TextView)convertView;
                titleTv.setTextSize(20f);
                titleTv.setTextColor(mContext.getResources().getColor(R.color.text_color));
                titleTv.setPadding(10, 15, 10, 15);
                titleTv.setBackgroundResource(R.drawable.item_translucent_selector);
            } else {
                titleTv = (TextView) convertView;
            }

            String str = (String)data;
            titleTv.setText(str);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

        // The item is the joined city-and-key string built in onGetSuggestionResult.
        String keyword = (String) mResultAdapter.getItem(position);
        process(keyword);
    }
}
