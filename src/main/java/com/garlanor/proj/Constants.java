/*
 * Holds the WeChat app id and merchant id that both WeChat activities read.
 */
package com.garlanor.proj;

public class Constants {
    public static String APP_ID = "YOUR_WECHAT_APP_ID"; //微信注册的appid
    public static String partnerid = "YOUR_PARTNER_ID"; //商家id
}
