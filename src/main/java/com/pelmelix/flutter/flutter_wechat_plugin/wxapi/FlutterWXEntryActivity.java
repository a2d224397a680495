/*
 * Receives the SDK's callbacks after a login or share request, turns each response into a string
 * map and hands it to FlutterWechatPlugin.callbackResult, then closes itself. onCreate builds an
 * IWXAPI with the app id from FlutterWechatPlugin.getWxAppId() and feeds it the launching intent,
 * and onNewIntent feeds later intents to the same api. Incoming requests in onReq are only logged
 * and end the activity.
 */
package com.pelmelix.flutter.flutter_wechat_plugin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmelix.flutter.flutter_wechat_plugin.FlutterWechatPlugin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class FlutterWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "FlutterWXEntryActivity";
    /**
     * Created in onCreate and null before it, which is why onNewIntent checks it before use.
     */
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        api = WXAPIFactory.createWXAPI(this, FlutterWechatPlugin.getWxAppId(), true);
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 在当前的activity中生效
        if(api!= null){
            api.handleIntent(intent,this);
        }

        // Replaces the stored intent so later getIntent() calls see the newest one rather than the
        // one that started the activity.
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG,"onReq");
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG,"onResp");
        Log.d(TAG,"onResp--errCode:"+baseResp.errCode);
        Log.d(TAG,"onResp--openId:"+baseResp.openId);
        Log.d(TAG,"onResp--type:"+baseResp.getType());
        // Every response carries errCode as a string, and only the two handled types add "type"
        // plus "code" or "openId". For example, a successful login with errCode 0 gives
        // {"errCode":"0","type":"SendAuth","code":...}. Any other type sends errCode alone.
        Map<String,String> result = new HashMap<>();

        result.put("errCode",baseResp.errCode+"");

        if (baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH) { // 授权登录
            // The type check above is what allows the cast to SendAuth.Resp.
            String wxCode = ((SendAuth.Resp) baseResp).code;
            Log.d(TAG, "onResp--SendAuth--code received");

            result.put("type","SendAuth");
            result.put("code",wxCode);
        } else  if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 微信分享
            String openId = ((SendMessageToWX.Resp) baseResp).openId;
            Log.d(TAG, "onResp--ShareMessage--openId:" + openId);

            result.put("type","ShareMessage");
            result.put("openId",openId);
        }

        // The result is handed over before finish() so the Flutter side gets it even as the
        // activity closes.
        FlutterWechatPlugin.callbackResult(result);
        finish();
    }
}
