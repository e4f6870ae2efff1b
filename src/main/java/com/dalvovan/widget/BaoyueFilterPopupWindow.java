/*
 * Shows a full-screen popup whose expandable list holds two groups of options, a time period and a
 * package length, with at most one checked box per group. Selected stores the checked child index
 * of each group. The adapter reads it when binding rows and writes it from the checkbox listeners,
 * and a change triggers a rebind so the other boxes in that group clear. On confirm the popup
 * closes, and the indices are mapped through productType and months into the values handed to the
 * registered listener.
 */
package com.dalvovan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovan.R;

public class BaoyueFilterPopupWindow extends PopupWindow {
	public Button Btn_confirm;
	public ExpandableListView expandableListView;
	public Context mContext;
	/**
	 * Checked child index for each group, indexed by group position, where -1 means no choice.
	 * Because it starts at 0, the first option of each group is checked when the popup opens.
	 */
	public int[] Selected = { 0, 0, 0 };
	private OnBaoyueFitlerResultListener mFilterResultListener;

	private boolean times = true;
	private String[] generalsTypes = new String[] { "时间段", "套餐期限" };
	private String[][] generals = new String[][] {
			new String[] { "全天", "白天", "夜间" }, new String[] { "1月", "3月", "6月", "12月" }, };
	
	/**
	 * Codes reported for the time-period group, parallel to generals[0]. One index picks both the
	 * label shown and the code sent, so the two arrays must keep the same length and order.
	 */
	String[] productType =new String[]{"W", "D", "N"};
	/**
	 * Month counts parallel to generals[1]; for example Selected[1] == 2 reports 6.
	 */
	int[] months = new int[]{1,3,6,12};
	final BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		// Group icons by group position: logos is used while the group is expanded and logosD
		// while it is collapsed.
		int[] logos = new int[] { R.drawable.icon_down, R.drawable.icon_down,
				R.drawable.icon_down };
		int[] logosD = new int[] { R.drawable.icon_up, R.drawable.icon_up,
				R.drawable.icon_up };

		@Override
		public int getGroupCount() {
			return generalsTypes.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return generalsTypes[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return generals[groupPosition].length;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return generals[groupPosition][childPosition];
		}

		// Only the child index is returned, so ids repeat across groups. They stay stable because
		// the option arrays are not modified here.
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Group rows reuse ChildViewHolder with only title and image filled in. A recycled row
			// takes its holder from the tag instead of searching the layout again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.baoyue_filter_group,
						null);
				ChildViewHolder holder = new ChildViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.groupTo);
				holder.image = (ImageView) convertView
						.findViewById(R.id.group_icon);
				holder.title.setText(getGroup(groupPosition).toString());
				convertView.setTag(holder);
			} else {
				final ChildViewHolder holder = (ChildViewHolder) convertView
						.getTag();
				holder.title.setText(getGroup(groupPosition).toString());
				if (isExpanded)
					holder.image.setImageResource(logos[groupPosition]);
				else {
					holder.image.setImageResource(logosD[groupPosition]);
				}

			}
			return convertView;
		}

		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			final ChildViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.baoyue_filter_child, null);
				holder = new ChildViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.childTo);
				holder.title.setText(getChild(groupPosition, childPosition)
						.toString());
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.title.setText(getChild(groupPosition, childPosition)
					.toString());
			// A new listener is attached on every bind, before the setChecked call below. So the
			// state change made while binding reports this row's own group and child, not those of
			// the row the view was recycled from.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								Selected[groupPosition] = childPosition;
								// Rebinding recomputes every row's box from Selected, which is
								// what clears the earlier tick in this group.
								adapter.notifyDataSetChanged();
							} else if (Selected[groupPosition] == childPosition) {
								// Unchecking the chosen box leaves the group with no choice, and
								// confirm then reports null or -1 for it. The rebind unchecking
								// the other boxes keeps the new choice.
								Selected[groupPosition] = -1;
							}
						}
					});
			if (childPosition == Selected[groupPosition]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			return convertView;
		}

		class ChildViewHolder {
			public TextView title;
			public CheckBox checkBox;
			public ImageView image;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	};

	public BaoyueFilterPopupWindow(Context context) {
		super(context);
		mContext = context;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.baoyue_filter_main, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// PopupWindow needs a background drawable to react to outside touches, and focus to get the
		// back key. A transparent one leaves the layout's look unchanged.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		expandableListView = (ExpandableListView) contentView
				.findViewById(R.id.listItems);
		expandableListView.setAdapter(adapter);

		// Right after setAdapter every group is still collapsed, so the list count equals the
		// group count, 2 here. Each group is then expanded so all options show at once.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}

		Btn_confirm = (Button) contentView.findViewById(R.id.confirm);
		// The group layout carries its own arrow image, so the default indicator is removed.
		expandableListView.setGroupIndicator(null);
		Btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				// A group left at -1 becomes null for the time type and -1 for the month.
				// Otherwise Selected {1, 3} yields "D" and 12.
				String timeType = null;
				if (Selected[0] >= 0) {
					timeType = productType[Selected[0]];
				}
				int month = -1;
				if (Selected[1] >= 0) {
					month = months[Selected[1]];
				}
				
				if (mFilterResultListener != null) {
					mFilterResultListener.onFilterResult(timeType, month);
				}
				

			}
		});

	}
	
	public void setOnFilterResultListener(OnBaoyueFitlerResultListener listener) {
		mFilterResultListener = listener;
	}
	
	public interface OnBaoyueFitlerResultListener {
		void onFilterResult(String timeType, int month);
	}


}
