package com.cyvolio.shengpay.check;

import com.cyvolio.shengpay.util.Md5Encrypt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the shengpay bundle once, when the class loads. A missing key or a fare that is not
 * numeric makes class initialisation fail, so the first use of the class throws.
 */
public class ShengPayUtil {
	
	private static Logger logger = LoggerFactory.getLogger(ShengPayUtil.class);
	
	public static String 	QUERY_VNAME;
	public static String 	QUERY_VERSION;
	public static String 	QUERY_URL;
	public static String 	QUERY_METHOD;
	
	public static String 	REFUND_URL;
	public static String 	REFUND_METHOD;
	public static String 	REFUND_NOTIFY_URL;
	public static String 	REFUND_VNAME;
	public static String 	REFUND_VERSION;
	
	public static String 	SENDER_NO;
	public static String 	CHARSET;
	public static String 	SIGN_TYPE;
	public static String	BIZ_KEY;
	public static double	B5_FARE;    //手续费
	public static double	E1_FARE;    //手续费
	public static double	S3_FARE;    //手续费
	
	static{
		init();
	}
	
	private static void init(){
		ResourceBundle resource = ResourceBundle.getBundle("shengpay");
		QUERY_VNAME = resource.getString("query_vname");
		QUERY_VERSION = resource.getString("query_version");
		QUERY_URL = resource.getString("query_url");
		QUERY_METHOD = resource.getString("query_method");
		REFUND_URL = resource.getString("refund_url");
		REFUND_METHOD = resource.getString("refund_method");
		REFUND_NOTIFY_URL = resource.getString("refund_notify_url");
		REFUND_VNAME = resource.getString("refund_vname");
		REFUND_VERSION = resource.getString("refund_version");
		SENDER_NO = resource.getString("sender_no");
		CHARSET = resource.getString("charset");
		SIGN_TYPE = resource.getString("sign_type");
		BIZ_KEY = resource.getString("biz_key");
		B5_FARE = Double.parseDouble(resource.getString("B5_fare"));
		E1_FARE = Double.parseDouble(resource.getString("E1_fare"));
		S3_FARE = Double.parseDouble(resource.getString("S3_fare"));
	}
	
	private static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

	private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
    /**
     * Converts yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss. Returns null on a parse failure.
     */
    public static synchronized String getFormatTime(String oldTime){
            String newTime = null;
            try {
                    Date date = sdf1.parse(oldTime);
                    newTime = sdf2.format(date);
            } catch (ParseException e) {
                    logger.error("parse with exception",e);
            }
            return newTime;
    }  

    /**
     * The reverse of getFormatTime: yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmmss, or null.
     */
    public static synchronized String getFormatTimeNew(String oldTime){
	String newTime = null;
	try {
	        Date date = sdf2.parse(oldTime);	
	        newTime = sdf1.format(date);
	} catch (ParseException e) {
	        logger.error("parse with exception",e);
	}
	return newTime;
    } 

     /**
      * The current time as yyyyMMddHHmmss, used as SendTime in both requests.
      */
     public static synchronized String getFormatTimeNewNow(){
	return sdf1.format(new Date());
    } 

	/**
	 * SENDER_NO fills both SenderId and MerchantNo. OrderNo is always put, even when empty.
	 * TransNo is put only when it is non-empty.
	 */
	public static Map<String,String> getParams(String orderId, String tranNo) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("ServiceCode", QUERY_VNAME);
		params.put("Version", QUERY_VERSION);
		params.put("Charset", CHARSET);
		params.put("SenderId", SENDER_NO);
		params.put("SendTime", getFormatTimeNewNow());
		params.put("MerchantNo", SENDER_NO);
		params.put("OrderNo", orderId);
		if(StringUtils.isNotEmpty(tranNo)){
			params.put("TransNo", tranNo);
		}
		params.put("SignType", SIGN_TYPE);
		return params;
	}
	
	
	/**
	 * Concatenates values in a fixed order with no separators. The order is ServiceCode, Version,
	 * Charset, SenderId, SendTime, MerchantNo, OrderNo, TransNo, Ext1, SignType, followed by
	 * BIZ_KEY. Blank or missing values are skipped. For example, OrderNo "" with TransNo "T9" adds
	 * only "T9". The MD5 result is upper-cased.
	 */
	public static String  signQueryReqParams(Map<String,String> params){
		StringBuilder signstr = new StringBuilder();
		if(isNotEmpty(params.get("ServiceCode"))){
			signstr.append(params.get("ServiceCode"));
		}
		if(isNotEmpty(params.get("Version"))){
			signstr.append(params.get("Version"));
		}
		if(isNotEmpty(params.get("Charset"))){
			signstr.append(params.get("Charset"));
		}
		if(isNotEmpty(params.get("SenderId"))){
			signstr.append(params.get("SenderId"));
		}
		if(isNotEmpty(params.get("SendTime"))){
			signstr.append(params.get("SendTime"));
		}
		if(isNotEmpty(params.get("MerchantNo"))){
			signstr.append(params.get("MerchantNo"));
		}
		if(isNotEmpty(params.get("OrderNo"))){
			signstr.append(params.get("OrderNo"));
		}
		if(isNotEmpty(params.get("TransNo"))){
			signstr.append(params.get("TransNo"));
		}
		if(isNotEmpty(params.get("Ext1"))){
			signstr.append(params.get("Ext1"));
		}
		if(isNotEmpty(params.get("SignType"))){
			signstr.append(params.get("SignType"));
		}
		String sign = Md5Encrypt.md5(signstr.toString()+BIZ_KEY).toUpperCase();
		logger.debug("signMsg:{}",sign);
		return sign;
	}
	
	/**
	 * Whitespace-only counts as empty here, unlike StringUtils.isNotEmpty in getParams. So a
	 * TransNo of "  " is sent but not signed.
	 */
	public static boolean isNotEmpty(String str){
	    	if (str!=null && !"".equals(str.trim())){
			return true;
	    	}else{
	    		return false;
	    	}  
    }  
	/**
	 * The exact negation of isNotEmpty.
	 */
	public static boolean isEmpty(String str){
		  if (str!=null && !"".equals(str.trim())){
				return false;
		  }else{
			  return true;
		  }
	}
}
