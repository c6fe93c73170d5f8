/*
 * Runs as a short-lived Android activity that turns one intent extra into one WeChat SDK request
 * (login, image share, text share or web page share) and passes WeChat's reply to the static WXAPI
 * callbacks. onCreate builds and registers the IWXAPI client and lets it parse the launching
 * intent. It then picks at most one request by which key extra is present and finishes. When
 * WeChat answers, handleIntent routes the reply to onResp, which maps the error code to a success
 * flag and a message for the share or login callback. The api field is set in onCreate, and
 * onNewIntent and every request method rely on it.
 */
package com.garlanor.proj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garlanor.proj.Constants;
import com.garlanor.proj.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.cocos2dx.javascript.WXAPI;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    private static String logTag = "MicroMsg.WXEntryActivity";
    /**
     * These are intent extra keys that select the request onCreate sends. Only the key's presence
     * is checked, never its value.
     */
    public static String reqLoginKey = "ReqWxLogin";
    public static String reqShareImgKey = "ReqWxShareImg";
    public static String reqShareTxtKey = "ReqWxShareTxt";
    public static String reqShareUrlKey = "ReqWxShareUrl";

    public static int lastErrCode = -1;
    private IWXAPI api;

    /**
     * Appends the current epoch milliseconds to the tag, so "text" at 1234 ms gives "text1234",
     * and a null tag gives "1234". Two requests of one kind get the same id only if they are made
     * in the same millisecond.
     */
    private String makeTransactionId(String transaction)
    {
        String transactionResult;
        if(transaction != null)
            transactionResult = transaction + System.currentTimeMillis();
        else
            transactionResult = String.valueOf(System.currentTimeMillis());
        return transactionResult;
    }

    /**
     * Sends the text as both the text object's content and the message description.
     */
    private void shareText(String text, int shareType)
    {
        Log.e(logTag, "-------------------shareText--------------------");
        // openWXApp also serves as the install check: if WeChat cannot be opened, a short toast is
        // shown and nothing is sent.
        if (!this.api.openWXApp()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("text");
        req.message = msg;

        // Any other shareType leaves scene at the Req default.
        if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if(shareType == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        this.api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "wxEntryActivity onCreate");
        Intent intent = getIntent();
        // The client is created with signature checking on and registered under the same app id
        // before any handleIntent or sendReq call.
        this.api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        this.api.registerApp(Constants.APP_ID);
        try {
            // When WeChat itself starts this activity with a reply, this dispatches it to onReq or
            // onResp. Exceptions are only printed, so the extra checks below still run.
            this.api.handleIntent(intent, this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only the first matching key is served in the order login, image, text, URL. For example,
        // an intent carrying both ReqWxLogin and ReqWxShareTxt only triggers login. A missing
        // ShareType defaults to 0, which is the chat session scene.
        if (intent.hasExtra(reqLoginKey)) {
            reqLogin();
        } else if (intent.hasExtra(reqShareImgKey)) {
            shareImage(intent.getStringExtra("ImgPath"), intent.getIntExtra("ShareType", 0));
        } else if (intent.hasExtra(reqShareTxtKey)) {
            shareText(intent.getStringExtra("ShareText"), intent.getIntExtra("ShareType", 0));
        } else if (intent.hasExtra(reqShareUrlKey)) {
            shareWebpage(intent.getStringExtra("ShareUrl"), intent.getStringExtra("ShareTitle"), intent.getStringExtra("ShareDesc"), intent.getIntExtra("ShareType", 0));
        }
        // Finishes right after the request is sent. WeChat's reply later reaches onResp through
        // handleIntent in onCreate or onNewIntent.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent below returns the new intent rather than the one
        // the activity was launched with.
        setIntent(intent);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        Log.d(logTag, "-----------------onReq----------------------");
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:/*获取消息*/
                Log.d(logTag, "onReq:COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: /*显示消息*/
                Log.d(logTag, "onReq:COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
        Log.d(logTag, "onReq:" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp resp)
    {
        System.out.println(resp.errCode + " === Enter the onResp ==== " + lastErrCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WXAPI.wxShareResultCallback(true, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    WXAPI.wxShareResultCallback(false, "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WXAPI.wxShareResultCallback(false, "取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    WXAPI.wxShareResultCallback(false, "权限验证失败");
                    break;
                // Codes not listed above get the same failure message as ERR_COMM.
                default:
                    WXAPI.wxShareResultCallback(false, "分享失败");
            }
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds because this branch only runs for COMMAND_SENDAUTH replies.
                    // The callback fires only when the returned state equals the value reqLogin
                    // set, so a reply with another state reports neither success nor failure.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String stateCallBack = authResp.state;
                    if (stateCallBack.equals("DemoApp_wx_login")) {
                        // On success the second argument is the auth code from WeChat, not a
                        // display message.
                        WXAPI.wxLoginResultCallback(true, authResp.code);
                    }
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    WXAPI.wxLoginResultCallback(false, "微信登录失败");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WXAPI.wxLoginResultCallback(false, "取消微信登录");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    WXAPI.wxLoginResultCallback(false, "微信验证失败");
                    break;
                default:
                    WXAPI.wxLoginResultCallback(false, "微信登录失败");
            }
        }
        // Finishes after every reply, handled or not.
        finish();
    }

    @Override
    protected void onResume()
    {
        Log.e(logTag, "-------------------onResume--------------------");
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        Log.e(logTag, "-------------------onStart--------------------");
        super.onStart();
    }

    /**
     * Asks for the snsapi_userinfo scope and sets the fixed state that onResp compares against. If
     * WeChat is not installed, this only logs; there is no toast and no callback.
     */
    private void reqLogin()
    {
        Log.d(logTag, "-------------------reqLogin--------------------");
        if (this.api.isWXAppInstalled())
        {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "DemoApp_wx_login";
            this.api.sendReq(req);
        }
        else
        {
            Log.e(logTag, "微信么有安装");
        }
    }

    private void shareImage(String imgPath, int shareType)
    {
        Log.d(logTag, "-------------------ReqWxShareImg--------------------");
        if (!this.api.openWXApp())
        {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        File fromFile = new File(imgPath);
        // A missing file is only logged, so no request is sent and no share callback fires.
        if (fromFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            // The image object is built from bmp while it is still valid, because bmp is recycled
            // a few steps below.
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The 72x72 thumbnail is scaled before bmp.recycle, because a recycled bitmap cannot
            // be read.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 72, 72, true);
            bmp.recycle();
            // Passing true makes compressThumb recycle thumbBmp after encoding it.
            msg.thumbData = compressThumb(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = makeTransactionId("img");
            req.message = msg;

            // shareType 1 selects the timeline scene and 0 the chat session scene, the same as in
            // shareText.
            if (shareType == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else if(shareType == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            this.api.sendReq(req);

            Log.d(logTag, "reqShare Ok:" + imgPath);
        } else {
            Log.d(logTag, "reqShare file not exists:" + imgPath);
        }
    }

    /**
     * Unlike the text and image shares, this does not call openWXApp first. It sends the request
     * directly.
     */
    private void shareWebpage(String url, String title, String desc, int shareType)
    {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webPage;
        msg.title = title;
        msg.description = desc;

        // The thumbnail is the app's launcher icon scaled to 128x128.
        Bitmap bmpThumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpThumb, 128, 128, true);
        msg.thumbData = compressThumb(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;

        if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if(shareType == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        Log.d(logTag, "reqShareUrl Ok:" + title);
        this.api.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG into an in-memory buffer. PNG is lossless, so the quality value
     * 100 has no effect. When recycle is true the input bitmap is freed, and the caller must not
     * use it afterwards.
     */
    private static byte[] compressThumb(Bitmap inBmp, boolean recycle)
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        inBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        if (recycle)
            inBmp.recycle();
        byte[] data = outStream.toByteArray();

        try
        {
            // Closing a ByteArrayOutputStream has no effect on the data already copied out, so the
            // catch only prints.
            outStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
