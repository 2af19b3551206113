/*
 * Holds shared constants: database and preference names, intent extra and broadcast action keys,
 * user-visible order status and button labels, and the server endpoints with their network
 * timeouts. The three server addresses are read from system properties once, when the class loads,
 * and fall back to built-in defaults. Setting a property after that point has no effect.
 */
package com.ralrovex.tcsp.info;

/**
 * 各种常量的定义
 */
public class Constants {

	public static final String DB_NAME = "tcspmall_db";
	public static final String LOGIN_FLAG = "login_flag";
	public static final String CID = "cid";
	public static final String FROM_PERSONAL_CENTER = "from_personal_center";
	public static final String FROM_SHOP_CART = "from_shop_cart";
	public static final String FROM_ORDER = "from_order";
	public static final String FROM_MANAGE = "from_manage";
	
	public static final String IMAGE_SDCARD_DIR = ".tcsp/";
	
	public static final String SHARED_FILE = "shared_pref_file";
	// 广播变量定义
	public static final String LOGIN_SUCCESS_BD = "login_success_bd";
	public static final String MAIN_ACTIVITY_BD = "main_activity_bd";
	public static final String DELETE_SHOP_CART_BD = "delete_shop_cart_bd";
	public static final String ADDRESS_CHANGED_BD = "address_changed_bd";
	public static final String ZONE_CHOOSED_BD = "zone_choosed_bd";

	public static final String PREFERENCE_NAME = "tcspmall";
	public static final String LOGIN_STATUS = "LOGIN_STATUS";
	public static final String LOGIN_USER_ID = "user_id";
	public static final String LOGIN_USERNAME = "username";
	/**
	 * 待支付
	 */
	public static final String ORDER_PENDING_PAY = "未付款";
	/**
	 * 待发货
	 */
	public static final String ORDER_PENDING_DELIVERY = "待发货";
	/**
	 * 已发货
	 */
	public static final String ORDER_DELIVERED = "已发货";


	public static final String BTN_ACTION_PAYMENT = "立即支付";
	public static final String BTN_ACTION_REACH_CONFIRM = "确认收货";
	public static final String BTN_ACTION_WAITING_RECEIVE = "等待发货";

	/** 各Activity交互是所需要的Intent相关的常量**/
	public static final String BACK_ITEM_INFO = "back_item_info";
	// Order Data List
	public static final String ORDER_LIST= "order_list";

	
	// 网络连接相关常量

	// 服务器地址可由系统属性 tcsp.http.address / tcsp.image.address / tcsp.payment.address 指定
	public static final String HTTP_ADDRESS = System.getProperty("tcsp.http.address", "http://203.0.113.71:8076/TCSPMallHttpService/");
	/**
	 * Format string with three %s slots, which UrlBuilder.getImageUrl fills in order as tid, rid
	 * and filename, so it must keep exactly three slots.
	 */
	public static final String IMAGE_ADDRESS = System.getProperty("tcsp.image.address", "http://203.0.113.71:8002/call/UploadPhoto/tid/%s/rid/%s/filename/%s");
	// 支付页地址前缀，其后接 MD5 签名与 /orderid/订单号
	public static final String PAYMENT_ADDRESS = System.getProperty("tcsp.payment.address", "http://203.0.113.10:8888/100008/10001/");
	// 超时时间
	public static final int TIMEOUT_CONNECTION = 10000;
	public static final int TIMEOUT_SOCKET = 10000;
	public static final int RETRY_TIME = 3;
	/**
	 * Built by joining strings, so HTTP_ADDRESS must end with a slash; the default address yields
	 * .../TCSPMallHttpService/PlaceOrder.
	 */
	public static final String POST_JSON_ADDR = HTTP_ADDRESS + "PlaceOrder";

	
}
