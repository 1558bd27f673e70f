package com.lantaria.sewise.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import standin.LiveServer;

/** libSewise as LiveActivity calls it, against the live stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibSewiseTest {

	private LiveServer live;

	@Before
	public void setUp() throws Exception {
		live = LiveServer.start();
		String[] server = live.hostPort().split("\\:");
		libSewise.Init(server[0], server[1], RuntimeEnvironment.getApplication(), "live");
	}

	@After
	public void tearDown() {
		live.stop();
	}

	@Test
	public void runningProgramGivesAPlayableStreamUrl() throws Exception {
		ResponseGetLiveProgramURL program = libSewise.GetLiveProgramURL("P2001", "AC2001");
		assertEquals(0, program.errorCode.type);
		assertEquals("客厅直播", program.Record_name);
		assertEquals(2, program.Stream_status);
		assertTrue(program.Stream_http.contains("sourceid="));

		ResponseGetLiveStreamURL stream = libSewise.GetLiveStreamURL(program.Stream_sourceid, "AC2001", "http");
		assertEquals(0, stream.errorCode.type);
		try (InputStream in = new URL(stream.stream_url).openStream()) {
			assertEquals('F', in.read());
		}
	}
}
