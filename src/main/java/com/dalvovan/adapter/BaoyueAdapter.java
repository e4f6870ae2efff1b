/*
 * Builds list rows for monthly parking offers from ParkItem data. Views are inflated once per row
 * and cached in a ViewHolder set as the row's tag, so recycled rows skip the findViewById calls.
 * Each row shows the item's name and address and the terms of its first product: price per period,
 * remaining spaces and time window.
 */
package com.dalvovan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovan.R;
import com.dalvovan.server.bean.ParkItem;

public class BaoyueAdapter extends CustomBaseAdapter {

    protected ParkItem mParkItem;

    public BaoyueAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(int position, Object data, View convertView,
                               ViewGroup viewGroup) {

        ViewHolder holder;
        // The tag is set only here, so every recycled row is expected to come from this adapter
        // with a ViewHolder attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.baoyue_item, null);
            holder = new ViewHolder();
            holder.mItemTitle = (TextView) convertView
                    .findViewById(R.id.name_tv);
            holder.mItemFlag = (ImageView) convertView
                    .findViewById(R.id.tag_iv1);
            holder.mItemAddr = (TextView) convertView.findViewById(R.id.addr_tv);
            holder.mLeftDays = (TextView)convertView.findViewById(R.id.left_days);
            holder.mItemTime = (TextView) convertView.findViewById(R.id.park_time);
            holder.mItemPrice = (TextView) convertView.findViewById(R.id.park_price);
            holder.mItemTimeInfo = (TextView) convertView.findViewById(R.id.park_time_info);

            holder.mItemCount = (TextView) convertView.findViewById(R.id.park_count);


            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        ParkItem item = (ParkItem) data;

        // Only the first product is shown. An item with an empty product list throws
        // IndexOutOfBoundsException here.
        ParkItem.ProductListItem product = item.getProductList().get(0);
        holder.mItemTitle.setText(item.getName());
        holder.mItemAddr.setText(item.getAddress());
        // A unit price of 300 for 3 months renders as "单价 300元/3月", with the price in orange.
        holder.mItemPrice.setText(
                Html.fromHtml("单价 <font color=\"#fe6600\">"+product.getUnitPrice()+"</font>元/"+product.getMonthNum()+"月")
        );
        holder.mItemCount.setText(Html.fromHtml("剩余车位 <font color=\"#008000\">"+product.getRemainAmount()+"</font>个"));

        // Run through Html.fromHtml, so any markup in the times is rendered, not shown.
        holder.mItemTime.setText(Html.fromHtml(product.getStartTime()+"-"+product.getEndTime()));

        // Fixed text, the same for every item.
        holder.mItemTimeInfo.setText(Html.fromHtml("(可停车时长约10小时)"));


        return convertView;
    }

    class ViewHolder {
       public TextView mItemTitle;
       public ImageView mItemFlag;
       public TextView mItemPrice;
       public TextView mItemTimeInfo;
       public TextView mItemTime;
       public TextView mItemCount;
       public TextView mItemAddr;
       public TextView mLeftDays;
    }
}
