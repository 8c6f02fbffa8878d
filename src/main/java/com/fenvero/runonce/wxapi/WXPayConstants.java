package com.fenvero.runonce.wxapi;

/**
 * 微信支付
 */
public class WXPayConstants {

	/** APP_ID 替换为你的应用从官方网站申请到的合法appId */
	public static final String APP_ID = "YOUR_WX_APP_ID";
}
