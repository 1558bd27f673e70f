/*
 * before and after run around each test. The steps in before go in order: the StandIns start, the
 * app is pointed at them, and then libMagpie is initialised and logged in. The login reply feeds
 * the app's statics and the libICV login. Tests reach the servers through the public standIns
 * field, and the services list lets after tear them down, newest first, before the servers stop.
 * The await helpers poll a condition while stepping the main looper, which is how replies from
 * worker threads get delivered.
 */
package com.lantaria.homeshare.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.HomeShareService;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.xmpp.MagpiePushService;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.libMagpie;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

/**
 * A rule: the box under test against the stand-ins, which it starts before each test and stops
 * after it. pointedAt(box) also points the app's factorymode settings at them for that box;
 * loggedIn() does so for the bound box and logs it in as HomeShareService leaves it (Magpie session
 * and share code, loginFlag, the file-cloud session FirstPagectivity keeps). The services a test
 * starts through it are destroyed after the test. Also the wait and the lookup the tests share.
 */
public final class Box extends ExternalResource {

	/**
	 * Account strings passed as the box's identity to pointedAt and, for BOUND, to the Magpie
	 * login.
	 */
	public static final String BOUND = "00:11:22:33:44:55", UNBOUND = "00:11:22:33:44:66";
	/**
	 * One frame at 60 per second; await moves the clock by this much per step.
	 */
	private static final Duration FRAME = Duration.ofMillis(16);

	/**
	 * Set in before, so it is null until the rule has run. Tests reach the servers and their test
	 * hooks through this field.
	 */
	public StandIns standIns;
	private final String account;
	private final boolean logIn;
	/**
	 * Controllers, kept in the order they were started.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	private Box(String account, boolean logIn) {
		this.account = account;
		this.logIn = logIn;
	}

	/** The stand-ins only; the app is not pointed at them. */
	public static Box started() {
		return new Box(null, false);
	}

	/** The stand-ins, and the app's settings pointed at them for the box of that account. */
	public static Box pointedAt(String account) {
		return new Box(account, false);
	}

	/** The bound box, logged in to Magpie and the file cloud. */
	public static Box loggedIn() {
		return new Box(BOUND, true);
	}

	@Override
	protected void before() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		standIns = StandIns.start();
		if (account != null) {
			// Runs only when an account was given; started() leaves the app's settings alone.
			standIns.pointAt(app, account);
		}
		if (logIn) {
			// hostPort is the host and the port joined by a colon. libMagpie must be initialised
			// with them before TVBoxLogin can reach the server.
			String[] address = standIns.magpie.hostPort().split(":");
			libMagpie.Init(address[0], address[1], null, app, null);
			ResponseTVBoxLogin login = libMagpie.TVBoxLogin(account);
			MagpieApplication.setSessionID(login.sessionID);
			MagpieApplication.setShareCode(login.shareCode);
			((MagpieApplication) app).loginFlag = true;
			libICV.Init("127.0.0.1", "" + standIns.icv.port(), account + "id", app, "ICVDebug");
			// The libICV login uses the storage account and password that the Magpie login
			// returned, so it must come after that login.
			FirstPagectivity.icvSession = libICV.Login(login.storageAccount, login.storagePassword).session;
		}
	}

	@Override
	protected void after() {
		// Services are destroyed newest first; for example, after connect() the push service goes
		// before HomeShareService. All of them go before the StandIns stop, so no service is left
		// talking to closed servers.
		for (int i = services.size() - 1; i >= 0; i--) {
			services.get(i).destroy();
		}
		standIns.stop();
	}

	/** A service the test started (a later test starts without it, as a new process does); destroyed after the test. */
	public <T extends Service> T running(ServiceController<T> service) {
		services.add(service);
		// Returns the service instance, while the controller stays in the list so after can
		// destroy it.
		return service.get();
	}

	/** Starts MagpiePushService with intent (as HomeShareService's login starts it) and waits until it listens. */
	public void startPush(Intent intent) throws InterruptedException {
		// Calls create, then startCommand with flags 0 and start id 1, which is how the intent is
		// delivered to the service here.
		running(Robolectric.buildService(MagpiePushService.class, intent).create().startCommand(0, 1));
		String user = intent.getStringExtra("userId");
		// The clock stands still, so no timer in the service fires while it connects. The first
		// thing the XMPP server records from this user shows that the login went through.
		awaitStill(() -> !standIns.xmpp.sentBy(user).isEmpty()); // logged in, listening
	}

	/** The push channel of an XMPP account. */
	public void startPush(String user, String password) throws InterruptedException {
		startPush(new Intent(RuntimeEnvironment.getApplication(), MagpiePushService.class).putExtra("userId", user)
				.putExtra("passWord", password));
	}

	/** HomeShareService and the bound box's push channel, without a login: pushes reach the service. */
	public void connect() throws InterruptedException {
		running(Robolectric.buildService(HomeShareService.class).create());
		startPush("box1001", "xmpp1001");
	}

	/** Pushes HomeShareService has handled so far. */
	public static long handledPushes() {
		// Counts the log lines HomeShareService writes on receipt, so a test can compare the count
		// before and after a push.
		return ShadowLog.getLogsForTag("HomeShareService").stream().filter(l -> l.msg.startsWith("service receive message")).count();
	}

	/**
	 * Runs the main looper, a frame at a time, until done holds (the app's replies come on worker
	 * threads), at most 10 s. The clock moves on a frame each time.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		await(FRAME, done);
	}

	/** The same with the clock standing still: the main looper runs only what is due, and no timer fires. */
	public static void awaitStill(BooleanSupplier done) throws InterruptedException {
		await(Duration.ZERO, done);
	}

	private static void await(Duration step, BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds with a 50 ms sleep each, about 10 s of real time. With FRAME steps,
		// the looper clock moves at most 3.2 s.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(50);
		}
		// One more step after the condition holds runs anything the condition's work posted. The
		// condition is then asserted, so a timeout fails the test here.
		shadowOf(Looper.getMainLooper()).idleFor(step);
		assertTrue(done.getAsBoolean());
	}

	public static String text(View view, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if view
		// has no such id.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
