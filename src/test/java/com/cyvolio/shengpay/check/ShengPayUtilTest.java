/*
 * Checks ShengPayUtil's signing and time formatting without a network. The signature is compared
 * against an MD5 computed here, the time formats are checked in both directions, and formatting
 * must give right answers under concurrent calls.
 */
package com.cyvolio.shengpay.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class ShengPayUtilTest {

	@Test
	public void signsNonBlankValuesInFixedOrderWithKey() throws Exception {
		// Blank values, whether empty or only spaces, must be left out. HashMap has no order, so
		// the order ServiceCode, TransNo, SignType must come from the signer.
		Map<String, String> params = new HashMap<String, String>();
		params.put("SignType", "MD5");
		params.put("TransNo", "T9");
		params.put("OrderNo", "");
		params.put("Ext1", "  ");
		params.put("ServiceCode", "Q");
		byte[] digest = MessageDigest.getInstance("MD5")
				.digest(("QT9MD5" + ShengPayUtil.BIZ_KEY).getBytes(StandardCharsets.UTF_8));
		// An unsigned BigInteger with %032X gives 32 uppercase hex digits and keeps leading zeros.
		String expected = String.format("%032X", new BigInteger(1, digest));
		assertEquals(expected, ShengPayUtil.signQueryReqParams(params));
	}

	@Test
	public void formatsTimeBothWaysAndNullOnBadInput() {
		assertEquals("2026-12-01 10:30:05", ShengPayUtil.getFormatTime("20261201103005"));
		assertEquals("20261201103005", ShengPayUtil.getFormatTimeNew("2026-12-01 10:30:05"));
		// Each method returns null for input in the other's format.
		assertNull(ShengPayUtil.getFormatTime("2026-12-01"));
		assertNull(ShengPayUtil.getFormatTimeNew("20261201103005"));
	}

	@Test
	public void formatsTimeRightFromManyThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
		for (int i = 1; i <= 8; i++) {
			String day = "2026-12-0" + i + " 10:30:05";
			String compact = "2026120" + i + "103005";
			runs.add(pool.submit(() -> {
				boolean right = true;
				for (int n = 0; n < 2000; n++) {
					// The non-short-circuit &= keeps every iteration running; one wrong result in
					// a thread's 2000 calls makes that thread report false.
					right &= day.equals(ShengPayUtil.getFormatTime(compact))
							&& compact.equals(ShengPayUtil.getFormatTimeNew(day));
				}
				return right;
			}));
		}
		for (Future<Boolean> run : runs) {
			assertTrue(run.get());
		}
		pool.shutdown();
	}
}
