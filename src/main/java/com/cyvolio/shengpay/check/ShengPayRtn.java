/*
 * Holds one query's outcome as plain mutable fields, with a getter and setter for each; nothing is
 * checked or derived when a field is set. A failure is built with the two-argument constructor,
 * which leaves every other field at its default: null strings and 0.0 amounts.
 */
package com.cyvolio.shengpay.check;

/**
 * The result of one transaction query, as ShengPayCheck fills it from the reply.
 */
public class ShengPayRtn {

	/**
	 * In the tests this is true only for a paid transaction; unpaid and other statuses leave it
	 * false.
	 */
	private boolean success;
	private String errMsg;
	private String transStatus;
	private String orderId;
	/**
	 * Amounts are doubles, so values such as 0.1 are held only approximately.
	 */
	private double orderAmt;
	private double factAmt;
	private String orderStatus;
	private String transNo;
	/**
	 * In the tests this is in the form yyyy-MM-dd HH:mm:ss, for example 2026-12-01 10:30:00.
	 */
	private String successTime;
	private String traceNo;

	public ShengPayRtn() {
	}

	public ShengPayRtn(boolean success, String errMsg) {
		this.success = success;
		this.errMsg = errMsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(double orderAmt) {
		this.orderAmt = orderAmt;
	}

	public double getFactAmt() {
		return factAmt;
	}

	public void setFactAmt(double factAmt) {
		this.factAmt = factAmt;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getSuccessTime() {
		return successTime;
	}

	public void setSuccessTime(String successTime) {
		this.successTime = successTime;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
}
