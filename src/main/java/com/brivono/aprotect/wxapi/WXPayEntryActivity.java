/*
 * Receives WeChat SDK callbacks for payment results and reports them with a toast. onCreate and
 * onNewIntent both pass the delivering intent to api.handleIntent, which calls back into onReq or
 * onResp on this activity. Only a pay response is acted on, after which the activity finishes.
 */
package com.brivono.aprotect.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brivono.aprotect.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_pay);
        // 通过WXAPIFactory工厂,获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 处理微信传入的回调
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest delivery when this activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("~~","aaaa");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("~~~","onPayFinish, errCode = " + resp.errCode);
        // Responses of any other type are only logged and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String mMsg;
            // errCode 0 maps to the success message, -2 to the cancel message, and any other value
            // to the failure message.
            if(resp.errCode==0) {
                mMsg = "支付成功";
            }else if(resp.errCode==-2){
                mMsg = "取消支付";
            }else{
                mMsg = "支付失败";
            }
            Toast.makeText(this, mMsg, Toast.LENGTH_SHORT).show();

            this.finish(); // 销毁该Activity
        }
    }
}
