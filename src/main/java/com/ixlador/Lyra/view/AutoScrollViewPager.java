/*
 * ViewPager that turns one page per timer tick and wraps from the last page to the first.
 * startAutoScroll sets a flag and posts a task to a main-thread handler; each run turns a page and
 * reposts itself after interval, until stopAutoScroll clears the flag and removes the pending
 * post.
 */
package com.ixlador.Lyra.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的ViewPager，每隔interval毫秒翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认翻页间隔 */
	private static final long DEFAULT_INTERVAL = 3000;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {

		@Override
		public void run() {
			// A run already dequeued when stop was called ends here, which also breaks the repost
			// chain.
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置翻页间隔（毫秒）
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 开始自动翻页
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated start calls from stacking several repost chains.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/**
	 * 停止自动翻页
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/**
	 * 翻到下一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// With 3 pages, item 2 gives next 3, which wraps to 0.
		if (next > adapter.getCount() - 1) {
			next = 0;
		}
		setCurrentItem(next, true);
	}

}
