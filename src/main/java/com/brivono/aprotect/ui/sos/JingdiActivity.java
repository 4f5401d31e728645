/*
 * Plays a bundled raw sound in a loop on the music stream as soon as the screen opens, and stops
 * it when the user leaves. AsyncPlayer plays on its own thread, so onCreate returns without
 * waiting; the cancel and back buttons stop it and finish, and onDestroy stops it again.
 */
package com.brivono.aprotect.ui.sos;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;

public class JingdiActivity extends BaseActivity {
    /**
     * One player per activity instance, so stop() on any exit path halts the sound this instance
     * started.
     */
    private final AsyncPlayer player = new AsyncPlayer("jingdi");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdi);

        // Builds an android.resource URI from the package name and raw resource id so the player
        // can open the bundled file; the true argument makes it loop.
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.jingdi;
        player.play(this, Uri.parse(uri), true, AudioManager.STREAM_MUSIC);

        Button btnCancel = this.findViewById(R.id.btn_cancel_jingdi);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both exits stop the player before finishing; onDestroy stops it for the system back key.
                player.stop();
                finish();
            }
        });

        ImageButton btn_back_sos = this.findViewById(R.id.btn_back_sos);
        btn_back_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        Log.e("onDestroy: ","JingdiActivity销毁了");
    }
}
