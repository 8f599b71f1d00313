/*
 * Runs ThirdActivity's Lua-facing static entries under Robolectric and checks what they cause,
 * using the stub SDKs that print each call they get. Before each test, System.out is redirected
 * into a buffer, the activity is built, and its storage-permission request is granted. The tests
 * then call the entries and idle the main looper, which the helper stub uses in place of the GL
 * thread. Finally they read the printed text, including the JSON that each Lua callback received.
 */
package org.cocos2dx.lua.thirdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.tools.ParseParamString;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ThirdActivityTest {
	/**
	 * Kept so that restore can put the real stream back; otherwise later tests and the runner
	 * would print into an old buffer.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ThirdActivity activity;
	private PermissionsRequest request;

	@Before
	public void start() {
		// Redirected before the activity is built so that output printed during setup, such as the
		// tracking init line, is captured too.
		System.setOut(new PrintStream(printed, true));
		activity = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		request = shadowOf(activity).getLastRequestedPermission();
		// An all-zero int array grants every requested permission, because PERMISSION_GRANTED is
		// 0.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[request.requestedPermissions.length]);
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	private String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Callbacks to Lua are posted to the main looper, so they show up in the buffer only after
	 * this runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What Lua function id got, after checking that it got one call and was released. */
	private JSONObject luaGot(int id) throws Exception {
		// The limit of -1 keeps trailing empty pieces, so there is one more piece than there are
		// calls, and 2 means exactly one call. For example, "x Lua function 9 <- {..}\n" splits
		// into "x " and "{..}\n". The trailing space in the marker keeps id 9 from matching id 90.
		String[] calls = printed().split("Lua function " + id + " <- ", -1);
		assertEquals(2, calls.length);
		assertTrue(printed().contains("Lua function " + id + " released"));
		// The JSON is the rest of that printed line, up to its newline.
		return new JSONObject(calls[1].substring(0, calls[1].indexOf('\n')).trim());
	}

	@Test
	public void startAsksForStorageAndTheAnswerFillsTheShareFolder() throws Exception {
		assertEquals(123, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				request.requestedPermissions);
		assertTrue(printed().contains("Tracking.initWithKeyAndChannelId YOUR_TRACKING_APP_KEY 13338"));
		File copy = new File(activity.getExternalFilesDir("share"), "brand.png");
		try (InputStream asset = activity.getAssets().open("brand.png")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
	}

	@Test
	public void parsePairsAndMissingOrEmptyParams() {
		// Only the first '=' splits a pair, so the MI_PUSH value keeps its own '=' and '&'. "bad"
		// has no '=' and is dropped, which leaves 2 entries.
		Hashtable<String, String> table = ParseParamString.parse("MI_PUSH=http://h/p?a=1&;APP_ID=7;bad", ";");
		assertEquals("http://h/p?a=1&", table.get("MI_PUSH"));
		assertEquals("7", table.get("APP_ID"));
		assertEquals(2, table.size());
		assertNull(table.get("APP_KEY"));
		assertNull(ParseParamString.parse("", ";"));
		// An empty param parses to null, and the check below shows that no purchase was started.
		ThirdActivity.on_pay_third("");
		idle();
		assertFalse(printed().contains("miUniPay"));
	}

	@Test
	public void callbackReachesLuaOnceOnTheGlThreadAndOnlyForAPositiveId() throws Exception {
		ThirdActivity.setPayStateCallback(-1);
		ThirdActivity.PayResult("0");
		idle();
		assertFalse(printed().contains("Lua function"));

		ThirdActivity.setPayStateCallback(9);
		ThirdActivity.PayResult("7");
		// Nothing is printed yet because the callback is posted rather than run inline.
		assertFalse(printed().contains("Lua function"));
		idle();
		assertEquals("未知状态", luaGot(9).getString("Result"));
	}

	@Test
	public void signInAndItsCancelReachLua() throws Exception {
		ThirdActivity.setThirdLoginCallback(4);
		ThirdActivity.thirdLogin("", 5);
		idle();
		JSONObject login = luaGot(5);
		assertEquals("0", login.getString("result"));
		assertEquals("登录成功", login.getString("msg"));
		assertFalse(login.getString("openid").isEmpty());
		assertFalse(login.getString("token").isEmpty());

		ThirdActivity.setThirdLoginCallback(6);
		// A code of -12 is passed straight to the listener, and the test expects result "1" with
		// the cancel text.
		activity.finishLoginProcess(-12, null);
		idle();
		JSONObject cancel = luaGot(6);
		assertEquals("1", cancel.getString("result"));
		assertEquals("取消登录", cancel.getString("msg"));
	}

	@Test
	public void payResultsReachLua() throws Exception {
		ThirdActivity.setPayStateCallback(7);
		// The billing stub answers -18003 at once, and Lua is expected to get ErrCode "-2" with
		// Payment echoing the payment key.
		ThirdActivity.on_pay_third("payment=mipay;wareId=gold60;wareName=60;price=6;playerId=p1;orderId=o1;tranFerData=t;notifyUrl=n");
		idle();
		JSONObject unpaid = luaGot(7);
		assertEquals("mipay", unpaid.getString("Payment"));
		assertEquals("-2", unpaid.getString("ErrCode"));
		assertEquals("支付取消", unpaid.getString("Result"));

		ThirdActivity.setPayStateCallback(8);
		activity.finishPayProcess(0);
		idle();
		assertEquals("支付成功", luaGot(8).getString("Result"));

		ThirdActivity.setPayStateCallback(10);
		// This code is expected to produce no Lua call at all for id 10.
		activity.finishPayProcess(-18004);
		idle();
		assertFalse(printed().contains("Lua function 10"));
	}

	@Test
	public void crashReportsCarryThePlayer() {
		ThirdActivity.extra_interface("playerId=p42;gitCode=abc123");
		assertEquals("p42", CrashReport.getUserId());
		assertEquals("abc123", CrashReport.getUserData(activity, "gitVersion"));
	}

	@Test
	public void initThirdSdkRegistersPushAndSubscribesTheChannel() {
		// The push stub's register and subscribe results come back as broadcasts, which are
		// delivered only on idle.
		ThirdActivity.initThirdSdk("APP_ID=1;APP_KEY=2;MI_PUSH=http://127.0.0.1:1/?;APP_NAME=Game");
		idle();
		assertFalse(DemoMessageReceiver.getmRegId().isEmpty());
		assertEquals("13338", DemoMessageReceiver.getmTopic());
	}

	@Test
	public void loginStatisticsRegistersThePushTokenOnceThereIsOne() throws Exception {
		Field regId = DemoMessageReceiver.class.getDeclaredField("mRegId");
		regId.setAccessible(true);
		// Clears the static registration id that earlier tests in the same JVM may have left, so
		// the first statistics call below finds none.
		regId.set(null, null);
		BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
		// Port 0 picks a free port. The handler records each raw query and answers 200 with no
		// body, which is what the -1 length means.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ThirdActivity.initThirdSdk("APP_ID=2882;APP_KEY=5551;MI_PUSH=http://127.0.0.1:"
					+ server.getAddress().getPort() + "/mipush?;APP_NAME=My Game");
			ThirdActivity.thirdLoginStatistics("playerId=p7");
			// The registration broadcast has not been delivered yet, so no request is expected.
			assertNull(queries.poll(1, TimeUnit.SECONDS));
			idle();
			ThirdActivity.thirdLoginStatistics("playerId=p7");
			// APP_NAME arrives form-encoded ("My Game" becomes "My+Game"), and the token is the id
			// the receiver got.
			assertEquals("channel=My+Game&appid=2882&token=" + DemoMessageReceiver.getmRegId() + "&playerId=p7&topic=13338",
					queries.poll(10, TimeUnit.SECONDS));
			assertTrue(printed().contains("Tracking.setLoginSuccessBusiness p7"));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			server.stop(0);
		}
	}

	@Test
	public void registerStatisticsSubmitsTheRole() {
		ThirdActivity.thirdRegisterStatistics("playerId=p9");
		// This matches the RoleData stub's toString prefix, and the fields that follow it are not
		// checked.
		assertTrue(printed().contains("submitRoleData level=1 roleId=p9 roleName=p9"));
		assertTrue(printed().contains("Tracking.setRegisterWithAccountID p9"));
	}

	@Test
	public void exitEndsTheProcess() {
		ThirdActivity.thirdExitGame();
		idle();
		// The exit stub answers 10001, and after idling Robolectric records that the test's own
		// process was killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
