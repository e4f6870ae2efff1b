/*
 * Shows one plate's parking records. It wires the header, an adapter-backed list with an
 * empty-state view and a row click, then asks AppServer for the records once. On success it fills
 * the adapter; otherwise it toasts the server message. Rows are built by the inner adapter, which
 * turns blank times into readable text.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovan.adapter.CustomBaseAdapter;
import com.dalvovan.server.AppServer;
import com.dalvovan.server.OnAppRequestFinished;
import com.dalvovan.server.bean.ParkHistoryItem;

import java.util.List;

/**
 * Parking records of the plate given as "plateno"; a row opens ParkRecordDetailActivity with the
 * record as "park_history".
 */
public class ParkingHistoryActivity extends Activity {
    private HistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkinghistory);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.history);
        Button backBtn = (Button) findViewById(R.id.left_btn);
        backBtn.setText(R.string.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.right_btn).setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.list);
        // The tip view stays visible while the adapter is empty, which includes the time before
        // the request answers and a reply with no records.
        listView.setEmptyView(findViewById(R.id.tip));
        mAdapter = new HistoryAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ParkingHistoryActivity.this, ParkRecordDetailActivity.class);
                // The adapter holds exactly what setData received, so this cast relies on the
                // request returning ParkHistoryItem objects; the item travels to the next screen
                // as a Parcelable.
                intent.putExtra("park_history", (ParkHistoryItem) mAdapter.getItem(position));
                startActivity(intent);
            }
        });

        String plateno = getIntent().getStringExtra("plateno");
        // A logged-in user is required, since getLoginInfo() is used without a check; plateno is
        // null if the extra was not supplied.
        AppServer.getInstance().getParkHistory(AppServer.getInstance().getLoginInfo().getId(), plateno, 1,
                new OnAppRequestFinished() {
                    @Override
                    public void onAppRequestFinished(int result, String msg, Object data) {
                        if (result == AppServer.REQUEST_SUCCESS) {
                            // A null list simply clears the adapter, because
                            // CustomBaseAdapter.setData treats null as empty.
                            mAdapter.setData((List<?>) data);
                        } else {
                            Toast.makeText(ParkingHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    class HistoryAdapter extends CustomBaseAdapter {

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getItemView(int position, Object data, View convertView, ViewGroup parent) {
            // Rows are recycled: only a fresh row is inflated, and every field is overwritten
            // below, so no text from an earlier record remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.park_history_item, null);
            }
            ParkHistoryItem item = (ParkHistoryItem) data;
            ((TextView) convertView.findViewById(R.id.park_name)).setText(item.getParkName());
            // A null in-time prints as blank; a null or empty out-time means the car has not left,
            // so the row reads 暂未出场 instead.
            String in = item.getInTime(), out = item.getOutTime();
            ((TextView) convertView.findViewById(R.id.in_time)).setText("入场：" + (in == null ? "" : in));
            ((TextView) convertView.findViewById(R.id.out_time)).setText("出场："
                    + (out == null || out.length() == 0 ? "暂未出场" : out));
            return convertView;
        }
    }
}
