/*
 * These tests exercise the member screens against TestServer, and each test starts with a reset
 * server and a fresh phone logged in. Screens are opened with full lifecycle setup, and saves are
 * detected through the n-th toast of the test. The detail helper reads the member back from the
 * server and also stores it in Account, so the screens opened later show the server's values. The
 * tests cover points, personal info, profession, address, the points history and a login that has
 * expired.
 */
package com.ixlador.Lyra.jobs;

import static com.ixlador.Lyra.TestServer.server;
import static com.ixlador.Lyra.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.entity.PointDetail;
import com.ixlador.Lyra.ui.AddressActivity;
import com.ixlador.Lyra.ui.IntegralDetailActivity;
import com.ixlador.Lyra.ui.MainActivity;
import com.ixlador.Lyra.ui.PersonalActivity;
import com.ixlador.Lyra.utils.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** User tab, personal info, address, points detail, expired login. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobTest {
	private static int counter;
	private Context ctx;
	private String phone;

	@Before
	public void reset() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestServer.reset(ctx);
		// Gives a new 11-digit number per test, such as "13800000001", so no member data carries
		// over from an earlier test.
		phone = String.format("1380%07d", ++counter);
		TestServer.login(ctx, phone);
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the n-th toast of this test and checks its text. */
	private static void waitToast(int n, String text) {
		// Only the latest toast is checked once at least n have appeared, so if a later toast
		// arrives before this check, its text is the one compared.
		waitFor(() -> ShadowToast.shownToastCount() >= n);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** member/detail through the server; stores member and points in Account as the user tab does. */
	private JsonObject detail() throws Exception {
		// The body is built by plain concatenation without URL encoding, so the phone and token
		// are sent exactly as they are.
		JsonObject data = TestServer.post("member/detail", "loginName=" + phone + "&token=" + Account.memberEntity.getToken())
				.getAsJsonObject("data");
		Account.setUser(new Gson().fromJson(data.get("member"), MemberEntity.class), ctx);
		Account.setPoint(new Gson().fromJson(data.get("pointDetail"), PointDetail.class), ctx);
		return data.getAsJsonObject("member");
	}

	@Test
	public void userTabShowsRefreshedPoints() throws Exception {
		TestServer.partake(101);
		MainActivity m = open(MainActivity.class);
		m.findViewById(R.id.main_tab_user).performClick();
		// The user page view may not exist until the tab content has been inflated, so the test
		// checks for null before reading the text. Joining 101 is what makes the points 50.
		waitFor(() -> m.findViewById(R.id.user_my_integral) != null && "50".equals(text(m, R.id.user_my_integral)));
		assertEquals(phone, text(m, R.id.user_show_name));
		assertEquals("50", Account.pointDetail.getCurrentPoint());
	}

	@Test
	public void birthdayAndGenderAreSavedAndReadBack() throws Exception {
		PersonalActivity p = open(PersonalActivity.class);
		((DatePicker) p.findViewById(R.id.dp_select_date)).updateDate(1990, 4, 17);
		assertEquals("1990-5-17", text(p, R.id.tv_birthday));
		p.findViewById(R.id.tv_select_date).performClick();
		waitToast(1, "保存成功");
		// Choosing male is saved as gender 1 and shown as 男.
		p.findViewById(R.id.tv_select_m).performClick();
		waitToast(2, "保存成功");
		JsonObject member = detail();
		assertEquals(1, member.get("gender").getAsInt());
		// The server keeps the birthday as a string of digits, not in the y-m-d form the label
		// shows.
		assertTrue(member.get("birthday").getAsString().matches("\\d+"));

		PersonalActivity again = open(PersonalActivity.class);
		assertEquals("1990-05-17", text(again, R.id.tv_birthday));
		assertEquals("男", text(again, R.id.tv_personal_mw));
	}

	@Test
	public void birthdayConfirmedUntouchedSavesThePickersDate() throws Exception {
		PersonalActivity p = open(PersonalActivity.class);
		// Opening the picker and changing nothing shows its preset date, 1999-9-9, and confirming
		// saves that date.
		p.findViewById(R.id.ll_select_birthday).performClick();
		assertEquals("1999-9-9", text(p, R.id.tv_birthday));
		p.findViewById(R.id.tv_select_date).performClick();
		waitToast(1, "保存成功");
		detail();
		assertEquals("1999-09-09", text(open(PersonalActivity.class), R.id.tv_birthday));
	}

	@Test
	public void nicknameEditIsSavedOnceAndReadBackWhole() throws Exception {
		PersonalActivity p = open(PersonalActivity.class);
		((EditText) p.findViewById(R.id.my_nickname)).setText("张三&李四=1+1");
		// Three layout passes, each followed by running queued main-thread work, must still
		// produce a single save.
		for (int i = 0; i < 3; i++) {
			p.findViewById(R.id.my_nickname).requestLayout();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitToast(1, "保存成功");
		assertEquals("张三&李四=1+1", detail().get("nickName").getAsString());
		// Waits 500 ms of wall-clock time so that any late second save would have shown its toast
		// before the count is checked.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void professionsLoadAndTickedOnesAreSaved() throws Exception {
		PersonalActivity p = open(PersonalActivity.class);
		ListView list = p.findViewById(R.id.lv_select_profession);
		// The profession list is filled from the server with 6 entries before any item can be
		// ticked.
		waitFor(() -> list.getAdapter().getCount() == 6);
		p.findViewById(R.id.ll_select_profession).performClick();
		// Items 0 and 4 are ticked, and the label joins them with a comma in list order:
		// "互联网/IT,学生".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		p.findViewById(R.id.btn_select_profession).performClick();
		assertEquals("互联网/IT,学生", text(p, R.id.tv_profession));
		waitToast(1, "保存成功");
		assertEquals("互联网/IT,学生", detail().get("occupation").getAsString());
	}

	@Test
	public void addressIsRefusedWithoutNameThenSavedAndShown() {
		// The ids and values arrays are parallel, and the name comes last, so the first fill loop
		// stops at length-1 and leaves the name empty.
		int[] ids = {R.id.et_address_province, R.id.et_address_city, R.id.et_address_country, R.id.et_address_mobile,
				R.id.et_address_detail, R.id.et_address_zipcode, R.id.et_address_name};
		String[] values = {"广东", "深圳", "南山", "13800001111", "科技园1号", "518000", "张三"};
		AddressActivity a = open(AddressActivity.class);
		for (int i = 0; i < ids.length - 1; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
		a.findViewById(R.id.btn_address_save).performClick();
		waitToast(1, "收件人姓名和手机号不能为空");
		// A refused save keeps the screen open.
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_address_name)).setText("张三");
		a.findViewById(R.id.btn_address_save).performClick();
		waitToast(2, "保存成功");
		assertTrue(a.isFinishing());

		AddressActivity again = open(AddressActivity.class);
		// The reopened screen loads the saved address asynchronously, so the test waits for the
		// name before checking all seven fields.
		waitFor(() -> "张三".equals(text(again, R.id.et_address_name)));
		for (int i = 0; i < ids.length; i++) assertEquals(values[i], text(again, ids[i]));
	}

	@Test
	public void pointsDetailShowsFiguresAndNewestBillFirst() throws Exception {
		TestServer.partake(101);
		// Joining 101 adds a 50-point sign-in bill and joining 103 a 20-point ticket exchange,
		// giving current 30, today 50, total 50 and used 20. The newest bill, the exchange, comes
		// first.
		TestServer.partake(103);
		detail();
		IntegralDetailActivity d = open(IntegralDetailActivity.class);
		assertEquals("当前in值：30", text(d, R.id.tv_current_point));
		assertEquals("今日获得：50", text(d, R.id.tv_today_point));
		assertEquals("累计获得：50", text(d, R.id.tv_total_point));
		assertEquals("已使用：20", text(d, R.id.tv_used_point));
		ListView bills = d.findViewById(R.id.lv_integral_detail);
		waitFor(() -> bills.getAdapter().getCount() == 2);
		assertTrue(bills.getAdapter().getItem(0).toString().startsWith("in值兑换电影票 -20"));
		assertTrue(bills.getAdapter().getItem(1).toString().startsWith("新人签到送in值 +50"));
	}

	@Test
	public void expiredLoginClearsAccount() {
		// After the server drops the token, the next save made with it is refused. The client must
		// then log out and close the screen.
		server.expireToken(phone);
		PersonalActivity p = open(PersonalActivity.class);
		p.findViewById(R.id.tv_select_m).performClick();
		waitToast(1, "登录信息失效,请重新登录.");
		assertFalse(Account.isLogin());
		assertTrue(p.isFinishing());
	}
}
