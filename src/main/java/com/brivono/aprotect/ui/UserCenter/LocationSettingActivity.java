/*
 * Offers two buttons that help keep location tracking alive in the background: one asks Android to
 * exempt the app from battery optimization, and the other opens the app's system settings page
 * through SettingUtil. onCreate runs initViews before bindClickListeners, because the listeners
 * are attached to the fields that initViews fills. checkBatteryOptimization asks the PowerManager
 * first and shows the system exemption request only when the app is not yet exempt.
 */
package com.brivono.aprotect.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.util.SettingUtil;

public class LocationSettingActivity extends BaseActivity {
    public TextView  batteryOptimizationButton;
    public TextView  appSettingButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_loaction_setting_activity);
        initViews();
        bindClickListeners();
    }


    /**
     * Must run after initViews; before that, both button fields are still null.
     */
    public final void bindClickListeners() {
        batteryOptimizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBatteryOptimization();
            }
        });
        appSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil.openAppSetting(LocationSettingActivity.this);
            }
        });
    }

    public final void checkBatteryOptimization() {
        // Below API 23 (Android M) the check is skipped entirely, with no toast, since the
        // exemption API does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // After the user answers the system dialog nothing is checked again; the success toast
            // appears only on a later tap once the exemption holds.
            if (!isIgnoringBatteryOptimizations()) {
                requestIgnoreBatteryOptimization();// 弹窗提示用户加入白名单
            } else {
                // 已加入白名单
                Toast.makeText(getApplicationContext(), "成功开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void initViews() {
        batteryOptimizationButton= findViewById(R.id.battery_optimization);
        appSettingButton=findViewById(R.id.app_setting);
        // 返回按钮
        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());
    }





    /**
     * A missing PowerManager counts as not exempt, so the request dialog is shown.
     */
    public final boolean isIgnoringBatteryOptimizations() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        } else {
            return false;
        }
    }
    public void requestIgnoreBatteryOptimization() {
        try {
            // This system action needs the app's own package as a package: URI; any failure to
            // start it, such as no activity to handle it, is caught and only logged.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
