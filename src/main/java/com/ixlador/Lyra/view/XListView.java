/*
 * ListView with a pull-down refresh header and a load-more footer built in code. The header's
 * content layout starts at height 0; onTouchEvent grows it by a damped finger distance while the
 * list shows its first row, and an UP past the full header height starts a refresh. Load-more
 * starts from a footer click or from scroll callbacks once the last row is on screen. Both notify
 * IXListViewListener, and the caller must end them with stopRefresh or stopLoadMore, since the
 * pullRefreshing and pullLoading flags block further starts. The list is its own scroll listener
 * and forwards each event to the caller's.
 */
package com.ixlador.Lyra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 刷新头是列表的第一行（position 0），加载更多是列表的最后一行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	/** 刷新头高度（dp） */
	private static final int HEADER_HEIGHT_DP = 60;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新";
	private static final String HINT_REFRESHING = "正在刷新...";
	private static final String FOOTER_NORMAL = "加载更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private IXListViewListener xListViewListener;
	private OnScrollListener scrollListener;

	// 刷新头
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Full header height in px: pulling past it arms a refresh, and the header is held at it while
	 * refreshing.
	 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	// 加载更多
	private LinearLayout footerContent;
	private TextView footerHint;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;

	/**
	 * Raw screen y of the last handled touch event; -1 means no gesture is being tracked.
	 */
	private float lastY = -1;
	/**
	 * Latest state from onScrollStateChanged; load-more fires only while it is not idle, so data
	 * changes at rest start no loads.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// super is needed because this class overrides setOnScrollListener to store callers'
		// listeners instead.
		super.setOnScrollListener(this);
		headerHeight = dp(HEADER_HEIGHT_DP);

		// 刷新头：外层随内容包裹，内容层的高度随下拉改变
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM);
		LinearLayout headerInner = new LinearLayout(context);
		headerInner.setOrientation(LinearLayout.VERTICAL);
		headerInner.setGravity(Gravity.CENTER);
		headerHint = newText(context, HINT_NORMAL, 14);
		headerTime = newText(context, "", 12);
		headerInner.addView(headerHint);
		headerInner.addView(headerTime);
		headerContent.addView(headerInner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// The content starts at height 0, so the header row takes no space; headerInner keeps a
		// fixed headerHeight and, with bottom gravity, its lower part comes into view first as the
		// content grows.
		header.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so a tap on the header gives no item click; the header is position 0.
		addHeaderView(header, null, false);

		// 加载更多
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		int padding = dp(12);
		footerContent.setPadding(0, padding, 0, padding);
		footerHint = newText(context, FOOTER_NORMAL, 14);
		footerContent.addView(footerHint);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Only the inner content is hidden; the outer footer row stays in the list until
		// setPullLoadEnable(true) shows the content.
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	private TextView newText(Context context, String text, int sp) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// During a refresh the header is left open; stopRefresh collapses it later.
		if (!enable && !pullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling drops any load in progress so the footer shows its normal hint again.
			pullLoading = false;
			footerHint.setText(FOOTER_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * 设置刷新头上显示的刷新时间
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * 结束刷新，收起刷新头
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
		}
		headerHint.setText(HINT_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
		}
		footerHint.setText(FOOTER_NORMAL);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Heights are written only on change, and negatives clamp to 0: a 20 px header pushed up
		// by deltaY -50 gives 20 + (-27) = -7, stored as 0.
		if (lp.height != height) {
			lp.height = Math.max(height, 0);
			headerContent.setLayoutParams(lp);
		}
	}

	private void startRefresh() {
		pullRefreshing = true;
		headerHint.setText(HINT_REFRESHING);
		setHeaderVisibleHeight(headerHeight);
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses while disabled, loading or refreshing, so at most one load runs and never
		// alongside a refresh.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		footerHint.setText(FOOTER_LOADING);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no DOWN was recorded, the first event seen starts the tracking, so deltaY is never
		// measured from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls only at the top and while not refreshing; once the header is open, upward
			// moves shrink it too.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉高刷新头
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// A 60 dp header at density 2 is 120 px, so growing past 120 switches the hint to
				// release.
				headerHint.setText(getHeaderVisibleHeight() > headerHeight ? HINT_READY : HINT_NORMAL);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			lastY = -1;
			if (!pullRefreshing && getFirstVisiblePosition() == 0) {
				// Only an UP past the full height refreshes; a CANCEL or a short pull collapses
				// the header instead.
				if (enablePullRefresh && getHeaderVisibleHeight() > headerHeight
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					headerHint.setText(HINT_NORMAL);
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// getCount includes the header and footer rows, so the last position is the footer row.
		if (scrollState != SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			checkLoadMore(getCount());
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 用户滚动中，最后一行（加载更多）出现时加载更多
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			checkLoadMore(totalItemCount);
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void checkLoadMore(int totalItemCount) {
		// 只有数据行存在、且列表已离开顶部时才加载更多（在顶部下拉是刷新）
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && canScrollVertically(-1)) {
			startLoadMore();
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from startRefresh; the implementer ends it with stopRefresh.
		 */
		public void onRefresh();

		public void onLoadMore();
	}

}
