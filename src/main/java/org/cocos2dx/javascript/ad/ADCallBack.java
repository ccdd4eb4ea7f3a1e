/*
 * Relays ad events to JavaScript. AdListen packs a status and a parameter into JSON, wraps them as
 * an AdProxyListen(...) call, and has the Cocos JS bridge evaluate it on the GL thread. Every ad
 * manager in this package reports through it, with status values mostly taken from ADConst.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ADCallBack {

    /**
     * Switches to the UI thread first and then queues on the GL thread, so it may be called from
     * any thread, including SDK callbacks. Example: AdListen("onAdClose", "1") evaluates
     * AdProxyListen({"status":"onAdClose","param":"1"}). Failures are logged, not thrown.
     */
    public static void AdListen( final String status ,final String param ){
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String methodName = new StringBuffer().append("AdProxyListen(").append(new JSONObject() {{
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
                    Log.e(MIConst.DDZTag, "ADCallBack error:" + e.getMessage());
                }
            }
        });
    }
}
