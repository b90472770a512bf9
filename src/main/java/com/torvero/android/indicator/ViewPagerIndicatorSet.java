/*
 * Fans the page-change callbacks of one ViewPager out to any number of indicators. Either
 * constructor needs a non-null pager that already has an adapter, fixes the page count once, and
 * registers this object as the pager's listener. Indicators added later receive that count and
 * every scroll, state and selection event in the order they were added.
 */
package com.torvero.android.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicatorSet implements ViewPager.OnPageChangeListener {
	
	private static final String TAG = "ViewPagerIndicatorSet";

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private int mCount = 0;
	private List <AbsViewPagerIndicator>indicators;
	
	/**  
	 * Constructor:ViewPagerIndicatorSet 
	 *   
	 * @param viewPager
	 */
	public ViewPagerIndicatorSet(ViewPager viewPager) {
		if(viewPager==null)
			throw new NullPointerException("viewPager can not be Null");
		indicators = new ArrayList<AbsViewPagerIndicator>();
		mViewPager =viewPager;
		// checkAdapter must run before getCount because it is what assigns mAdapter, and it throws
		// IllegalStateException when the pager has no adapter.
		checkAdapter();
		mCount = mAdapter.getCount();
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager earlier.
		mViewPager.setOnPageChangeListener(this);
	}
	
	/**  
	 * Constructor:ViewPagerIndicatorSet 
	 *   
	 * @param viewPager
	 * @param count
	 */
	public ViewPagerIndicatorSet(ViewPager viewPager,int count) {
		if(viewPager==null)
			throw new NullPointerException("viewPager can not be Null");
		indicators = new ArrayList<AbsViewPagerIndicator>();
		mViewPager =viewPager;
		// The adapter is still required here even though the count comes from the caller.
		checkAdapter();
		// mCount is set only in the constructors, so a later change in the adapter's page count is
		// not passed on.
		mCount = count;
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		int len = indicators.size();
		for(int i=0;i<len;i++){ 
			indicators.get(i).onPageScrollStateChanged(arg0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		int len = indicators.size();
		for(int i=0;i<len;i++){ 
			indicators.get(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		int len = indicators.size();
		for(int i=0;i<len;i++){ 
			indicators.get(i).onPageSelected(arg0);
		}
	}
	
	private void checkAdapter(){
		mAdapter = mViewPager.getAdapter();
        if (mAdapter == null) {
            throw new IllegalStateException("PagerAdapter can't be null!");
        }
	}
	
	public void addIndicator(AbsViewPagerIndicator indicator){
		indicator.setIndicatorSet(true);
		// Each indicator gets the count fixed at construction, the same for every indicator in the
		// set.
		indicator.setCount(mCount);
		indicators.add(indicator);
	}
	
	
	public boolean removeIndicator(AbsViewPagerIndicator indicator){
		// The set flag is cleared even when the indicator was never in the list; the return value
		// tells whether it was removed.
		indicator.setIndicatorSet(false);
		return indicators.remove(indicator);
	}
}
