package com.cyvolio.shengpay.util;

import java.util.Map;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls one operation of a SOAP web service with Axis2's client.
 */
public class WebServiceInvoke {

	private static Logger logger = LoggerFactory.getLogger(WebServiceInvoke.class);

	private String namespace;
	private String url;
	private String method;

	/**
	 * @param namespace the namespace of the method element; "" leaves it unqualified
	 */
	public WebServiceInvoke(String namespace, String url, String method) {
		this.namespace = namespace;
		this.url = url;
		this.method = method;
	}

	/**
	 * Sends arg0 inside the method element and returns the reply's body element as XML.
	 */
	public String invokeWebService(OMElement arg0) throws Exception {
		OMElement request = createRequest();
		request.addChild(arg0);
		return send(request);
	}

	/**
	 * Sends each entry as a child of the method element, named by its key. A value is XML content,
	 * such as a bare sequence of elements, and goes in as that child's content.
	 */
	public String invokeWebService(Map<String, Object> params) throws Exception {
		OMElement request = createRequest();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			request.addChild(AXIOMUtil.stringToOM("<" + param.getKey() + ">" + param.getValue() + "</" + param.getKey() + ">"));
		}
		return send(request);
	}

	private OMElement createRequest() {
		OMFactory fac = OMAbstractFactory.getOMFactory();
		return fac.createOMElement(method, fac.createOMNamespace(namespace, ""));
	}

	private String send(OMElement request) throws AxisFault {
		logger.debug("send to {}: {}", url, request);
		ServiceClient client = new ServiceClient();
		try {
			client.getOptions().setTo(new EndpointReference(url));
			return client.sendReceive(request).toString();
		} finally {
			client.cleanupTransport();
			client.cleanup();
		}
	}
}
