/*
 * These Robolectric tests tap controls on single screens and check overlays, dialogs, popups and
 * the intents that get started, reusing open and assertOpens from ScreensTest. logIn sets
 * Account.memberEntity directly without any server call. The event helper builds an EventActivity
 * from an ActivityEntity parsed out of JSON, adding the fields each test needs.
 */
package com.ixlador.Lyra.ui;

import static com.ixlador.Lyra.ui.ScreensTest.assertOpens;
import static com.ixlador.Lyra.ui.ScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.StretchActivity;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.utils.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * This is the entity's url in every event test, and it is also the value the web screen or
	 * ACTION_VIEW intent must receive.
	 */
	private static final String URL = "http://127.0.0.1/act/101";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		TestServer.reset(ctx);
	}

	private static void logIn() {
		// A fake logged-in member with token "t" and gender 1, enough for screens that only check
		// Account state.
		Account.memberEntity = new Gson().fromJson("{\"loginName\":\"13812345678\",\"token\":\"t\",\"gender\":1}", MemberEntity.class);
	}

	/**
	 * fields is spliced in after the url inside the braces, so callers pass one or more
	 * comma-separated "key":value pairs without braces.
	 */
	private EventActivity event(String fields) {
		ActivityEntity e = new Gson().fromJson("{\"activityId\":101,\"title\":\"t\",\"type\":1,\"url\":\"" + URL + "\"," + fields + "}",
				ActivityEntity.class);
		return Robolectric.buildActivity(EventActivity.class, new Intent(ctx, EventActivity.class).putExtra("ActivityEntity", e))
				.setup().get();
	}

	private static void clickItem(ListView lv) {
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
	}

	private static void tapNegative(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the button click posted to the main looper, so the started activity is
		// recorded before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void loginInvalidPhoneShowsOverlayAndPrivacyOpens() {
		UserLoginActivity a = open(UserLoginActivity.class);
		((EditText) a.findViewById(R.id.phoneNumber)).setText("12345");
		a.findViewById(R.id.userlogin_getsms).performClick();
		// Five digits is not a valid phone number, so the tap shows the rl_user_bg overlay instead
		// of requesting a code. btn_user_ok hides the overlay again.
		assertEquals(View.VISIBLE, visibility(a, R.id.rl_user_bg));
		a.findViewById(R.id.btn_user_ok).performClick();
		assertEquals(View.GONE, visibility(a, R.id.rl_user_bg));
		assertOpens(a, R.id.tv_to_privacyclause, PrivacyClauseActivity.class);
	}

	@Test
	public void mallItemLoggedOutOpensLogin() {
		IntegralMallActivity a = open(IntegralMallActivity.class);
		// While logged out, tapping a mall item sends the user to login instead of showing the
		// exchange overlay.
		clickItem((ListView) a.findViewById(R.id.lv_integral_center));
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mallLoggedInShowsOverlayAndRecord() {
		logIn();
		IntegralMallActivity a = open(IntegralMallActivity.class);
		assertEquals(View.GONE, visibility(a, R.id.rl_integral_bg));
		clickItem((ListView) a.findViewById(R.id.lv_integral_center));
		assertEquals(View.VISIBLE, visibility(a, R.id.rl_integral_bg));
		a.findViewById(R.id.btn_integral_ok).performClick();
		assertEquals(View.GONE, visibility(a, R.id.rl_integral_bg));
		assertOpens(a, R.id.ll_integral_record, ExchangeRecordActivity.class);
	}

	@Test
	public void stretchShowsPopup() {
		StretchActivity a = open(StretchActivity.class);
		a.findViewById(R.id.xiala).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void eventLoginOnlyLoggedOutOpensLogin() {
		// touristAllow 0 means a logged-out tap on partake opens login.
		assertOpens(event("\"touristAllow\":0"), R.id.btn_event_partake, UserLoginActivity.class);
	}

	@Test
	public void eventGuestJoinOpensLinkByCategory() {
		// With guests allowed, a tap shows a dialog and its negative button opens the link.
		// Category 0 opens the in-app WebShowActivity through its static url, and category 1 opens
		// an ACTION_VIEW intent for an outside app.
		EventActivity a = event("\"touristAllow\":1,\"category\":0");
		a.findViewById(R.id.btn_event_partake).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		tapNegative(d);
		assertEquals(WebShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(URL, WebShowActivity.url);

		a = event("\"touristAllow\":1,\"category\":1");
		a.findViewById(R.id.btn_event_partake).performClick();
		tapNegative(ShadowAlertDialog.getLatestAlertDialog());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(URL, view.getDataString());
	}

	@Test
	public void eventShareOpensChooserWithTitle() {
		EventActivity a = event("\"touristAllow\":1");
		a.findViewById(R.id.tv_event_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share action wraps an ACTION_SEND intent in a chooser, and the event title "t"
		// becomes its subject.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("t", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void eventEndedDisablesPartake() {
		// With endTime "1000" the partake button must be disabled and read 已结束.
		Button b = (Button) event("\"touristAllow\":1,\"endTime\":\"1000\"").findViewById(R.id.btn_event_partake);
		assertFalse(b.isEnabled());
		assertEquals("已结束", b.getText().toString());
	}

	@Test
	public void personalGenderOverlayBlocksBack() {
		logIn();
		PersonalActivity a = open(PersonalActivity.class);
		// While the gender overlay shows, back does not finish the screen. Cancelling with
		// tv_select_c hides the overlay, and only then does back finish.
		a.findViewById(R.id.ll_select_mw).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.rl_mw));
		a.findViewById(R.id.tv_personal_back).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tv_select_c).performClick();
		assertEquals(View.GONE, visibility(a, R.id.rl_mw));
		a.findViewById(R.id.tv_personal_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void personalAddressOpensAddress() {
		logIn();
		assertOpens(open(PersonalActivity.class), R.id.ll_select_address, AddressActivity.class);
	}
}
