package com.ixlador.Lyra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlador.Lyra.entity.BannerEntity;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.ui.PersonalActivity;
import com.ixlador.Lyra.ui.WebShowActivity;
import com.ixlador.Lyra.utils.Account;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: starts the stand-in server once, points the app's settings at it, logs members in
 * through it, and idles the main looper until the app's network answers have been handled.
 */
public final class TestServer {
	public static StubServer server;

	public static StubServer start() {
		// The server starts only once per JVM. Later calls reuse it, so every test shares one
		// server and its recorded state.
		if (server == null) {
			server = StubServer.start(0);
			// These properties must be set before app code reads its settings, so this must run
			// before any activity starts.
			System.setProperty("jx.url", server.baseUrl());
			System.setProperty("mcs.channelHost", server.statsHost());
			System.setProperty("mcs.platformHost", server.statsHost());
		}
		return server;
	}

	/** Starts the server and clears the app's static state that tests share. */
	public static void reset(Context ctx) {
		start();
		// These statics outlive a single test, so each test clears them to begin with no member,
		// no cached lists and no open URL.
		Account.clean(ctx);
		ExclusiveFragment.point_map.clear();
		ExclusiveFragment.map.clear();
		ExclusiveFragment.bannerEntities = new ArrayList<BannerEntity>();
		DiscoveredFragment.map.clear();
		EventActivity.strings.clear();
		PersonalActivity.strings.clear();
		WebShowActivity.url = "";
	}

	/** Runs the main looper until cond holds; answers arrive on background threads first. */
	public static void waitFor(BooleanSupplier cond) {
		// Gives up after 15 seconds with an AssertionError instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs the main-looper tasks queued so far. The short sleep lets background threads
			// deliver their answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more pass handles work posted by the same callback that made cond true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** POSTs a form body as the app does and gives back the answer's JSON. */
	public static JsonObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start().baseUrl() + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST. The body is sent as given, not
		// URL-encoded.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// A non-2xx answer makes getInputStream throw, which fails the caller.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Logs phone in through the server and stores the member in Account, as the login screen does. */
	public static MemberEntity login(Context ctx, String phone) throws Exception {
		// The verifyCode request must come first so the server has a code to hand back through
		// lastVerifyCode.
		post("verifyCode", "loginName=" + phone);
		JsonObject answer = post("login", "loginName=" + phone + "&verifyCode="
				+ server.lastVerifyCode(phone) + "&serialNumber=test");
		MemberEntity member = new Gson().fromJson(answer.getAsJsonObject("data").get("member"), MemberEntity.class);
		Account.setUser(member, ctx);
		return member;
	}

	/** Joins an activity for the logged-in member, straight through the server. */
	public static JsonObject partake(long activityId) throws Exception {
		// A member must already be logged in, since Account.memberEntity supplies the login name
		// and token.
		return post("activity/partake/" + activityId, "loginName=" + Account.memberEntity.getLoginName()
				+ "&token=" + Account.memberEntity.getToken());
	}
}
