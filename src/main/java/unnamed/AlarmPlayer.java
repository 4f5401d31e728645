package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera torch as an alarm. The state is static: ShoudianActivity releases it from a
 * fresh instance.
 */
public class AlarmPlayer {
    private static CameraManager cameraManager;
    private static String cameraId;
    private static Handler handler;
    private static Runnable blink;
    private static boolean torchOn;

    /**
     * Blinks the torch of the first camera with a flash, timesPerSecond times a second, until
     * stopped. Without such a camera nothing happens.
     */
    public void start(Context context, int timesPerSecond) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        stop();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraId = null;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (cameraId == null) {
            return;
        }
        // On and off once per blink
        long halfPeriod = 500 / timesPerSecond;
        handler = new Handler(Looper.getMainLooper());
        blink = new Runnable() {
            @Override
            public void run() {
                setTorch(!torchOn);
                handler.postDelayed(this, halfPeriod);
            }
        };
        handler.post(blink);
    }

    /**
     * Stops blinking; the torch stays as it is.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(blink);
        }
    }

    /**
     * Stops blinking, turns the torch off when asked, and lets go of the camera.
     */
    public void release(boolean turnOff) {
        stop();
        if (turnOff && cameraId != null) {
            setTorch(false);
        }
        handler = null;
        blink = null;
        cameraId = null;
        cameraManager = null;
    }

    private static void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
