/*
 * Tests ShengPayRefund against a GatewayStandIn started on REFUND_URL's port with one paid order,
 * O1, whose transAmount is 80.00. A new server for each test resets the refunds it has accepted.
 */
package com.cyvolio.shengpay.refund;

import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvolio.shengpay.check.ShengPayUtil;
import com.sun.net.httpserver.HttpServer;

import stubs.GatewayStandIn;

public class ShengPayRefundTest {

	private HttpServer gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = GatewayStandIn.start(URI.create(ShengPayUtil.REFUND_URL).getPort(),
				Arrays.asList("O1 T1 01 100.00 80.00 20261201103000"));
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	@Test
	public void refundOfPaidOrderIsAccepted() {
		// The full 80.00 is allowed, because the check refuses only totals above transAmount.
		String reply = ShengPayRefund.refund("R1", "O1", 80);
		assertTrue(reply, reply.contains("<refundOrderNo>R1</refundOrderNo>"));
		assertTrue(reply, reply.contains("<accepted>true</accepted>"));
	}

	@Test
	public void refundBeyondWhatRemainsIsRefused() {
		assertTrue(ShengPayRefund.refund("R1", "O1", 50).contains("<accepted>true</accepted>"));
		// 50 is accepted first, so 30.01 brings the total to 80.01, which is above 80.00.
		String reply = ShengPayRefund.refund("R2", "O1", 30.01);
		assertTrue(reply, reply.contains("<accepted>false</accepted><reason>amount too large</reason>"));
	}

	@Test
	public void refundOfUnknownOrderIsRefused() {
		String reply = ShengPayRefund.refund("R1", "O9", 1);
		assertTrue(reply, reply.contains("<accepted>false</accepted><reason>unknown order</reason>"));
	}
}
