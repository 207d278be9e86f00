package com.cyvolio.shengpay.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.GatewayStandIn;

public class ShengPayCheckTest {

	private HttpServer gateway;

	@Before
	public void startGateway() throws Exception {
		// O1 is paid, O2 has status 02 and O3 has status 09. O4 has a letter O in its order
		// amount, so that amount can't be parsed.
		gateway = GatewayStandIn.start(URI.create(ShengPayUtil.QUERY_URL).getPort(), Arrays.asList(
				"O1 T1 01 100.00 99.50 20261201103000",
				"O2 T2 02 20.00 0 20261202000000",
				"O3 T3 09 30.00 0 20261203000000",
				"O4 T4 01 1O.00 10.00 20261204000000"));
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	private static void assertPaidO1(ShengPayRtn r) {
		assertTrue(r.isSuccess());
		assertEquals("01", r.getTransStatus());
		assertEquals("Y", r.getOrderStatus());
		assertEquals("O1", r.getOrderId());
		assertEquals("T1", r.getTransNo());
		assertEquals(100.0, r.getOrderAmt(), 0);
		assertEquals(99.5, r.getFactAmt(), 0);
		// transTime 20261201103000 comes back reformatted with dashes, a space and colons.
		assertEquals("2026-12-01 10:30:00", r.getSuccessTime());
		assertNotNull(r.getTraceNo());
	}

	@Test
	public void paidOrderFoundByOrderId() {
		assertPaidO1(ShengPayCheck.queryByOrderId("O1"));
	}

	@Test
	public void paidOrderFoundByTransNo() {
		assertPaidO1(ShengPayCheck.queryByTransNo("T1"));
	}

	@Test
	public void blankKeyIsRefused() {
		ShengPayRtn r = ShengPayCheck.queryByOrderId("");
		assertFalse(r.isSuccess());
		assertEquals("invalid orderId", r.getErrMsg());
		r = ShengPayCheck.queryByTransNo(null);
		assertFalse(r.isSuccess());
		assertEquals("invalid transNo", r.getErrMsg());
	}

	@Test
	public void otherStatusesSetOrderStatusOnly() {
		// A number not in the table is answered with status 00, which maps to W. Status 02 maps to
		// N, and 09 leaves orderStatus null.
		ShengPayRtn unpaid = ShengPayCheck.queryByOrderId("unknown");
		assertEquals("00", unpaid.getTransStatus());
		assertEquals("W", unpaid.getOrderStatus());
		assertFalse(unpaid.isSuccess());
		assertEquals("N", ShengPayCheck.queryByTransNo("T2").getOrderStatus());
		ShengPayRtn other = ShengPayCheck.queryByOrderId("O3");
		assertEquals("09", other.getTransStatus());
		assertNull(other.getOrderStatus());
		assertFalse(other.isSuccess());
	}

	@Test
	public void amountThatDoesNotParseFails() {
		ShengPayRtn r = ShengPayCheck.queryByOrderId("O4");
		assertFalse(r.isSuccess());
		assertNotNull(r.getErrMsg());
	}

	@Test
	public void unreachableGatewayGivesFailureNotNull() {
		// With the server stopped, the request fails in transport; the query must still return a
		// failure object.
		gateway.stop(0);
		ShengPayRtn r = ShengPayCheck.queryByOrderId("O1");
		assertNotNull(r);
		assertFalse(r.isSuccess());
	}
}
