/*
 * Bridges WeChat between the game's JS and Android. Each request method builds an Intent for an
 * entry activity, sets a boolean flag that names the request, adds that request's extras and
 * starts the activity from the Cocos2d-x context. Results come back through the three callback
 * methods, which turn them into a JS call for ImagePicker.runJsCode.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

import com.garlanor.proj.wxapi.WXEntryActivity;
import com.garlanor.proj.wxapi.WXPayEntryActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's JS starts WeChat login, share and pay here; the entry activities hand WeChat's
 * answers back, which go on to the JS on the GL thread.
 */
public class WXAPI {

    public static void login() {
        // Only the login flag is set; the entry activity tells requests apart by which flag is
        // true.
        start(new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class)
                .putExtra(WXEntryActivity.reqLoginKey, true));
    }

    public static void shareImage(String imgPath, int shareType) {
        // The extra names, such as "ImgPath" and "ShareType", must match the keys the entry
        // activity reads; shareType is passed through unchanged.
        start(new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class)
                .putExtra(WXEntryActivity.reqShareImgKey, true)
                .putExtra("ImgPath", imgPath)
                .putExtra("ShareType", shareType));
    }

    public static void shareText(String text, int shareType) {
        start(new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class)
                .putExtra(WXEntryActivity.reqShareTxtKey, true)
                .putExtra("ShareText", text)
                .putExtra("ShareType", shareType));
    }

    public static void shareUrl(String url, String title, String desc, int shareType) {
        start(new Intent(Cocos2dxActivity.getContext(), WXEntryActivity.class)
                .putExtra(WXEntryActivity.reqShareUrlKey, true)
                .putExtra("ShareUrl", url)
                .putExtra("ShareTitle", title)
                .putExtra("ShareDesc", desc)
                .putExtra("ShareType", shareType));
    }

    public static void pay(String payContent) {
        // payContent goes to WXPayEntryActivity as it is, without being parsed here.
        start(new Intent(Cocos2dxActivity.getContext(), WXPayEntryActivity.class)
                .putExtra(WXPayEntryActivity.reqPayKey, true)
                .putExtra("PayContent", payContent));
    }

    private static void start(Intent intent) {
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    /**
     * On success msg is the auth code.
     */
    public static void wxLoginResultCallback(boolean success, String msg) {
        // The JS side must define cc.JNIHelper.wxLoginResult; the share and pay callbacks likewise
        // need their own functions.
        toJs("cc.JNIHelper.wxLoginResult", success, msg);
    }

    public static void wxShareResultCallback(boolean success, String msg) {
        toJs("cc.JNIHelper.wxShareResult", success, msg);
    }

    public static void wxPayResultCallBack(boolean success, String msg) {
        toJs("cc.JNIHelper.wxPayResult", success, msg);
    }

    private static void toJs(String function, boolean success, String msg) {
        // Example: wxLoginResultCallback(true, "abc") runs
        // "cc.JNIHelper.wxLoginResult(true,'abc');"; msg is escaped because it sits inside single
        // quotes.
        ImagePicker.runJsCode(String.format("%s(%s,'%s');", function, success, ImagePicker.escapeJsString(msg)));
    }
}
