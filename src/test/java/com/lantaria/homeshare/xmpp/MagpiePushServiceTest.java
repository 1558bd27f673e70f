package com.lantaria.homeshare.xmpp;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.XmppServer;

@RunWith(RobolectricTestRunner.class)
public class MagpiePushServiceTest {

	private XmppServer server;
	private ServiceController<MagpiePushService> service;

	@Before
	public void startServer() throws Exception {
		server = new XmppServer();
		int port = server.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("factorymode", Context.MODE_PRIVATE).edit()
				.putString("openFireServer", "127.0.0.1").putInt("openfirport", port).commit();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/** Starts the service as HomeShareService.returnLogin does. */
	private void startPushService() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MagpiePushService.class);
		i.putExtra("userId", "box1001");
		i.putExtra("passWord", "xmpp1001");
		service = Robolectric.buildService(MagpiePushService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void boxLogsInAndPushesAreBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AtomicReference<String[]> got = new AtomicReference<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.set(intent.getStringArrayExtra("push_command_content"));
			}
		}, new IntentFilter("com.lantaria.magpie.pushMessage"));

		startPushService();
		awaitStill(() -> server.isOnline("box1001"));
		assertTrue(server.isRegistered("box1001"));
		awaitStill(() -> !server.sentBy("box1001").isEmpty());
		assertEquals("push_admin", server.sentBy("box1001").get(0).to);
		assertEquals("box1001 logined!", server.sentBy("box1001").get(0).body);

		assertTrue(server.push("box1001", "ContentChange;hs1;1;妈妈(13800000001);http://x/icv/file/f7?t=1;春游;c7"));
		awaitStill(() -> got.get() != null);
		assertArrayEquals(new String[] { "ContentChange", "hs1", "1", "妈妈(13800000001)",
				"http://x/icv/file/f7?t=1", "春游", "c7" }, got.get());
	}

	@Test
	public void existingAccountGets409AndStillLogsIn() throws Exception {
		startPushService();
		awaitStill(() -> server.sentBy("box1001").size() == 1);
		service.destroy();
		awaitStill(() -> !server.isOnline("box1001"));

		startPushService();
		awaitStill(() -> server.sentBy("box1001").size() == 2);
		assertTrue(server.isOnline("box1001"));
	}

	/**
	 * The system's sticky connectivity broadcast reaches the receiver the service registers while the
	 * service's own connect is under way (a slow handshake): the box still opens one connection and
	 * logs in once.
	 */
	@Test
	public void connectivityAtStartOpensOneConnection() throws Exception {
		List<Connection> opened = new CopyOnWriteArrayList<>();
		ConnectionCreationListener slowHandshake = c -> {
			opened.add(c);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		};
		Connection.addConnectionCreationListener(slowHandshake);
		try {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			startPushService();
			awaitStill(() -> server.isOnline("box1001"));
			Thread.sleep(1000); // both connect threads done
			assertEquals(1, opened.size());
			assertEquals(1, server.sentBy("box1001").size());
		} finally {
			Connection.removeConnectionCreationListener(slowHandshake);
		}
	}
}
