/*
 * Builds list rows for off-peak parking items from ParkItem data. A ViewHolder attached as the
 * row's tag caches the views between recycles. Each row shows the opening hours, name, address,
 * price per charge period and free public spaces.
 */
package com.dalvovan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovan.R;
import com.dalvovan.server.bean.ParkItem;

public class CuofengAdapter extends CustomBaseAdapter {

    public CuofengAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(int position, Object data, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cuofeng_item, null);
            holder = new ViewHolder();
            holder.mItemPrice = (TextView) convertView.findViewById(R.id.price);
            holder.mBookBtn = (Button) convertView.findViewById(R.id.btn_book);
            holder.mItemTitle = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mItemAddr = (TextView) convertView.findViewById(R.id.addr_tv);
            holder.mItemTime = (TextView) convertView.findViewById(R.id.park_time);
            holder.mItemLeftPark = (TextView)convertView.findViewById(R.id.left_park);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParkItem item = (ParkItem) data;
        // Joined with a dash, e.g. 08:00 and 20:00 give "08:00-20:00".
        holder.mItemTime.setText(item.getOpenfrom() + "-" + item.getOpento());
        holder.mItemTitle.setText(item.getName());
        holder.mItemPrice.setText(item.getChargeDesc());
        holder.mItemAddr.setText(item.getAddress());

        // A charge unit of "1" shows a monthly price as "元/月". Any other value is put into the
        // text, e.g. "3" gives "元/3月". A null unit throws NullPointerException from equals.
        if(item.getChargeUnit().equals("1")){
            holder.mItemPrice.setText(Html.fromHtml("单价<font color=\"#ff6600\">" +item.getChargeUnitprice()+ "</font>元/月"));
        }else{
            holder.mItemPrice.setText(
                    Html.fromHtml("单价<font color=\"#ff6600\">"+item.
                            getChargeUnitprice()+"</font>元/"+item.getChargeUnit()+"月"));
        }
        // The count of free public spaces is shown in green, e.g. 12 renders as "剩余车位：12个".
        holder.mItemLeftPark.setText(Html.fromHtml("剩余车位："+"<font color=\"#008000\">" +
                        item.getParkPublicFree() + "</font>个"));

        return convertView;
    }

    /**
     * Set as the row's tag on inflation and read back when a row is recycled.
     */
    class ViewHolder {
        public TextView mItemTitle;
        public TextView mItemPrice;
        public TextView mItemTime;
        public TextView mItemAddr;
        public TextView mItemLeftPark;
        public TextView mBookBtn;
    }
}
