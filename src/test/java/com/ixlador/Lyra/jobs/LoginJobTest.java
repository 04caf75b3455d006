/*
 * These tests run the SMS-code login of UserLoginActivity against TestServer and call the network
 * clients directly for requests the screens do not make. The login helper types a phone number,
 * waits for the server to issue a code, and enters either that code or a different one. The mcs
 * and jx helpers turn the clients' callbacks into parsed JSON, and jxzstats counts the stat bodies
 * the server recorded for one phone.
 */
package com.ixlador.Lyra.jobs;

import static com.ixlador.Lyra.TestServer.server;
import static com.ixlador.Lyra.TestServer.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.TestServer;
import com.ixlador.Lyra.entity.network.HttpAsyncTaskManager;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.entity.network.TaskHandler;
import com.ixlador.Lyra.entity.network.mcs.McsHttpRequest;
import com.ixlador.Lyra.entity.network.mcs.McsTaskHandler;
import com.ixlador.Lyra.ui.UserLoginActivity;
import com.ixlador.Lyra.utils.Account;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, and the network client calls the screens do not reach. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	/**
	 * Shared by both phone prefixes and by the ids in clientCallsHandServerAnswersToHandlers, so
	 * every value built from it is new within the run.
	 */
	private static int counter;
	private Context ctx;

	@Before
	public void reset() {
		ctx = RuntimeEnvironment.getApplication();
		TestServer.reset(ctx);
	}

	/** Types the phone, asks for a code and types the given code (null: the server's code), then taps login. */
	private UserLoginActivity login(String phone, boolean rightCode) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.phoneNumber)).setText(phone);
		Button sms = a.findViewById(R.id.userlogin_getsms);
		sms.performClick();
		// The code exists only after the server receives the request. The button then shows a
		// countdown of digits followed by 秒.
		waitFor(() -> server.lastVerifyCode(phone) != null);
		assertTrue(sms.getText().toString(), sms.getText().toString().matches("\\d+秒"));
		String code = server.lastVerifyCode(phone);
		((EditText) a.findViewById(R.id.userlogin_et_sms)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.userlogin_btn_login).performClick();
		return a;
	}

	/**
	 * Parses every recorded api/jxzstat body and counts those whose mobile field equals the phone.
	 * A body without a mobile field would throw here.
	 */
	private static long jxzstats(String phone) {
		return server.stats("api/jxzstat").stream()
				.filter(b -> phone.equals(JsonParser.parseString(b).getAsJsonObject().get("mobile").getAsString())).count();
	}

	@Test
	public void smsCodeLogsInStoresPhoneAndSendsRegisterStat() {
		String phone = String.format("1390%07d", ++counter);
		UserLoginActivity a = login(phone, true);
		// The screen finishes only after a successful login.
		waitFor(a::isFinishing);
		assertEquals(phone, Account.memberEntity.getLoginName());
		assertTrue(UserLoginActivity.checkPhone(ctx, phone));
		waitFor(() -> jxzstats(phone) > 0);
		// The first wait only proves a stat arrived. This check requires exactly one register stat
		// for the phone.
		assertEquals(1, jxzstats(phone));
		// The value server.expireToken returns for this phone must equal the token the client
		// stored.
		assertEquals(server.expireToken(phone), Account.memberEntity.getToken());
	}

	@Test
	public void wrongCodeShowsToastAndStaysLoggedOut() {
		String phone = String.format("1391%07d", ++counter);
		UserLoginActivity a = login(phone, false);
		waitFor(() -> "手机号或验证码错误,请检查后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Account.isLogin());
		assertFalse(a.isFinishing());
		assertFalse(UserLoginActivity.checkPhone(ctx, phone));
	}

	/**
	 * The latch counts down only in onSuccess, so a failure or timeout makes await return false
	 * after 10 s and the assert fails. out[0] is written before countDown, so it is visible after
	 * await returns.
	 */
	private static JsonObject mcs(BiConsumer<McsHttpRequest, McsTaskHandler> call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		String[] out = new String[1];
		call.accept(new McsHttpRequest(), new McsTaskHandler() {
			public void onSuccess(String result) { out[0] = result; done.countDown(); }
			public void onFailed(String reason) { }
			public void onTimeOut() { }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return JsonParser.parseString(out[0]).getAsJsonObject();
	}

	/**
	 * There is no latch here. The helper polls until onSuccess writes a result, so if the request
	 * fails the limit of waitFor ends the test. Any answer must carry code 0, and only its data
	 * object is returned.
	 */
	private JsonObject jx(BiConsumer<JxHttpRequest, StringTaskHandler> call) {
		String[] out = new String[1];
		call.accept(new JxHttpRequest(ctx), new StringTaskHandler() {
			public void onSuccess(String result) { out[0] = result; }
			public void onTimeOut() { }
			public void onFailed() { }
			public void onNetError() { }
		});
		waitFor(() -> out[0] != null);
		JsonObject answer = JsonParser.parseString(out[0]).getAsJsonObject();
		assertEquals(0, answer.get("code").getAsInt());
		return answer.getAsJsonObject("data");
	}

	@Test
	public void answerTheHandlerCannotParseEndsInOnFailed() {
		boolean[] failed = {false};
		// parseResult throws on whatever the version endpoint returns. The test passes only if the
		// manager turns that exception into onFailed.
		new HttpAsyncTaskManager(ctx).request(server.baseUrl() + "version", 1, new HashMap<String, String>(), new TaskHandler<Object>() {
			public Object parseResult(String result) { throw new IllegalStateException(result); }
			public void onSuccess(Object data) { }
			public void onTimeOut() { }
			public void onFailed() { failed[0] = true; }
			public void onNetError() { }
		});
		waitFor(() -> failed[0]);
	}

	@Test
	public void clientCallsHandServerAnswersToHandlers() throws Exception {
		// With counter 3 the act id is "93". The same value must come back in the reply and then
		// appear in the activityIds list from getActivity.
		String act = "{\"actid\":\"9" + (++counter) + "\",\"action\":20}";
		JsonObject done = mcs((r, h) -> r.sendActRequest(act, h));
		assertTrue(done.toString().contains("\"actid\":\"9" + counter + "\""));
		JsonObject ids = mcs((r, h) -> r.getActivity(h));
		assertTrue(ids.getAsJsonObject("data").getAsJsonArray("activityIds").toString().contains("\"9" + counter + "\""));
		String count = "{\"activityId\":\"8" + counter + "\",\"action\":30}";
		assertTrue(mcs((r, h) -> r.sendCountRequest(count, h)).toString().contains("\"activityId\":\"8" + counter + "\""));
		String stat = "{\"mobile\":\"13900000000\",\"action\":\"2\",\"deviceId\":\"d" + counter + "\"}";
		assertTrue(mcs((r, h) -> r.jxzstat(stat, h)).toString().contains("\"deviceId\":\"d" + counter + "\""));

		jx((r, h) -> r.init("dev" + counter, h));
		assertEquals("1.0.0", jx((r, h) -> r.version(h)).getAsJsonObject("version").get("versionNumber").getAsString());
		// The list returned here must be the seed activities 101, 102 and 106. Spaces are stripped
		// because List.toString separates items with ", ".
		JsonObject list = jx((r, h) -> r.getActivityList(1, 1, 20, h));
		assertEquals("[101,102,106]", list.getAsJsonArray("activities").asList().stream()
				.map(e -> e.getAsJsonObject().get("activityId").getAsString()).toList().toString().replace(" ", ""));
		assertEquals(0, list.getAsJsonArray("activityIds").size());
	}
}
