/*
 * Drives the game-facing WXAPI calls through AppActivity and the WeChat entry activities under
 * Robolectric. Each call starts an entry activity, and started builds that activity from the same
 * intent. A test then hands the activity a response through onResp. JsLog.idle runs before the
 * last JavaScript line is compared. The pay and webpage-share tests swap in RecordingWXAPIFactory
 * to read the request that was sent.
 */
package com.garlanor.proj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlanor.proj.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsLog;
import org.cocos2dx.javascript.WXAPI;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    private AppActivity app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The recorded list is static, so it is emptied for every test.
        RecordingWXAPIFactory.sent.clear();
    }

    /** The entry activity as the game's request starts it. */
    private <T extends android.app.Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails at once if the request started a different activity from the one the test means to
        // answer.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loginAnswerReachesJs() {
        WXAPI.login();
        WXEntryActivity entry = started(WXEntryActivity.class);

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.state = "DemoApp_wx_login";
        ok.code = "auth'code";
        entry.onResp(ok);
        JsLog.idle();
        // The apostrophe in the code arrives escaped as \' so it does not end the JavaScript
        // string literal early.
        assertEquals("cc.JNIHelper.wxLoginResult(true,'auth\\'code');", JsLog.last());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancel carries no code and reports false with the cancel message.
        entry.onResp(cancelled);
        JsLog.idle();
        assertEquals("cc.JNIHelper.wxLoginResult(false,'取消微信登录');", JsLog.last());
    }

    @Test
    public void shareAnswerReachesJs() {
        WXAPI.shareText("hello", 1);
        WXEntryActivity entry = started(WXEntryActivity.class);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        JsLog.idle();
        assertEquals("cc.JNIHelper.wxShareResult(true,'分享成功');", JsLog.last());
    }

    @Test
    @Config(shadows = RecordingWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void payIsRequestedAndItsAnswerReachesJs() throws Exception {
        WXAPI.pay("{\"prePayId\":\"wx123\",\"nonceStr\":\"n1\",\"timestamp\":\"1700000000\",\"signature\":\"s1\"}");
        WXPayEntryActivity entry = started(WXPayEntryActivity.class);
        // Polls up to 100 × 20 ms, about 2 s, until the pay request has been recorded, in case it
        // is sent after started returns.
        for (int i = 0; i < 100 && RecordingWXAPIFactory.sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        PayReq req = (PayReq) RecordingWXAPIFactory.sent.get(0);
        assertEquals(Constants.APP_ID, req.appId);
        assertEquals("wx123", req.prepayId);
        // The request's prepay id comes from the JSON passed to pay, appId from Constants, and the
        // package value is fixed.
        assertEquals("Sign=WXPay", req.packageValue);

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        JsLog.idle();
        assertEquals("cc.JNIHelper.wxPayResult(false,'取消支付');", JsLog.last());
    }

    @Test
    @Config(shadows = RecordingWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void shareWebpageCarriesTheIconThumbnail() {
        WXAPI.shareUrl("https://example.com/a", "Title", "Desc", 1);
        started(WXEntryActivity.class);

        SendMessageToWX.Req req = (SendMessageToWX.Req) RecordingWXAPIFactory.sent.get(0);
        // Scene 1 passed to shareUrl arrives unchanged in the request.
        assertEquals(1, req.scene);
        assertEquals("Title", req.message.title);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The thumbnail is checked by decoding it: 128 pixels wide and, with alpha masked off, a
        // centre pixel of RGB 0xF08A24.
        assertEquals(128, thumb.getWidth());
        assertEquals(0xF08A24, thumb.getPixel(64, 64) & 0xFFFFFF);
        assertTrue(req.transaction.startsWith("webpage"));
    }
}
