/*
 * Wraps the WeChat OpenSDK for the game. regToWx creates and registers the shared api handle, and
 * the share and auth methods build requests and send them through it. WxListen reports status
 * strings back to JavaScript by calling WeixinListen on the GL thread. regToWx must run before any
 * other method, because every sender dereferences api.
 */
package org.cocos2dx.javascript.Weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.catgm.jjfxs.android.ohayoo.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class WeixinManager {

    /**
     * Status strings passed as the status field to WeixinListen; OnWXAppUnInstalled is the only
     * one sent by the code here.
     */
    public static String OnAuthError = "OnAuthError";
    public static String OnCodeReturn = "OnCodeReturn";



    public static String OnWXAppUnInstalled = "OnWXAppUnInstalled";

    /**
     * Null until regToWx runs, and shared by every sender, so calling a sender earlier throws a
     * NullPointerException.
     */
    public static IWXAPI api  = null;



    public static void regToWx(){
        api = WXAPIFactory.createWXAPI(AppActivity.getContext(), MIConst.WX_APP_ID, true);
        api.registerApp(MIConst.WX_APP_ID);
    }

    /**
     * Sends plain text; the request's scene is never set, so it keeps its default value.
     */
    public static void ShareText( String s ){
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = s;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text goes both into the text object and into the message description.
        msg.description = s;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;

        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    public static  void  sendAuthRequest(){
        if(!api.isWXAppInstalled())
        {
            WeixinManager.WxListen(WeixinManager.OnWXAppUnInstalled,"");

        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope with a fixed state string, so every auth request carries
        // the same state.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);


    }
    public static void shareWeb( final String url, final String title,String description,String image,final String scence)
    {
        if(!api.isWXAppInstalled())
        {
            WeixinManager.WxListen(WeixinManager.OnWXAppUnInstalled,"");

        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;


        // getIconBitmap returns null when decoding throws, and that null is passed on as the
        // thumbnail.
        Bitmap bmp = getIconBitmap();
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // A scence of "1" selects the timeline scene, and any other value, such as "0", sends to a
        // chat session; scence must not be null because equals is called on it.
        if(scence.equals("1"))
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        api.sendReq(req);
    }
    /**
     * Decodes the launcher icon from the app resources; any Throwable, including out-of-memory, is
     * swallowed and yields null.
     */
    private static Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(AppActivity.Get().getResources(), R.mipmap.ic_launcher);
        } catch (Throwable e) {
        }
        return bitmap;
    }
    /**
     * Builds a call of the form WeixinListen({"status":...,"param":...}) and queues it on the GL
     * thread, where evalString runs. Unlike ADCallBack.AdListen, it queues straight from the
     * caller's thread without first switching to the UI thread. Example:
     * WxListen(OnWXAppUnInstalled, "") evaluates
     * WeixinListen({"status":"OnWXAppUnInstalled","param":""}).
     */
    public static void WxListen( final String status ,final String param ){

        try {
            // The JSONObject escapes status and param before they are spliced into the script
            // text.
            final String methodName = new StringBuffer().append("WeixinListen(").append(new JSONObject() {{
                put("status", status);
                put("param", param);
            }}.toString()).append(")").toString();
            //在Cocos2dxGLSurfaceView所在UI线程运行runOnGLThread
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "ADCallBack runOnGLThread:" + methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    } catch (Exception e) {
                        Log.e(MIConst.DDZTag, "ADCallBack error:" + e.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            // Errors from building the JSON or reaching the GL view are only logged; the caller
            // gets no signal.
            Log.e(MIConst.DDZTag, "ADCallBack error:" + e.getMessage());
        }
    }


    /**
     * Loads an image from a local file path and scales it to 120x120 pixels, ignoring the aspect
     * ratio. Returns null when the file does not exist or is not an image.
     */
    public static  Bitmap getImage(String url)
    {
        File f=new File(url);
        if(!f.exists())
        {
            Log.v(MIConst.DDZTag,"图片不存在"+url);
            return null;
        }

        Log.v(MIConst.DDZTag,"android url + "+ url);
        Bitmap b=BitmapFactory.decodeFile(url);
        // decodeFile returns null for files it cannot decode, and this check keeps
        // createScaledBitmap from receiving null.
        b = b == null ? null : Bitmap.createScaledBitmap(b, 120, 120, true);
        return  b;
    }
}
