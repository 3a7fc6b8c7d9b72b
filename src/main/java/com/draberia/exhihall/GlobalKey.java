package com.draberia.exhihall;

/**
 * Summary: 全局key值集合
 * <p/>
 */
public class GlobalKey {

    /**
     * Key names for globally stored values. Only ISLOGIN is final. The other keys are mutable
     * statics.
     */
    public final static String ISLOGIN = "isLogin";

    // 是否离线登录
    public static String G_KEY_IS_OFF_LOGIN = "isOffLogin";
    // 用户登录码
    public static String G_KEY_TOKEN = "token";
    // 已选择的zoneID 标识
    public static String G_KEY_ZONEID = "zoneid";
    // 用户真实名字
    public static String G_KEY_NAME = "name";
    public static String G_KEY_EID = "eid";
    // 用户所有信息
    public static String G_USER_INFO = "user_info";

    // 存储消息 key
    public static String G_RECV_MSG = "recive_msg";

    //当前域名标识
    public static String G_HOST_TYPE = "host_type";

}
