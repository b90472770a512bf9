/*
 * Serves a fixed list of fragments to the pager by position. Titles come from a static array, so
 * the tab labels depend on the order in which the caller fills the list.
 */
package com.torvero.android.homefragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页5个Fragment的适配器，页标题供TabPageIndicator生成标签。
 */
public class iFragmentPagerAdapter extends FragmentPagerAdapter {

	// 标题顺序与HomeActivity加入Fragment的顺序一致
	private static final String[] TITLES = { "首页", "秒抢", "客服", "购物车", "我" };
	private ArrayList<Fragment> fragmentsList;

	public iFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the five titles get an empty label instead of an exception. With six
		// fragments, position 5 shows "".
		return position < TITLES.length ? TITLES[position] : "";
	}
}
