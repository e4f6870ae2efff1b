/*
 * Builds rows from the book_item layout. The info text and cancel button are looked up once per
 * new row and cached in a ViewHolder stored as the row's tag, which recycled rows read back.
 */
package com.dalvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.R;

public class BookAdapter extends CustomBaseAdapter {

    public BookAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(int position, Object data, View convertView,
                               ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.book_item, null);
            holder = new ViewHolder();

            holder.mBookInfo = (TextView) convertView.findViewById(R.id.book_info);
            holder.mCancelBtn = (Button) convertView.findViewById(R.id.cancel_book);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Holds the row's views so a recycled row needs no new lookups.
     */
    class ViewHolder {
        public TextView mBookInfo;
        public Button mCancelBtn;
    }
}
