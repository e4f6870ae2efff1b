/*
 * First-run introduction that pages three inflated layouts through a ViewPager; the last page's
 * button opens the parking search screen. Opening this screen stores "display_use" = "have_load"
 * in shared preferences right away, before the user reaches the last page.
 */
package com.dalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvovan.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用介绍页面
 */
public class UseDisplayActivity extends Activity 
{
	private List<View> list;
	private ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_display);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		ParkingApplication.getInstance().addActivity(this);
		
		SharedPreferencesHelper.getInstance(UseDisplayActivity.this).setString("display_use", "have_load");
		
		View view1 = LayoutInflater.from(this).inflate(R.layout.use_display_pic1,null);
		View view2 = LayoutInflater.from(this).inflate(R.layout.use_display_pic2,null);
		View view3 = LayoutInflater.from(this).inflate(R.layout.use_display_pic3,null);
		
		//立即体验
		view3.findViewById(R.id.tiYan).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sends the extra "load" as true. This screen is not finished, and since back is
				// ignored here, it stays underneath the new screen.
				Intent intent = new Intent(UseDisplayActivity.this, FindParkingActivity.class);
				intent.putExtra("load", true);
				startActivity(intent);
			}
		});
		
		// The three pages are built once and reused; the adapter's positions 0 to 2 index this
		// list.
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);
		//加载分页适配器
		viewPager.setAdapter(new MyAdapter());
	}

	class MyAdapter extends PagerAdapter
	{

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// The identity check works because instantiateItem returns the page view itself as the
			// key object.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the cached view rather than the passed key; they are the same object, and
			// keeping it in the list lets it be added again when the user pages back.
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			container.addView(list.get(position));
			return list.get(position);
		}
	}
	// Back key is disabled on this screen
	@Override
	public void onBackPressed() 
	{
		
	}
}
