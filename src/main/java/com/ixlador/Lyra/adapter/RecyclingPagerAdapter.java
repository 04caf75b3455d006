/*
 * Lets pages removed from a ViewPager be handed back to getView for the next page. instantiateItem
 * returns the view itself as the page key, and isViewFromObject matches it by identity.
 */
package com.ixlador.Lyra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * 可复用页面View的PagerAdapter，子类在getView里提供每一页
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** 最多保留的回收View数 */
	private static final int MAX_RECYCLED = 3;

	/**
	 * A stack of spare views, holding at most MAX_RECYCLED.
	 */
	private final ArrayDeque<View> recycled = new ArrayDeque<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll gives null when no spare view is left, so getView must then build one; the most
		// recently destroyed view is reused first.
		View convertView = recycled.poll();
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Views beyond the limit are simply dropped.
		if (recycled.size() < MAX_RECYCLED) {
			recycled.push(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 得到position页的View，convertView为可复用的旧View（可能为null）
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

}
