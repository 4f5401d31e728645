/*
 * Base activity that registers app start with the push SDK, sets the status bar colour and logs
 * each lifecycle step by class name for every screen extending it. A static handler lets any code
 * close the shared loading dialog by sending message 1. openWeb starts WebActivity with URL, title
 * and textZoom extras.
 */
package com.brivono.aprotect.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.brivono.aprotect.ui.WebActivity;
import com.qq.gdt.action.GDTAction;
import com.umeng.message.PushAgent;

import unnamed.AppConfig;
import unnamed.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    public static Dialog dialog;

    /**
     * Created in a static initializer, so it is bound to the looper of the thread that loads
     * BaseActivity. Only what == 1 acts, dismissing whatever dialog the static field holds at that
     * moment.
     */
    public static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LoadingDialog.dismiss(dialog);
                    break;
            }
        }
    }

    public static DismissHandler dismissHandler = new DismissHandler();

    public static void openWeb(Context context, String url, String title, int textZoom) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("title", title);
        bundle.putInt("textZoom", textZoom);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(2131099682));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("BaseActivity_onStart", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseActivity_onDestroy", getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseActivity_onResume", getClass().getSimpleName());
        // START_APP is reported on every resume, not only the first. It is reported only while
        // AppConfig.isDebug is set.
        if (AppConfig.isDebug) {
            GDTAction.logAction("START_APP");
        }
    }

}
