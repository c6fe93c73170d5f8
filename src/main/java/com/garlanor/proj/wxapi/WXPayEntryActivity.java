/*
 * Launched with a ReqWXPay extra, this activity parses a JSON payment payload, sends a WeChat pay
 * request built from it on a new thread, and finishes straight away. WeChat's reply comes back
 * through handleIntent to onResp. onResp reports success, cancel or failure to
 * WXAPI.wxPayResultCallBack. The IWXAPI client is created and registered in onCreate, before
 * handleIntent or the pay thread use the shared api field.
 */
package com.garlanor.proj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garlanor.proj.Constants;

import org.cocos2dx.javascript.WXAPI;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String logTag = "WXPayEntryActivity";
    /**
     * Only the presence of this extra is checked. The payload itself comes from the PayContent
     * extra.
     */
    public static String reqPayKey = "ReqWXPay";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "wxEntryActivity onCreate");

        Intent intent = getIntent();
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);

        try {
            api.handleIntent(intent, this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if(intent.hasExtra(reqPayKey)) {
            // PayContent holds the whole JSON string that startPay parses, not only a prepay id.
            String prePayId = intent.getStringExtra("PayContent");
            startPay(prePayId);
        }
        // finish is called whether or not a payment was started. The pay thread keeps running on
        // its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent returns the new intent carrying WeChat's reply.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(logTag, "-----------------onReq----------------------");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:/*获取消息*/
                Log.d(logTag, "onReq:COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: /*显示消息*/
                Log.d(logTag, "onReq:COMMAND_SHOWMESSAGE_FROM_WX");
                break;
        }
        Log.d(logTag, "onReq:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay replies trigger the callback. Every code other than ERR_OK and ERR_USER_CANCEL,
        // including ERR_COMM, reports a failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e(logTag, "onResp: 微信支付 -- " + resp.errCode);
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WXAPI.wxPayResultCallBack(true, "支付成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WXAPI.wxPayResultCallBack(false, "取消支付");
                    break;
                default:
                    WXAPI.wxPayResultCallBack(false, "支付失败");
            }
        }
        // Finishes after every reply, including replies of other types.
        finish();
    }

    @Override
    protected void onResume() {
        Log.e(logTag, "-------------------onResume--------------------");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.e(logTag, "-------------------onStart--------------------");
        super.onStart();
    }

    /**
     * Builds the PayReq from the JSON keys prePayId, nonceStr, timestamp and signature. The app id
     * and partner id come from Constants, and the package value is the fixed "Sign=WXPay".
     */
    private void startPay(final String content) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();//调用微信支付的参数
                Log.e("WXAPI -- pay", "content:" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    // optString with a null fallback makes an absent key come out as null rather
                    // than an empty string. For example, a payload without "signature" leaves sign
                    // null.
                    String prepayId = json.optString("prePayId", null);
                    String nonceStr = json.optString("nonceStr", null);
                    String timeStamp = json.optString("timestamp", null);
                    String sign = json.optString("signature", null);
                    Log.e("WXAPI -- pay", "analyzeJSON1解析的结果：prepayId:" + prepayId + " nonceStr:" + nonceStr + " timeStamp:" + timeStamp + " sign:" + sign);
                    request.appId = Constants.APP_ID;
                    request.partnerId = Constants.partnerid;
                    request.prepayId = prepayId;
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = nonceStr;
                    request.timeStamp = timeStamp;
                    request.sign = sign;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                api.sendReq(request);
            }
        };

        // The request is built and sent on this new thread. onCreate calls finish as soon as
        // startPay returns, so the send may happen after the activity has finished.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
