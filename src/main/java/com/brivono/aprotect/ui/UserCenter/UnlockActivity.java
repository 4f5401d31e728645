/*
 * Loads purchasable plans from the server, shows them as a single-choice list and takes the user
 * through paying for the chosen plan with Alipay or WeChat. loadPayments fills payments and picks
 * an initial selectedIndex, and each tap then sets the recommend flag on the tapped entry only.
 * The pay button sends users who aren't logged in to LoginActivity. Otherwise it offers a payment
 * method, and createTrade asks the server for order info for the selected plan's pro_id. Alipay
 * orders run off the main thread and, on success, post an EventBus event and close the screen,
 * while WeChat orders are handed to wxApi, which onCreate registers first.
 */
package com.brivono.aprotect.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResPayResult;
import com.brivono.aprotect.model.response.ResPayment;
import com.brivono.aprotect.ui.Login.LoginActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AnalyticsHelper;
import org.greenrobot.eventbus.EventBus;
import unnamed.ListDialogs;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.PaymentAdapter;

public class UnlockActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public PaymentAdapter adapter;
    public List<ResPayment> payments = new ArrayList<ResPayment>();

    /**
     * -1 means nothing is selected; it stays -1 only when the loaded list is empty, which the pay
     * button guards with count > 0.
     */
    public int selectedIndex = -1;
    /**
     * payV2 blocks until the payment flow ends, so this runs on the worker thread started by
     * startAlipayAsync. The result is handled inside runOnUiThread because the Toast and finish
     * need the main thread.
     */
    private void payWithAlipay(String orderInfo){
        PayTask alipay = new PayTask(this);
        final Map<String,String> result = alipay.payV2(orderInfo,true);
        runOnUiThread(() -> {
            ResPayResult payResult = new ResPayResult(result);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(UnlockActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                //发送EventBus，刷新个人中心用户信息
                MessageEvent messageEvent = new MessageEvent("eb_load_user_info");
                EventBus.getDefault().post(messageEvent);
                UnlockActivity.this.finish();
            } else {
                //判断resultStatus 为非"9000"则代表可能支付失败
                Log.e("payResult",resultStatus);
            }
        });
    }

    public final void startAlipayAsync(final String orderInfo) {
        // A new thread is started for each call and nothing else keeps a reference to it.
        Thread thread = new Thread(() -> payWithAlipay(orderInfo));
        thread.start();
    }

    /**
     * The server's order info must be a JSON object with partnerid, prepayid, package, noncestr,
     * timestamp and sign, each copied into the matching PayReq field. The appId has to equal the
     * value registered in onCreate, and the payment outcome is not received in this class.
     */
    public final void payWithWechat(String orderInfo){
        JSONObject jsonObject = JSON.parseObject(orderInfo);

        final PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = jsonObject.getString("partnerid");
        req.prepayId = jsonObject.getString("prepayid");
        req.packageValue = jsonObject.getString("package");
        req.nonceStr = jsonObject.getString("noncestr");
        req.timeStamp = jsonObject.getString("timestamp");
        req.sign= jsonObject.getString("sign");

        wxApi.sendReq(req);
    }

    /**
     * payType 0 posts to the Alipay trade endpoint and any other value to the WeChat one. On
     * success the response body is the order info, passed to startAlipayAsync for 0 or
     * payWithWechat for 1. On failure the message is shown as a toast and the extra data is
     * logged.
     */
    public final void createTrade(String pid, final int payType){
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("pid", pid);

        String path;
        if(payType==0)
            path = "https://api.example/api/v5/alipay/create_trade";
        else
            path = "https://api.example/api/v5/wxpay/create_trade";
        ApiClient.post(this, path,
                requestParams, new ApiCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        Log.i("getOrderInfoSuccess:", s);
                        if(payType==0)
                            startAlipayAsync(s);
                        else if(payType==1)
                            payWithWechat(s);
                    }

                    @Override
                    public void onFailure(int i, String s, String s1) {
                        Log.i("getOrderInfoError:", s1);
                        Toast.makeText(UnlockActivity.this, s, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Uses the same create-once-then-notify pattern, with the adapter bound to the list payments
     * refers to at the moment the adapter is created.
     */
    public final void initAdapter(final Context mContext){
        try {
            if (adapter == null) {
                adapter = new PaymentAdapter(mContext,R.layout.layout_unlock_cell, payments);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Each entry's recommend flag is set to whether it is the tapped row, so
                        // exactly one stays flagged. Example: with three plans and a tap on
                        // position 1, the flags become false, true, false and selectedIndex
                        // becomes 1. The nested initAdapter call only reaches
                        // notifyDataSetChanged, because adapter now exists.
                        int count = payments.size();
                        for(int i=0;i<count;i++){
                            if(position == i) selectedIndex = i;
                            payments.get(i).setRecommend(position == i);
                        }
                        initAdapter(mContext);
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("initAdapter异常了","initAdapter异常了");
            e.printStackTrace();
        }
    }
    public final void loadPayments(final Context mContext) {
        Map<String, String> requestParams = new HashMap<>();
        ApiClient.post(mContext, "https://api.example/api/v5/payment", requestParams, new ApiCallback() {
            @Override
            public void onSuccess(int i, String s) {
                Log.e("~~~:", "" + s);
                try {
                    // Replaces payments with the newly parsed list; if parsing throws, payments
                    // keeps its previous contents.
                    payments = JSON.parseArray(s, ResPayment.class);
                    final int count = payments.size();
                    // The last flagged entry wins; for example, flags false, true, false give
                    // selectedIndex 1.
                    for(int index = 0;index<count;index++){
                        if(payments.get(index).getRecommend()){
                            selectedIndex = index;
                        } else{
                            payments.get(index).setRecommend(false);
                        }
                    }
                    // When no entry is flagged, for example two plans both false, the first is
                    // selected and flagged so the list and selectedIndex agree.
                    if(count>0 && selectedIndex==-1) {
                        selectedIndex = 0;
                        payments.get(0).setRecommend(true);
                    }
                } catch (Exception e) {
                    Log.e("请求用户信息异常了", "请求用户信息异常了");
                    e.printStackTrace();
                }

                // Sits outside the try, so the list is bound even after a parse failure.
                initAdapter(mContext);
            }

            @Override
            public void onFailure(int i, String s, String s1) {
                // Only the code is logged here; payments stays as it was, so with no earlier load
                // the pay button does nothing.
                Log.e("~~~:", "" + i);
            }
        });
    }
    /**
     * Entry 0 of pay_types leads to Alipay and entry 1 to WeChat, so the array order has to match;
     * any other index does nothing.
     */
    public final void showPayMethodDialog(final String productId){
        ListDialogs.ItemChoiceListener listener = new ListDialogs.ItemChoiceListener() {
            @Override
            public void onItemChosen(int index) {
                if(index==0){
                    createTrade(productId,0);
                }else if(index==1){
                    createTrade(productId,1);
                }
            }
        };
        ListDialogs.showListDialog(this, getString(R.string.pay_type), getResources().getStringArray(R.array.pay_types), null, listener, null);
    }
    /**
     * Created and registered in onCreate before any WeChat request can be sent through it.
     */
    public IWXAPI  wxApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setContentView(R.layout.activity_unlock);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnlockActivity.this.finish();
            }
        });
        TextView tvClause = (TextView) findViewById(R.id.tv_clause);
        String readAgreen = getString(R.string.unlock_agreen);
        SpannableString spannable = new SpannableString(readAgreen);
        // The span covers the whole text, so tapping anywhere on it opens the payment agreement;
        // the LinkMovementMethod set below is what delivers taps to the ClickableSpan.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BaseActivity.openWeb(view.getContext(), "https://api.example/html/payment_agreement.html", getString(R.string.payment_agreement), 180);
            }
        }, 0, readAgreen.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvClause.setText(spannable);
        tvClause.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is recorded on every tap, before the login check.
                com.umeng.analytics.MobclickAgent.onEventObject(UnlockActivity.this, "ad_unlock", AnalyticsHelper.getEventParams("ad_unlock"));
                UserManager userManager = UserManager.getInstance();
                if (!userManager.isLogin()) {
                    Intent intent = new Intent(UnlockActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    final int count = payments.size();
                    if(count>0){
                        // selectedIndex points at a real entry here because loadPayments always
                        // sets it when the list is non-empty.
                        final String productId = payments.get(selectedIndex).getPro_id();
                        showPayMethodDialog(productId);
                    }
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if(!AppConfig.showExtraInfo){
            findViewById(R.id.line).setVisibility(View.GONE);
        }
        // Called last so recyclerView is already assigned when the response reaches initAdapter.
        loadPayments(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.e("onDestroy: ","UnlockActivity销毁了");
    }
}
