/*
 * Robolectric tests that drive EventActivity against the server started by TestServer. Before each
 * test the app's shared static state is cleared and a new phone number logs in, so every test
 * starts with a member that has no joins. Screens are opened with an entity fetched from the
 * server or by id alone, buttons are clicked, and waitFor pumps the main looper until the answer
 * shows as a toast, a started activity or changed static state.
 */
package com.ixlador.Lyra.jobs;

import static com.ixlador.Lyra.TestServer.server;
import static com.ixlador.Lyra.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.ui.WebShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** EventActivity shows, joins and reports an activity. */
@RunWith(RobolectricTestRunner.class)
public class EventJobTest {
	/**
	 * Static so it keeps counting across tests, since JUnit builds a new instance for each test.
	 */
	private static int counter;
	private Context ctx;
	private String phone;

	@Before
	public void reset() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestServer.reset(ctx);
		// The third test gets 13700000003: 1370 plus the counter padded to seven digits, an
		// 11-digit number.
		phone = String.format("1370%07d", ++counter);
		TestServer.login(ctx, phone);
	}

	private static JsonObject activity(long id) throws Exception {
		// The server's answer nests the activity under data.activity.
		return TestServer.post("activity/" + id, "").getAsJsonObject("data").getAsJsonObject("activity");
	}

	/** Opens the activity as a list row does (entity extra). */
	private static EventActivity open(long id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class);
		// The JSON becomes the same entity type a list row puts in the extra.
		intent.putExtra("ActivityEntity", new Gson().fromJson(activity(id), ActivityEntity.class));
		return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
	}

	private static void waitToast(String text) {
		// ShadowToast keeps the latest toast, so waiting on its text catches toasts raised after a
		// background answer.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void earnJoinOpensLinkThenRepeatJoinAsks() throws Exception {
		EventActivity a = open(101);
		a.findViewById(R.id.btn_event_partake).performClick();
		// The join counts as done once DiscoveredFragment's static map holds the id.
		waitFor(() -> DiscoveredFragment.map.containsKey(101L));
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebShowActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/act/101", WebShowActivity.url);

		// The member joined 101 just above, so a second click is expected to raise a prompt dialog
		// instead of joining.
		a.findViewById(R.id.btn_event_partake).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("再次参与将不送in值", shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void spendJoinOpensRedeemLinkWithCostToast() throws Exception {
		// Joins 101 directly through the server before the screen opens, so the member already has
		// a join when 103 is tried.
		TestServer.partake(101);
		EventActivity a = open(103);
		a.findViewById(R.id.btn_event_partake).performClick();
		waitToast("本次参与消耗20in值");
		assertEquals(WebShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("http://127.0.0.1/act/103/redeem", WebShowActivity.url);
	}

	@Test
	public void refusedJoinShowsServerMessage() throws Exception {
		EventActivity a = open(104);
		a.findViewById(R.id.btn_event_partake).performClick();
		waitToast("in值不足");
		// No started activity and no map entry show that a refused join leaves no trace.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(DiscoveredFragment.map.containsKey(104L));
	}

	@Test
	public void reportSendsChosenReason() throws Exception {
		EventActivity a = open(102);
		ListView reasons = a.findViewById(R.id.lv_select_reportreason);
		// Report reasons load asynchronously; all four rows must be present before one is picked.
		waitFor(() -> reasons.getAdapter().getCount() == 4);
		View overlay = a.findViewById(R.id.rl_reportreason);
		a.findViewById(R.id.btn_event_report).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Picks position 2; the server is expected to record it as reason 3.
		reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
		a.findViewById(R.id.btn_select_reportreason).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		waitToast("举报成功");
		// Server reports read as activity id, reason and phone joined by colons.
		assertTrue(server.reports().contains("102:3:" + phone));
	}

	@Test
	public void openedByIdShowsServerActivity() throws Exception {
		// The "get" extra carries only the id as a string, so the screen must fetch the activity
		// itself.
		Intent intent = new Intent(ctx, EventActivity.class).putExtra("get", "101");
		EventActivity a = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
		TextView title = a.findViewById(R.id.tv_event_title);
		JsonObject expected = activity(101);
		// Waits until the title matches the server's, then checks the summary against it too.
		waitFor(() -> expected.get("title").getAsString().equals(title.getText().toString()));
		assertEquals(expected.get("summary").getAsString(), ((TextView) a.findViewById(R.id.tv_event_summary)).getText().toString());
	}
}
