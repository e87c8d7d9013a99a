/*
 * Tests each extension function along the runtime's path: every test gets a fresh extension
 * initialized, a context bound to a Robolectric activity, and calls functions by name through
 * call. Results are checked through toasts, dialogs, files, started intents and status events. QQ
 * sign-in is driven by installing the agent activity and feeding answers through receiveResult;
 * purchases run against a PayOrderServer on a loopback port named in the payorder.server property.
 * Status events are read strictly in order through nextEvent, which keeps a per-test count of
 * those already read.
 */
package com.ixvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ixvedor.fun.BuyActivity;
import com.ixvedor.fun.ShareActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import payorder.PayOrderServer;

/** The extension as the AIR runtime loads it, with Robolectric as Android. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

	/**
	 * The fake QQ app's answer, passed in the response extra; expires_in is seconds, 7776000 s
	 * being 90 days, so the session outlasts any test, and openid and pay_token come back in the
	 * login event as openId and paytoken.
	 */
	private static final String QQ_ANSWER = "{\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\","
			+ "\"expires_in\":\"7776000\",\"pfkey\":\"PF1\",\"pay_token\":\"PAY1\"}";

	/**
	 * JUnit makes a new test object per test method, so each test gets its own extension instance.
	 */
	private final ExtensionInstance extension = new ExtensionInstance();
	private Activity host;
	private FREContext context;
	private Map<String, FREFunction> functions;
	/**
	 * Index of the next status event nextEvent will read; it only grows.
	 */
	private int eventsSeen;
	/**
	 * Set only by startOrderServer and closed in unload.
	 */
	private ServerSocket orderServer;

	@Before
	public void load() {
		// Mounted before the extension loads, so log files go to the external storage directory
		// the tests read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(host);
		functions = context.getFunctions();
	}

	@After
	public void unload() throws Exception {
		// Disposes after every test, as the runtime does on unload; closing the order socket makes
		// the server's accept fail and its loop end.
		extension.dispose();
		if (orderServer != null) {
			orderServer.close();
		}
	}

	/**
	 * Integer and Boolean are checked first; everything else is cast to String, so null passes as
	 * a null String and any other type throws ClassCastException.
	 */
	private FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			objects[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
					: a instanceof Boolean ? FREObject.newObject((Boolean) a) : FREObject.newObject((String) a);
		}
		return functions.get(name).call(context, objects);
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition before sleeping, so a true one returns at once; otherwise polls
		// every 50 ms, idling the main looper each turn, and fails after 15 s.
		for (long end = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("waited 15 s", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The level of the next status event, which must have the given code. */
	private String nextEvent(String code) throws InterruptedException {
		// getStatusEvents returns a copy, so reading by index is unaffected by events added from
		// other threads meanwhile.
		await(() -> context.getStatusEvents().size() > eventsSeen);
		String[] event = context.getStatusEvents().get(eventsSeen++);
		assertEquals(code, event[0]);
		return event[1];
	}

	private Activity launchNext() throws Exception {
		// Throws NullPointerException when no activity was started.
		Intent intent = shadowOf(host).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next request made to the QQ app, skipping this package's own activities. */
	private Intent nextQQRequest() {
		Intent intent = shadowOf(host).getNextStartedActivity();
		// Skips this package's activities; when the queue runs out the intent is null and this
		// throws.
		while (intent.getComponent().getPackageName().equals(host.getPackageName())) {
			intent = shadowOf(host).getNextStartedActivity();
		}
		return intent;
	}

	private void installQQ() {
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity"));
	}

	/** With the QQ app installed, logs in and has the QQ app answer the request. */
	private Intent logIn(boolean ok) throws Exception {
		installQQ();
		// The scope given here shows up in the QQ request, as the login test checks.
		call("loginQQ", false, "APP1", "get_user_info");
		// loginQQ first starts an activity of this package, which asks QQ once launched; the
		// answer must go back through that activity.
		Activity some = launchNext();
		Intent request = nextQQRequest();
		// A failed login answers RESULT_CANCELED; the response extra is sent anyway and has no
		// effect then.
		shadowOf(some).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				new Intent().putExtra("response", QQ_ANSWER));
		while (shadowOf(host).getNextStartedActivity() != null) {
			// SomeActivity also starts itself for result; Android would show it.
		}
		return request;
	}

	private void startOrderServer() throws Exception {
		// Port 0 takes any free port, bound to loopback only, with a backlog of 50.
		orderServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread server = new Thread(new PayOrderServer(orderServer));
		// Daemon, so a server blocked in accept never keeps the JVM alive.
		server.setDaemon(true);
		server.start();
		// Points the extension's order request at this server.
		System.setProperty("payorder.server", "http://127.0.0.1:" + orderServer.getLocalPort());
	}

	@Test
	public void msgShowsLongToast() throws Exception {
		call("msg", "hello");
		// msg shows its text as a long toast.
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void debugFlagFollowsArgument() throws Exception {
		call("debug", true);
		assertTrue(ExtensionInstance.context().getDebug());
		call("debug", false);
		assertFalse(ExtensionInstance.context().getDebug());
	}

	@Test
	public void logAppendsLinesUntilDisposeStopsTimerAndDropsFile() throws Exception {
		// logname names the file in external storage that later log calls append to.
		call("logname", "game.log");
		call("log", "one");
		call("log", "");
		call("log", "two");
		File log = new File(Environment.getExternalStorageDirectory(), "game.log");
		// The empty log line is not written, so only two lines appear.
		assertEquals(List.of("one", "two"), Files.readAllLines(log.toPath()));

		FREFunction logFunction = functions.get("log");
		call("loginQQ", false, "APP1", "all"); // no QQ app: queues an error event
		extension.dispose();
		// A function kept from before dispose is still called afterwards, and must write nothing.
		logFunction.call(context, new FREObject[] { FREObject.newObject("three") });
		// Gives any timer left running 7.5 s to write "three" or dispatch the queued error;
		// neither may happen.
		Thread.sleep(7500);
		assertEquals(List.of("one", "two"), Files.readAllLines(log.toPath()));
		assertEquals(0, context.getStatusEvents().size());
	}

	@Test
	public void vibratorVibratesOrToastsMissingArgument() throws Exception {
		call("vibrator", 300);
		Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		call("vibrator");
		// With no argument, vibrator shows the exception in a toast instead of throwing.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("VibratorFunction.call Exception"));
	}

	@Test
	public void alertShowsButtonsAndDispatchesTappedOne() throws Exception {
		// alert takes one string "message|title|buttons", with the buttons in positive, negative,
		// neutral order, and returns true once shown.
		assertTrue(call("alert", "Saved|Title|OK|Cancel|Later").getAsBool());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Tapping the negative button dispatches alert_select with level "1".
		assertEquals("1", nextEvent("alert_select"));

		// With no argument alert returns false.
		assertFalse(call("alert").getAsBool());
	}

	@Test
	public void localWriteAppendsAndLocalReadJoinsLines() throws Exception {
		// Reading a file that does not exist returns null rather than an empty string.
		assertNull(call("localRead", "save.dat"));
		call("localWrite", "save.dat", "a");
		call("localWrite", "save.dat", "b");
		// The second write appends, so reading gives "ab".
		assertEquals("ab", call("localRead", "save.dat").getAsString());
	}

	@Test
	public void loginWithQQKeepsDataAndReusesItWithinTheHour() throws Exception {
		Intent request = logIn(true);
		assertEquals("get_user_info", request.getStringExtra("scope"));
		JSONObject login = new JSONObject(nextEvent("login_qq"));
		assertEquals(1, login.getInt("result"));
		assertEquals("OPEN1", login.getString("openId"));
		assertEquals("PAY1", login.getString("paytoken"));
		File data = new File(host.getFilesDir(), "qm.data");
		// qm.data is written off the calling thread, so the test waits for it before logging in
		// again.
		await(() -> data.length() > 0);

		// With true as first argument and the saved data present, nothing is started and the very
		// same login event JSON is dispatched again.
		call("loginQQ", true, "APP1", "get_user_info");
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(login.toString(), nextEvent("login_qq"));
	}

	@Test
	public void loginFailsWithoutQQAndCancelsWithIt() throws Exception {
		call("loginQQ", false, "APP1", "all");
		// Without a QQ app the login event reports result 0; a cancelled QQ answer reports -1.
		assertEquals(0, new JSONObject(nextEvent("login_qq")).getInt("result"));
		logIn(false);
		assertEquals(-1, new JSONObject(nextEvent("login_qq")).getInt("result"));
	}

	@Test
	public void shareAndShareActivityAskQQForStoryWhileSignedIn() throws Exception {
		logIn(true);
		// Arguments are title, link, comment, summary and picture; the story request carries the
		// comment as description and the picture as pics.
		call("share", "Title", "http://link", "Comment", "Summary", "pic.png");
		launchNext();
		Intent story = nextQQRequest();
		assertEquals("Comment", story.getStringExtra("description"));
		assertEquals("pic.png", story.getStringExtra("pics"));

		// ShareActivity reads title, comment and images from its extras and asks QQ for a story
		// itself.
		Bundle extras = new Bundle();
		extras.putString("title", "T2");
		extras.putString("comment", "C2");
		extras.putString("images", "p2.png");
		Robolectric.buildActivity(ShareActivity.class, new Intent().putExtras(extras)).setup();
		story = nextQQRequest();
		assertEquals("T2", story.getStringExtra("title"));
		assertEquals("C2", story.getStringExtra("description"));
		assertEquals("p2.png", story.getStringExtra("pics"));
	}

	@Test
	public void shareBeforeAnySignInSharesNothing() throws Exception {
		// Before any sign-in, with or without the QQ app, the started activity finishes at once
		// and QQ is never asked.
		call("share", "Title", "http://link", "Comment", "Summary", "pic.png");
		installQQ();
		call("share", "Title", "http://link", "Comment", "Summary", "pic.png");
		assertTrue(launchNext().isFinishing());
		assertTrue(Robolectric.buildActivity(ShareActivity.class, new Intent().putExtras(new Bundle()))
				.setup().get().isFinishing());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void logoutEndsSessionSoShareActivityCloses() throws Exception {
		logIn(true);
		assertTrue(ExtensionInstance.context().tencent.isSessionValid());
		// logoutQQ ends the session, so a ShareActivity opened afterwards finishes at once.
		call("logoutQQ", "APP1");
		assertFalse(ExtensionInstance.context().tencent.isSessionValid());
		Activity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtras(new Bundle()))
				.setup().get();
		assertTrue(share.isFinishing());
	}

	@Test
	public void buyGoodsOrdersAndUnipayAnswersUnpaid() throws Exception {
		startOrderServer();
		call("buyGoods", 0, "u1", "OPEN1", "KEY1", "PAY1", 3, "PF1", 6305, 10, "6305.png");
		// The billing service is bound synchronously inside buyGoods, before the order answer
		// arrives.
		assertTrue(ExtensionInstance.context().unipayAPI.isBound());
		// The Unipay SDK answers unpaid, which comes back as buy_goods level "-1", and the service
		// is unbound after that answer.
		assertEquals("-1", nextEvent("buy_goods"));
		assertFalse(ExtensionInstance.context().unipayAPI.isBound());
	}

	@Test
	public void failedOrderAlertsAndBuyActivityUnbindsOnStop() throws Exception {
		startOrderServer();
		// An empty openid makes the order server reply with an error, so an alert is shown, no
		// buy_goods event is sent and the service stays bound.
		call("buyGoods", 0, "u1", "", "KEY1", "PAY1", 3, "PF1", 6305, 10, "6305.png");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("下订单失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, context.getStatusEvents().size());
		assertTrue(ExtensionInstance.context().unipayAPI.isBound());

		// Stopping a BuyActivity unbinds the billing service.
		Robolectric.buildActivity(BuyActivity.class).setup().stop();
		assertFalse(ExtensionInstance.context().unipayAPI.isBound());
	}

}
