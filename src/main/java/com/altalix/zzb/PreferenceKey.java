/*
 * Collects string constants that mostly name stored settings, such as login state, user details,
 * server hosts and ports, and client options. The class has no state or methods, so callers read
 * the fields directly. Because each field is a compile-time constant, Java copies its value into
 * every class that uses it. Changing a value therefore needs those classes recompiled, and data
 * saved under the old key is no longer found. PHONE_NUMBER holds a value rather than a key.
 */
package com.altalix.zzb;

/**
 * Some pairs share a meaning but not a key, such as G_USER_INFO ("G_USER_INFO") and PRE_USER_INFO
 * ("user_info"), or G_HOST_TYPE and PRE_HOST_TYPE. Data written under one cannot be read back
 * under the other. G_RECV_MSG stores under "G_RECV_MSG_NEW", so its name and its key differ.
 */
public class PreferenceKey {
	/**是否登录**/
	public static final String ISLOGIN = "isLogin";
	/** 用户信息 */
	public static final String G_USER_INFO = "G_USER_INFO";
	/** 主机类型 */
	public static final String G_HOST_TYPE = "G_HOST_TYPE";
	/** 分支机构名称**/
	public static final String BUSINESS_OFFICE_NAME="businessOfficeName";
	/** 分公司代码 **/
	public static final String BUSINESS_OFFICE= "businessOffice";
	/**3g  wifi网络是否提示 **/
	public static final String G3_WIFI_COMPASS="3g_wifi_compass";
	
	/**
	 * Its value has the dotted form of a package name, unlike the short key words around it.
	 */
	public static final String PRE_KEY_PREFERENCE_PACKAGE = "com.draberia.aep";
	/**是否打电话 **/
	public static final String CALL_FLAG= "call";
	/**打电话页面 activity **/
	public static final String PHONE_CALLED_ACTIVITY="call_activity";
	/**用户信息 */
	public static final String PRE_USER_INFO = "user_info";
	/**全名**/
	public static final String PRE_FULL_NAME = "full_name";
	/**电子邮件 **/
	public static final String AGENT_EMAIL = "agent_email";
	/** 手机号码*/
	public static final String AGENT_PHONENUMBER = "agent_number";
	/** 在职状态*/
	public static final String AGENT_STATUS = "agent_status";
	/**　职级信息 */
	public static final String AGENT_LEVEL = "agentLevel";


	/** 接收信息的id */
	public static final String G_RECV_MSG = "G_RECV_MSG_NEW";
	/** 用户的登录凭证 */
	public static final String PRE_KEY_TOKEN = "token";

	/**
	 * Key for a stored zone id.
	 */
	public static final String PRE_ZONE_ID = "zone_id";

	/** 图片存储桶 */
	public static final String IMG_BUCKET = "img_bucket";

	/** 待被保物 */
	public static final String INSURE_DEVICE = "insure_with_common_device";
	/**
	 * Stored under its own key, "user_auth_code", separate from the login token kept under
	 * "token".
	 */
	public static final String AUTH_CODE = "user_auth_code";
	/** APP服务器地址 */
	public static final String PRE_KEY_APP_SERVER = "app_server";
	/**
	 * 服务器地址
	 */
	public static final String PRE_KEY_SERVER_HOST = "server_host";
	/**
	 * Pairs with PRE_KEY_SERVER_HOST, and both are stored separately, so callers join host and
	 * port themselves.
	 */
	public static final String PRE_KEY_SERVER_PORT = "server_port";
	/***
	 * 网站的地址
	 */
	public static final String HOST_WEB_URL = "web_server";
	/***
	 * 查询接口地址
	 */
	public static final String HOST_QUERY_URL = "query_server";
	
	/***
	 * TQ接口地址
	 */
	public static final String HOST_IMG_TQ = "img_tq";
	/***
	 * 裁判
	 */
	public static final String HOST_VERDICT="verdict_server";

	/***
	 * RESTful接口地址
	 */
	public static final String HOST_FORM_API_URL = "form_api_server";

	/***
	 * CRM接口地址
	 */
	public static final String HOST_CRM_URL = "crm_server";
	/***
	 * CRM RESTful 接口地址
	 */
	public static final String HOST_CRM_REST_URL = "crm_rest_server";

	/***
	 * XMPP接口地址
	 */
	public static final String HOST_XMPP_URL = "xmpp_server";
	/***
	 * ATM接口地址
	 */
	public static final String HOST_ATM_URL = "atm_server";
	/***
	 * 支付地址
	 */
	public static final String HOST_PAY_QUNABAO = "pay_qunabao";
	/**
	 * Distinct from HOST_PAY_QUNABAO, whose key is "pay_qunabao", so the two entries are stored
	 * and read independently.
	 */
	public static final String HOST_QUNABAO = "qunabao";
	/***
	 * ZZB服务器地址
	 */
	public static final String HOST_ZZB_URL = "zzb_server";



	/*** 支付接口地址 */
	public static final String HOST_BESTPAY_URL = "bestpay_server";
	
	/**
	 * 文件服务器地址
	 */
	public static final String PRE_UPLOAD_SERVER = "UploadServer";

	/** 接收消息服务器地址 */
	public static final String PRE_KEY_MSG_HOST = "msg_server_host";
	/** 接收消息服务器端口 */
	public static final String PRE_KEY_MSG_PORT = "msg_server_port";
	/** HTTPS 端口 */
	public static final String PRE_KEY_HTTPS_PORT = "https_port";
	/** 程序是否使用HTTPS来进行传输 */
	public static final String PRE_KEY_USE_HTTPS = "use_https";
	/**
	 * 用户账号名称 Key
	 */
	public static final String PRE_KEY_USER_NAME = "username";
	/**
	 * 用户密码字 Key
	 */
	public static final String PRE_KEY_PASSWORD = "password";
	/**
	 * 是否在登录的时候记住密码 Key
	 */
	public static final String PRE_KEY_SAVE_PW = "save_password";

	/**
	 * 是否需要客户端自动接收推送信息
	 */
	public static final String PRE_KEY_ENABLE_PUSH_MSG = "enable_push";

	/** 客服电话号码 */
	public static final String PHONE_NUMBER = "4000000000";
	/** 是否拨打电话 */
	public static final String PHONE_FLAG = "call_phone";
	/** 联系人编号 */
	public static final String PRE_EID = "eid";
	/** 主机类型 */
	public static final String PRE_HOST_TYPE = "host_type";
	/** 服务时间 */
	public static final String PRE_KEY_SERVICE_TIME = "service_time";
	/** 订单的定时JOB的JOBID */
	public static final String JOB_ID = "jobId";

	/** 快钱刷卡类型 */
	public static final String MOBILE99BILL_BRUSH_TYPE = "mobile99bill_brushType";
}
