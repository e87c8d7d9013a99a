/*
 * Names the status-event codes that the extension hands to the AIR app through
 * dispatchStatusEventAsync.
 */
package com.ixvedor.fun;

public class ExtensionEvent {

	// 警告时的返回按钮
	public static final String ALERT_SELECT = "alert_select";

	// QQ登陆
	public static final String LOGIN_QQ = "login_qq";

	// QQ分享
	public static final String SHARE = "share";

	/*
	 * 【newStatus】充值的状态
	 * 
	 * 0：成功、-1：失败、2：正在处理、-999:需要登录
	 */
	public static final String BUY_GOODS = "buy_goods";

}
