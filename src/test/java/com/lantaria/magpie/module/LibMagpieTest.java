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
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin("00:11:22:33:44:55");
		assertEquals(0, login.errorCode.type);
		assertEquals(0, login.errorCode.subCode);
		assertEquals("HS1001", login.shareCode);
		ResponseTVBoxListFavority favorites = libMagpie.TVBoxListFavorite(login.sessionID, login.shareCode, null, -1, 0, 20, 0);
		assertTrue(favorites.unionContentPackageList instanceof ArrayList);
	}

	@Test
	public void serverCodeArrivesInSubCodeAndLeavesDataNull() {
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin("00:11:22:33:44:66");
		assertNotEquals(0, login.errorCode.type);
		assertEquals(35, login.errorCode.subCode);
		assertNull(login.sessionID);
		assertEquals(5, libMagpie.GetHomeShareInfo("stale", "HS1001").errorCode.subCode);
	}

	@Test
	public void successfulReplyWithNothingGivesNullList() {
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin("00:11:22:33:44:55");
		ResponseListHomeShareContent none = libMagpie.ListHomeShareContent(login.sessionID, login.shareCode, "13800000003",
				null, -1, 2, 2, 0, 20, 0, null);
		assertEquals(0, none.errorCode.type);
		assertNull(none.shareContentList);
	}

	@Test
	public void serverDownIsALocalFailureThatNeitherStopsLoginRetriesNorAsksForReLogin() {
		box.standIns.stop();
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin("00:11:22:33:44:55");
		assertNotNull(login.errorCode);
		assertEquals(3, login.errorCode.type);
		assertEquals(1, login.errorCode.subCode);
		assertNull(login.sessionID);
	}
}
