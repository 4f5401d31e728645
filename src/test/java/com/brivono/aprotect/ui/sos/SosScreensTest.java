/*
 * Checks the two alarm screens reached from the emergency tab: a looping siren and a blinking
 * torch. Each test logs in and opens its screen twice, closing it once with the cancel button and
 * once with the system back key. Each round then checks that the resource is released after the
 * screen is destroyed: the media player reaches END, and the torch ends off.
 */
package com.brivono.aprotect.ui.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SosScreensTest extends BackendTest {

    /** Logs in, taps the entry on the emergency tab and opens the screen it starts. */
    private ActivityController<? extends BaseActivity> open(int entry, Class<? extends BaseActivity> expected) {
        // A new MainActivity per call, so the next started activity is the one this entry tap
        // produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_emergency).performClick();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Returned already set up, so the siren or torch has already started.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Closes with the button, or with the system back key when it is 0. */
    private static void close(ActivityController<? extends BaseActivity> screen, int button) {
        // The finishing check runs before the lifecycle is driven to destroy, so it proves that
        // the button or back key itself closed the screen; destroy then triggers the cleanup the
        // callers check.
        if (button == 0) {
            screen.get().getOnBackPressedDispatcher().onBackPressed();
        } else {
            screen.get().findViewById(button).performClick();
        }
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void sirenLoopsUntilCancelOrBack() {
        // Every media source reports a 1000 ms duration and no preparation delay, so players start
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player the screen creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        login("13800000001", "123456");
        for (int button : new int[]{R.id.btn_cancel_jingdi, 0}) {
            ActivityController<? extends BaseActivity> siren = open(R.id.jingdi_layout, JingdiActivity.class);
            waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
            assertTrue(players.get(0).isLooping());
            close(siren, button);
            // Removing the first player keeps index 0 pointing at the next round's player.
            MediaPlayer player = players.remove(0);
            waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void torchBlinksUntilTheScreenCloses() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera 0 gets a flash unit, giving the screen's torch calls a target.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        login("13800000001", "123456");
        for (int button : new int[]{R.id.btn_cancel_shoudian, 0}) {
            ActivityController<? extends BaseActivity> torch = open(R.id.shoudian_layout, ShoudianActivity.class);
            // four blinks a second: the torch changes every 125 ms
            for (boolean on : new boolean[]{true, false, true}) {
                // The torch is on right after setup, then alternates: on, off, on at 0, 125 and
                // 250 ms.
                assertEquals(on, shadowOf(cameras).getTorchMode("0"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
            }
            close(torch, button);
            // A second of idling after destroy would run any blink still scheduled; the torch must
            // stay off.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(shadowOf(cameras).getTorchMode("0"));
        }
    }
}
