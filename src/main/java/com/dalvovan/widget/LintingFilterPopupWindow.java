/*
 * A popup that covers the whole window. Its backdrop and its four choice views all share one click
 * handler, which dismisses the popup and then maps the clicked id to a number by its position in
 * CHOICES.
 */
package com.dalvovan.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvovan.R;

/**
 * Full-screen popup with one choice among four sort orders. A pick closes it and then reports
 * 1 price per hour, 2 price per time, 3 most free spaces or 4 nearest; a tap outside the list
 * only closes it.
 */
public class LintingFilterPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * The order of this array fixes the numbers reported: index i reports i + 1, so lowest_times
	 * at index 1 reports 2. Reordering the array changes what listeners receive.
	 */
	private static final int[] CHOICES = { R.id.lowest_time, R.id.lowest_times, R.id.rb_most_park, R.id.nearest };
	private OnLintingFilterResultListener mFilterResultListener;

	public LintingFilterPopupWindow(Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.lintingfilter_pop, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The root view listens too, so a tap on the backdrop reaches onClick, matches no choice
		// and only dismisses.
		contentView.setOnClickListener(this);
		for (int id : CHOICES) {
			contentView.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before the listener runs, so a listener that shows it again does
		// not have it closed afterwards.
		dismiss();
		for (int i = 0; i < CHOICES.length; i++) {
			if (CHOICES[i] == v.getId() && mFilterResultListener != null) {
				mFilterResultListener.onFitlerReuslt(i + 1);
			}
		}
	}

	public void setOnResultListener(OnLintingFilterResultListener listener) {
		mFilterResultListener = listener;
	}

	public interface OnLintingFilterResultListener {
		void onFitlerReuslt(int filterId);
	}
}
