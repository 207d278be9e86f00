package com.cyvolio.shengpay.refund;

import com.cyvolio.shengpay.check.ShengPayUtil;
import com.cyvolio.shengpay.util.WebServiceInvoke;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the refund request and sends it to the refund web service.
 */
public class ShengPayRefund {

    private static Logger logger = LoggerFactory.getLogger(ShengPayRefund.class); 
	
	// 退款
	public static String refund(String refundOrderId,String originOrderId,double refundAmt) {
		
		// The request is a bare sequence of elements with no enclosing root, meant to be passed as
		// the arg0 value.
		String xml = createXml(refundOrderId,originOrderId,refundAmt);
		WebServiceInvoke wsi = new WebServiceInvoke("",ShengPayUtil.REFUND_URL,ShengPayUtil.REFUND_METHOD);
		Map<String, Object> inParam = new HashMap<String, Object>(); 
		inParam.put("arg0", xml);
		String result =  "";
		try {
		result = wsi.invokeWebService(inParam);
		System.out.println("refund request return xml=="+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Values are appended as they are, with no escaping. Order numbers and settings must therefore
	 * not contain XML markup characters.
	 */
	private static String createXml(String refundOrderId,String originOrderId,double refundAmt) {
		StringBuilder xmlbuf = new StringBuilder();
		
		xmlbuf.append("<extension>").append("<ext1>").append("").append("</ext1>").append("</extension>");
		
		xmlbuf.append("<header>");
		xmlbuf.append("<charset>").append(ShengPayUtil.CHARSET).append("</charset>");
		xmlbuf.append("<sendTime>").append(ShengPayUtil.getFormatTimeNewNow()).append("</sendTime>");
		xmlbuf.append("<sender>").append("<senderId>").append(ShengPayUtil.SENDER_NO).append("</senderId>").append("</sender>");
		xmlbuf.append("<service>").append("<serviceCode>").append(ShengPayUtil.REFUND_VNAME).append("</serviceCode>")
				.append("<version>").append(ShengPayUtil.REFUND_VERSION).append("</version>").append("</service>");
		xmlbuf.append("</header>");
		
		xmlbuf.append("<memo>").append("memo").append("</memo>");
		xmlbuf.append("<merchantNo>").append(ShengPayUtil.SENDER_NO).append("</merchantNo>");
		xmlbuf.append("<notifyURL>").append(ShengPayUtil.REFUND_NOTIFY_URL).append("</notifyURL>");
		xmlbuf.append("<originalOrderNo>").append(originOrderId).append("</originalOrderNo>");
		// The double uses Java's default rendering. For example, 10 becomes "10.0" and 10000000
		// becomes "1.0E7".
		xmlbuf.append("<refundAmount>").append(refundAmt).append("</refundAmount>");
		xmlbuf.append("<refundOrderNo>").append(refundOrderId).append("</refundOrderNo>");
		xmlbuf.append("<refundRoute>").append("0").append("</refundRoute>");  //退款路由
		xmlbuf.append("<refundType>").append("1").append("</refundType>");   //退款类型
		xmlbuf.append("<signature>").append("<signMsg>").append("xxxxxxxxxxxxxxxxxx").append("</signMsg>")
				.append("<signType>").append(ShengPayUtil.SIGN_TYPE).append("</signType>").append("</signature>");
		logger.info("xml={}",xmlbuf.toString());
		return xmlbuf.toString();
	}
	
	   public static void main(String[] args) {
		   refund("45464867454646454","120720277969588102",10);
	   }
}
