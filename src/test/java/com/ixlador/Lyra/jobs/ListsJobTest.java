/*
 * These Robolectric tests drive MainActivity's Exclusive and Discovered list tabs against
 * TestServer, which is reset before each test, and use waitFor to poll until the asynchronous
 * loads land. The ids and rows helpers unwrap the list's header adapter and reduce its rows to
 * activity ids that can be compared as a string. The tests cover banner taps, the load-more
 * footer, pull-to-refresh, a refresh that overlaps a load-more, and the joined marker on
 * Discovered rows. Several tests reach private fields (pageNumber, pullRefreshing,
 * xListViewListener, loading) by reflection, so renaming those fields breaks these tests at run
 * time.
 */
package com.ixlador.Lyra.jobs;

import static com.ixlador.Lyra.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.adapter.ImagePagerAdapter;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.BannerEntity;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.ui.MainActivity;
import com.ixlador.Lyra.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Exclusive and Discovered lists in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListsJobTest {
	/**
	 * Static because JUnit builds a new instance for each test, so the value keeps rising and each
	 * login gets a phone number unused earlier in the run.
	 */
	private static int counter;
	private Context ctx;

	@Before
	public void reset() {
		ctx = RuntimeEnvironment.getApplication();
		// Each test starts from the server's seed data and a cleared client state, so tests do not
		// depend on the order they run in.
		TestServer.reset(ctx);
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added, and
	 * this cast assumes that wrapping. It returns null before any adapter is set, so ids then
	 * yields "[]" and waitFor keeps polling.
	 */
	private static ListAdapter rows(ListView lv) {
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Activity ids of the adapter's rows from index from on. */
	private static String ids(ListView lv, int from) {
		ListAdapter a = rows(lv);
		List<Long> ids = new ArrayList<>();
		// Every item from index from onward is cast to ActivityEntity, so callers pass from=1 on
		// the Exclusive list to skip its first row. The result is List.toString output such as
		// "[103, 104, 105]", and the tests compare it as a string.
		for (int i = from; a != null && i < a.getCount(); i++) ids.add(((ActivityEntity) a.getItem(i)).getActivityId());
		return ids.toString();
	}

	/**
	 * Searches depth first in child order and checks the root itself before its children, so it
	 * returns the first match found in that order, or null when the tree holds none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null) return v;
			}
		}
		return null;
	}

	@Test
	public void exclusiveListShowsSpendActivitiesBannersAndLoadsMore() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.lv_exclusive);
		// Waits for the three seed rows after the first row, plus two banners and two map entries.
		// All three must hold together because they can arrive separately.
		waitFor(() -> ids(lv, 1).equals("[103, 104, 105]") && ExclusiveFragment.bannerEntities.size() == 2
				&& ExclusiveFragment.map.size() == 2);
		// Banners keep server order: 101 first, then 103.
		assertEquals(101, ExclusiveFragment.bannerEntities.get(0).getActivityId());
		assertEquals(103, ExclusiveFragment.bannerEntities.get(1).getActivityId());

		ViewPager banner = find(lv, ViewPager.class);
		assertNotNull(banner);
		// The pager has an adapter before its pages exist, so the test waits until an ImageView
		// page has been instantiated before tapping.
		waitFor(() -> find(banner, ImageView.class) != null);
		find(banner, ImageView.class).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
		// The banner passes the activity id as a string extra named "get", so here it is "101",
		// not a number.
		assertEquals("101", open.getStringExtra("get"));

		// the footer (tap to load more) asks for page 2, which the server answers empty; rows stay
		ExclusiveFragment f = (ExclusiveFragment) m.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0");
		// The fragment is found by the "android:switcher:<pager id>:<position>" tag that
		// FragmentPagerAdapter gives its pages, and position 0 is Exclusive. Its private
		// pageNumber is read by reflection to learn that the footer request went out.
		java.lang.reflect.Field page = ExclusiveFragment.class.getDeclaredField("pageNumber");
		page.setAccessible(true);
		// The footer is the last item of the outer, header-wrapping adapter, not of the wrapped
		// rows. Its first child is the tappable part.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		((ViewGroup) footer).getChildAt(0).performClick();
		waitFor(() -> { try { return page.getInt(f) == 2; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
		assertEquals("[103, 104, 105]", ids(lv, 1));
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void exclusiveListLaysOutEverySeedRowOnAPhoneScreen() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.lv_exclusive);
		waitFor(() -> ids(lv, 1).equals("[103, 104, 105]") && ExclusiveFragment.bannerEntities.size() == 2);
		// header, banner row, 103, 104, then 105 (with its image) is laid out on screen
		assertTrue(lv.getLastVisiblePosition() >= 4);
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void pullingDownAShortDiscoveredListRefreshesIt() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the tab switches the pager to the Discovered page. That list has no leading row,
		// so ids start at index 0.
		m.findViewById(R.id.main_tab_discovered).performClick();
		XListView lv = m.findViewById(R.id.lv_discovered);
		waitFor(() -> ids(lv, 0).equals("[101, 102, 106]"));
		// All events share one down time. The finger goes down at y=200 and then moves in 20 px
		// steps to 500 (15 moves, 300 px in all), which is long enough for the list to enter
		// refresh on release.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int y = 220; y <= 500; y += 20) lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		java.lang.reflect.Field refreshing = XListView.class.getDeclaredField("pullRefreshing");
		refreshing.setAccessible(true);
		// The flag must be set right after ACTION_UP and then cleared once the reload finishes.
		// The rows must come back unchanged.
		assertTrue(refreshing.getBoolean(lv));
		waitFor(() -> { try { return !refreshing.getBoolean(lv); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
		assertEquals("[101, 102, 106]", ids(lv, 0));
	}

	@Test
	public void refreshWhileLoadingMoreShowsPageOne() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView ex = m.findViewById(R.id.lv_exclusive), di = m.findViewById(R.id.lv_discovered);
		// Both lists load without any tab switch, because the pager also builds the page next to
		// the current one.
		waitFor(() -> ids(ex, 1).equals("[103, 104, 105]") && ids(di, 0).equals("[101, 102, 106]"));
		java.lang.reflect.Field listener = XListView.class.getDeclaredField("xListViewListener");
		listener.setAccessible(true);
		// Each listener gets onLoadMore and then onRefresh with no wait between them, so the two
		// requests overlap. After both settle, the lists must show page one again.
		for (XListView lv : new XListView[] {ex, di}) {
			((XListView.IXListViewListener) listener.get(lv)).onLoadMore();
			((XListView.IXListViewListener) listener.get(lv)).onRefresh();
		}
		Object exf = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0");
		Object dif = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1");
		// Each fragment's private loading flag is read, and the test waits until neither fragment
		// is still loading before comparing rows.
		waitFor(() -> !flag(exf, "loading") && !flag(dif, "loading"));
		assertEquals("[103, 104, 105]", ids(ex, 1));
		assertEquals("[101, 102, 106]", ids(di, 0));
	}

	/**
	 * getDeclaredField looks only at the fragment's own class, so a field declared in a superclass
	 * is not found. Any reflection failure becomes an AssertionError that fails the test.
	 */
	private static boolean flag(Object fragment, String name) {
		try {
			java.lang.reflect.Field f = fragment.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getBoolean(fragment);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void bannerTapOnAnEmptyLoopingPagerOpensNothing() {
		// An empty banner list in infinite-loop mode is asked for position 3, which is past its
		// size. Clicking that page must start no activity.
		ImagePagerAdapter a = new ImagePagerAdapter(ctx, new ArrayList<BannerEntity>()).setInfiniteLoop(true);
		a.getView(3, null, new FrameLayout(ctx)).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void discoveredListGreysJoinedRowsAndOpensEvent() throws Exception {
		// The format fills 7 zero-padded digits, so counter 1 gives "13500000001".
		TestServer.login(ctx, String.format("1350%07d", ++counter));
		// Joining 101 before startup makes the map hold 1 for 101 and no entry for 102. Row 0
		// (101) then shows the joined image and row 1 (102) hides it.
		TestServer.partake(101);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.lv_discovered);
		waitFor(() -> ids(lv, 0).equals("[101, 102, 106]"));
		assertEquals(Integer.valueOf(1), DiscoveredFragment.map.get(101L));
		assertFalse(DiscoveredFragment.map.containsKey(102L));
		View joined = rows(lv).getView(0, null, lv), open = rows(lv).getView(1, null, lv);
		assertEquals(View.VISIBLE, joined.findViewById(R.id.dis_image_joined).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.dis_image_joined).getVisibility());

		open.performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		// A tap on a Discovered row passes the whole ActivityEntity as a serializable extra,
		// unlike the banner, which passes only an id string.
		assertEquals(102, ((ActivityEntity) intent.getSerializableExtra("ActivityEntity")).getActivityId());
	}
}
