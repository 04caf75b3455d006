/*
 * These are screen-level tests: every manifest activity must open with its layout, and the tests
 * also cover splash timing, restoring a saved login, tab switching, title-bar fading, user tab
 * entries, the message center and web view, and back controls. open and assertOpens are
 * package-visible static helpers that ControlsTest also uses.
 */
package com.ixlador.Lyra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.StretchActivity;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.utils.Account;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		TestServer.reset(ctx);
	}

	/**
	 * setup runs the full create, start and resume lifecycle and returns the activity.
	 */
	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so calls made one after another each
	 * check their own tap. A null intent fails with the target's simple name as the message.
	 */
	static void assertOpens(Activity a, int id, Class<?> target) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(target.getSimpleName(), next);
		assertEquals(target.getName(), next.getComponent().getClassName());
	}

	@Test
	public void everyManifestActivityOpensWithItsLayout() throws Exception {
		// A LinkedHashMap keeps activities in insertion order. Each maps to a view id that exists
		// only once its layout has been inflated.
		Map<Class<?>, Integer> views = new LinkedHashMap<>();
		views.put(SplashActivity.class, R.id.view_splash);
		views.put(MainActivity.class, R.id.main_viewpager);
		views.put(EventActivity.class, R.id.btn_event_partake);
		views.put(ExchangeRecordActivity.class, R.id.tv_exchangerecord_back);
		views.put(IntegralMallActivity.class, R.id.lv_integral_center);
		views.put(MessageCenterActivity.class, R.id.lv_message_center);
		views.put(PersonalActivity.class, R.id.ll_select_mw);
		views.put(PrivacyClauseActivity.class, R.id.tv_privacy_back);
		views.put(ReplaceNicknameActivity.class, R.id.btn_replace_nickname);
		views.put(UserLoginActivity.class, R.id.phoneNumber);
		views.put(WebShowActivity.class, R.id.show_webview);
		views.put(StretchActivity.class, R.id.xiala);
		views.put(AddressActivity.class, R.id.btn_address_save);
		views.put(IntegralDetailActivity.class, R.id.lv_integral_detail);
		views.put(FaqActivity.class, R.id.tv_faq_back);
		views.put(InstallActivity.class, R.id.tv_install_back);
		Set<String> declared = new HashSet<>();
		// The manifest's activity names must equal the map's classes exactly, so an activity added
		// to either side alone fails here.
		for (ActivityInfo info : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			declared.add(info.name);
		}
		Set<String> covered = new HashSet<>();
		views.keySet().forEach(c -> covered.add(c.getName()));
		assertEquals(declared, covered);

		// Logging in first and passing one ActivityEntity extra to every screen lets screens that
		// need either one open. Screens that do not read the extra ignore it.
		TestServer.login(ctx, "13900009901");
		ActivityEntity entity = new Gson().fromJson("{\"activityId\":101,\"title\":\"t\",\"type\":1}", ActivityEntity.class);
		for (Map.Entry<Class<?>, Integer> e : views.entrySet()) {
			Intent intent = new Intent(ctx, e.getKey()).putExtra("ActivityEntity", entity);
			// asSubclass is needed because the map key is Class<?>.
			Activity a = (Activity) Robolectric.buildActivity(e.getKey().asSubclass(Activity.class), intent).setup().get();
			assertNotNull(e.getKey().getSimpleName(), a.findViewById(e.getValue()));
		}
	}

	@Test
	public void splashOpensMainAfterOneSecond() {
		SplashActivity s = open(SplashActivity.class);
		// peek does not remove the intent, and nothing may start before the delay passes.
		assertNull(shadowOf(s).peekNextStartedActivity());
		// Advancing the main looper's clock by one second runs the splash's delayed start of
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void mainRestoresSavedLogin() throws Exception {
		String phone = TestServer.login(ctx, "13900009902").getLoginName();
		// Only the in-memory member is cleared, so MainActivity must restore the login from what
		// TestServer.login saved.
		Account.memberEntity = null;
		open(MainActivity.class);
		assertTrue(Account.isLogin());
		assertEquals(phone, Account.memberEntity.getLoginName());
	}

	@Test
	public void mainTabsSwitchPagesInAnyOrder() {
		MainActivity m = open(MainActivity.class);
		ViewPager pager = (ViewPager) m.findViewById(R.id.main_viewpager);
		assertEquals(0, pager.getCurrentItem());
		// Each pair is a tab id and the page index it should select. The order 2, 0, 1 also checks
		// jumps between pages that are not next to each other.
		int[][] taps = {{R.id.main_tab_user, 2}, {R.id.main_tab_exclusive, 0}, {R.id.main_tab_discovered, 1}};
		for (int[] tap : taps) {
			m.findViewById(tap[0]).performClick();
			// Lets the page change settle before reading the current item.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(tap[1], pager.getCurrentItem());
		}
	}

	@Test
	public void onlyExclusiveTitleBarFades() {
		MainActivity m = open(MainActivity.class);
		// The Exclusive title bar fades to alpha 0, while the user tab and Faq title bars stay
		// fully opaque at 255.
		TestServer.waitFor(() -> m.findViewById(R.id.ll_ex_title).getBackground().getAlpha() == 0);
		m.findViewById(R.id.main_tab_user).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(255, ((View) m.findViewById(R.id.user_round_iv).getParent()).getBackground().getAlpha());
		assertEquals(255, ((View) open(FaqActivity.class).findViewById(R.id.tv_faq_back).getParent()).getBackground().getAlpha());
	}

	@Test
	public void userTabEntriesOpenTheirScreensLoggedOut() {
		MainActivity m = open(MainActivity.class);
		m.findViewById(R.id.main_tab_user).performClick();
		// Runs pending main-thread work so the user page is laid out before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Logged out, the name shows 点击登录 and the personal entry opens login instead of the
		// personal screen.
		assertEquals("点击登录", ((TextView) m.findViewById(R.id.user_show_name)).getText().toString());
		assertOpens(m, R.id.to_personal, UserLoginActivity.class);
		assertOpens(m, R.id.ll_to_faq, FaqActivity.class);
		assertOpens(m, R.id.ll_to_install, InstallActivity.class);
		assertOpens(m, R.id.to_message_center, MessageCenterActivity.class);
		assertOpens(m, R.id.to_integral_mall, IntegralMallActivity.class);
	}

	@Test
	public void messageCenterListsThreeAndWebShowLoadsUrl() {
		MessageCenterActivity mc = open(MessageCenterActivity.class);
		assertEquals(3, ((ListView) mc.findViewById(R.id.lv_message_center)).getAdapter().getCount());
		// WebShowActivity reads its address from a static field, so it must be set before the
		// screen opens.
		WebShowActivity.url = "http://127.0.0.1/act/101";
		WebShowActivity w = open(WebShowActivity.class);
		assertEquals("http://127.0.0.1/act/101", shadowOf((WebView) w.findViewById(R.id.show_webview)).getLastLoadedUrl());
	}

	@Test
	public void backControlsFinishTheirScreens() {
		assertBackFinishes(MessageCenterActivity.class, R.id.tv_messagecenter_back);
		assertBackFinishes(ReplaceNicknameActivity.class, R.id.btn_replace_nickname);
		assertBackFinishes(ExchangeRecordActivity.class, R.id.tv_exchangerecord_back);
		assertBackFinishes(PrivacyClauseActivity.class, R.id.tv_privacy_back);
		assertBackFinishes(FaqActivity.class, R.id.tv_faq_back);
		assertBackFinishes(InstallActivity.class, R.id.tv_install_back);
		WebShowActivity.url = "http://127.0.0.1/act/101";
		assertBackFinishes(WebShowActivity.class, R.id.tv_showweb_back);
		// The back control finishes the web screen and also resets its static url to "".
		assertEquals("", WebShowActivity.url);
	}

	/**
	 * The screen must be open and not finishing before the tap, so that the final check proves the
	 * back control is what finished it.
	 */
	private static void assertBackFinishes(Class<? extends Activity> c, int back) {
		Activity a = open(c);
		assertFalse(a.isFinishing());
		a.findViewById(back).performClick();
		assertTrue(c.getSimpleName(), a.isFinishing());
	}
}
