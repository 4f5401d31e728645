/*
 * Starts an AlarmPlayer when the screen opens and stops it from either the cancel or the back
 * button before finishing. The player is a local of onCreate captured by both click listeners, so
 * only those listeners can reach it.
 */
package com.brivono.aprotect.ui.sos;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;

import unnamed.AlarmPlayer;

public class ShoudianActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoudian);

        AlarmPlayer alarm = new AlarmPlayer();
        // Started with this activity and the argument 4 before the buttons are wired, so the alarm
        // runs from the moment the screen appears.
        alarm.start(this, 4);

        ImageButton btnCancel = this.findViewById(R.id.btn_cancel_shoudian);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm.stop();
                finish();
            }
        });

        ImageButton btn_back_sos = this.findViewById(R.id.btn_back_sos);
        btn_back_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm.stop();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy cannot reach the local player from onCreate, so it creates a separate
        // AlarmPlayer and calls release(true) on that one.
        AlarmPlayer alarm = new AlarmPlayer();
        alarm.release(true);
        Log.e("onDestroy: ","ShoudianActivity销毁了");
    }
}
