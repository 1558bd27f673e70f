package com.lantaria.magpie.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantaria.homeshare.testing.Box;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MagpieServer;

/** The rules of libMagpie's replies that callers rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibMagpieTest {

	@Rule
	public final Box box = Box.started();

	@Before
	public void setUp() {
		String[] address = box.standIns.magpie.hostPort().split(":");
		libMagpie.Init(address[0], address[1], null, RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void successSetsBothCodesToZeroAndFillsArrayLists() {
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(Box.BOUND);
		assertEquals(0, login.errorCode.type);
		assertEquals(0, login.errorCode.subCode);
		assertEquals("HS1001", login.shareCode);
		ResponseTVBoxListFavority favorites = libMagpie.TVBoxListFavorite(login.sessionID, login.shareCode, null, -1, 0, 20, 0);
		assertTrue(favorites.unionContentPackageList instanceof ArrayList);
	}

	@Test
	public void serverCodeArrivesInSubCodeAndLeavesDataNull() {
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(Box.UNBOUND);
		assertNotEquals(0, login.errorCode.type);
		assertEquals(MagpieServer.NO_HOMESHARE, login.errorCode.subCode);
		assertNull(login.sessionID);
		assertEquals(MagpieServer.SESSION_INVALID, libMagpie.GetHomeShareInfo("stale", "HS1001").errorCode.subCode);
	}

	@Test
	public void successfulReplyWithNothingGivesNullList() {
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(Box.BOUND);
		ResponseListHomeShareContent none = libMagpie.ListHomeShareContent(login.sessionID, login.shareCode, "13800000003",
				null, -1, 2, 2, 0, 20, 0, null);
		assertEquals(0, none.errorCode.type);
		assertNull(none.shareContentList);
	}

	@Test
	public void serverDownIsALocalFailureThatNeitherStopsLoginRetriesNorAsksForReLogin() {
		box.standIns.stop();
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(Box.BOUND);
		assertNotNull(login.errorCode);
		assertEquals(3, login.errorCode.type);
		assertEquals(1, login.errorCode.subCode);
		assertNull(login.sessionID);
	}
}
