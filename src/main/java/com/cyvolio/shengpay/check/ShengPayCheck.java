package com.cyvolio.shengpay.check;

import com.cyvolio.shengpay.util.WebServiceInvoke;

import java.util.Map;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up one transaction with the query web service and turns the XML reply into a ShengPayRtn.
 * Either the transaction number or the merchant order number serves as the key.
 */
public class ShengPayCheck {

	private static Logger logger = LoggerFactory.getLogger(ShengPayCheck.class);

	/**
	 * 【说明】通过盛付通流水号查询盛付通
	 * @param transNo 盛付通流水号
	 */
	public static ShengPayRtn queryByTransNo(String transNo){
		logger.info("Query sheng_fu_tong by tranno:{}",transNo);
		// A blank key is rejected before any request is signed or sent.
		if(StringUtils.isEmpty(transNo)){
			return new ShengPayRtn(false,"invalid transNo");
		}
		// The order number goes in as "". signQueryReqParams skips empty values, so the signature
		// covers only the transaction number for that key.
		return queryshengpay("",transNo);
	}

	/**
	 * 【说明】通过商户订单号查询盛付通
	 * @param orderId  商户订单号
	 */
	public static ShengPayRtn queryByOrderId(String orderId) {
		logger.info("Query sheng_fu_tong by orderid:{}",orderId);
		if(StringUtils.isEmpty(orderId)){
			return new ShengPayRtn(false,"invalid orderId");
		}
		// The transaction number is passed as "", so getParams leaves TransNo out and the
		// signature skips it.
		return queryshengpay(orderId,"");
	}

	public static void main(String[] args) {
		ShengPayRtn r = ShengPayCheck.queryByOrderId("13120360381045900200");
		System.out.println(r.isSuccess());
	}

	
	/**
	 * Builds, signs and sends a single query. If building or sending the request or reading the
	 * reply throws, the exception is logged and a ShengPayRtn with success false is returned.
	 */
	private static ShengPayRtn queryshengpay(String orderId, String tranNo) {
		OMElement xml = createParams(orderId,tranNo);
		WebServiceInvoke wsi = new WebServiceInvoke("",ShengPayUtil.QUERY_URL,ShengPayUtil.QUERY_METHOD);
		ShengPayRtn result = null;
		try {
		    String resultxml = wsi.invokeWebService(xml);
		    logger.info("get sheng_fu_tong result:{}",resultxml);
		    result = dealResult(resultxml);
        } catch (Exception e) {
            logger.error("Query shengfutong Order Excetpion:",e);
            result = new ShengPayRtn(false,"query failed");
        }
		return result;
	}

	
	/**
	 * The signature is taken from the map before SignMsg is added. SignMsg must be in the map
	 * before createXml runs, because createXml reads it back from there.
	 */
	private static OMElement createParams(String orderId, String tranNo) {
		Map<String, String> params = ShengPayUtil.getParams(orderId,tranNo);
		String sign = ShengPayUtil.signQueryReqParams(params);
		params.put("SignMsg", sign);
		return createXml(params);
	}

	
	/**
	 * transStatus "01" marks success and fills the amounts, numbers and times. "00" sets status W
	 * and "02" sets status N. Any other code only sets transStatus. A missing element or an amount
	 * that does not parse lands in the catch, giving success false.
	 */
	private static ShengPayRtn dealResult(String xmlresult){
		ShengPayRtn data = new ShengPayRtn();
		Document document = null;
		try {
			document = DocumentHelper.parseText(xmlresult);
			if(document != null){
				Element rtnInfo = document.getRootElement().element("return");
				String transStatus = rtnInfo.elementText("transStatus");
				data.setTransStatus(transStatus);
				if(StringUtils.isEmpty(transStatus)){
					data.setSuccess(false);
					data.setErrMsg("transStatus is empty");
				}else if("01".equals(transStatus)){
					data.setSuccess(true);
					data.setOrderId(rtnInfo.elementText("orderNo"));
					data.setOrderAmt(Double.parseDouble(rtnInfo.elementText("orderAmount")));
					data.setFactAmt(Double.parseDouble(rtnInfo.elementText("transAmoumt")));
					data.setOrderStatus("Y");
					data.setTransNo(rtnInfo.elementText("transNo"));
					// transTime arrives as yyyyMMddHHmmss and is stored as yyyy-MM-dd HH:mm:ss, or
					// as null if it does not parse.
					data.setSuccessTime(ShengPayUtil.getFormatTime(rtnInfo.elementText("transTime")));
					//traceNo
					data.setTraceNo(rtnInfo.element("header").elementText("traceNo"));
					
				}else if("00".equals(transStatus)){//待付款
				    data.setOrderStatus("W");
					
				}else if("02".equals(transStatus)){//取消交易
				    data.setOrderStatus("N");
				
				}else{
					//其他状态暂不处理
					logger.info("unprocessed sheng_fu_tong transStatus:{}",transStatus);
				}
			}
		} catch (Exception e) {
			logger.error("Exception occurs:",e);
			data.setSuccess(false);
			data.setErrMsg("发生异常");
		}
		return data;
	}
	//生成发送的XML报文
		private static OMElement createXml(Map<String,String> params){
		    OMFactory fac = OMAbstractFactory.getOMFactory();
		    // The empty prefix and URI leave every element unqualified.
		    OMNamespace namespace = fac.createOMNamespace("", "");
		    OMElement arg0 = fac.createOMElement("arg0", namespace);
		    
		    	OMElement extension = fac.createOMElement("extension", namespace);
		    		OMElement ext1 = fac.createOMElement("ext1", namespace);
		    		ext1.setText(params.get("Ext1"));
		    	extension.addChild(ext1);
		    arg0.addChild(extension);
		    
		    	OMElement header = fac.createOMElement("header", namespace);
		    	
		    		OMElement charset = fac.createOMElement("charset", namespace);
		    		charset.setText(params.get("Charset"));
		    		OMElement sendTime = fac.createOMElement("sendTime", namespace);
		    		sendTime.setText(params.get("SendTime"));
		    		OMElement sender = fac.createOMElement("sender", namespace);
		    			OMElement senderId = fac.createOMElement("senderId", namespace);
		    			senderId.setText(params.get("SenderId"));
		    		sender.addChild(senderId);
		    		OMElement service = fac.createOMElement("service", namespace);
		    			OMElement serviceCode = fac.createOMElement("serviceCode", namespace); 
		    			serviceCode.setText(params.get("ServiceCode"));
		    			OMElement version = fac.createOMElement("version", namespace);
		    			version.setText(params.get("Version"));
		    		service.addChild(serviceCode);
		    		service.addChild(version);
		    	header.addChild(charset);
		    	header.addChild(sendTime);
		    	header.addChild(sender);
		    	header.addChild(service);
		    arg0.addChild(header);
		    
		    	OMElement merchantNo = fac.createOMElement("merchantNo", namespace);
		    	merchantNo.setText(params.get("MerchantNo"));
		    arg0.addChild(merchantNo);
		    	OMElement orderNo = fac.createOMElement("orderNo", namespace);
		    	orderNo.setText(params.get("OrderNo"));
		    arg0.addChild(orderNo);
		    	OMElement signature = fac.createOMElement("signature", namespace);
		    		OMElement signMsg = fac.createOMElement("signMsg", namespace);
		    		signMsg.setText(params.get("SignMsg"));
		    		OMElement signType = fac.createOMElement("signType", namespace);
		    		signType.setText(params.get("SignType"));
		    	signature.addChild(signMsg);
		    	signature.addChild(signType);
		    arg0.addChild(signature);
		    	OMElement transNo = fac.createOMElement("transNo", namespace);
		    	transNo.setText(params.get("TransNo"));
		    arg0.addChild(transNo);
		    return arg0;
		} 
}
