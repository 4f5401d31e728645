/*
 * Tests the profile edit screen: choosing an avatar from the gallery or the camera, cropping it
 * with uCrop, and saving a nickname to the backend. An image result becomes a crop intent, whose
 * result the test hands back by hand; the submit then uploads the cropped file and updates the Me
 * tab. A camera run that fails in crop and a submit without a valid session check that errors show
 * as toasts.
 */
package com.brivono.aprotect.ui.UserCenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivono.aprotect.BackendTest;
import com.brivono.aprotect.R;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.ui.MainActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.State;
import unnamed.UserCenterFragment;

/**
 * Native graphics give real bitmap decoding, which the crop and the upload size check rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NickNameActivityTest extends BackendTest {
    /** Writes a small PNG, as a gallery would. */
    private static Uri png(File file) throws Exception {
        // The cache directory may not exist yet.
        file.getParentFile().mkdirs();
        // An all-black 300 by 200 RGB image; its crop's size is what the upload check compares.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Opens the crop screen with the intent the profile screen started, crops with its ✓ when the picture loads,
     *  and hands the screen's own answer back; returns that answer. */
    private static Intent crop(NickNameActivity nick, Intent crop) {
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The crop screen either finishes on its own, as with unreadable input, or shows its crop
        // action once the picture loads.
        waitFor(() -> screen.isFinishing() || screen.findViewById(com.yalantis.ucrop.R.id.menu_crop) != null);
        if (!screen.isFinishing()) {
            screen.findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick();
        }
        waitFor(screen::isFinishing);
        // The crop intent goes back as the request, so the profile screen handles the reply as its
        // crop result.
        shadowOf(nick).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    /** Taps the avatar and chooses gallery (0) or camera (1). */
    private static void chooseAvatar(NickNameActivity nick, int which) {
        nick.avatarButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void theOwnProfileSavesANewNicknameWithTheCroppedAvatar() throws Exception {
        login("13800000001", "123456");
        UserCenterFragment me = openMeTab();
        MainActivity main = (MainActivity) me.getActivity();
        Drawable noAvatar = me.avatarView.getDrawable();
        main.findViewById(R.id.user_top_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // cid -1 marks the user's own profile.
        assertEquals("-1", edit.getStringExtra("cid"));
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, edit).setup().get();
        assertEquals("Dad", nick.nickNameEdit.getText().toString());

        chooseAvatar(nick, 0);
        Intent pick = shadowOf(nick).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = png(new File(app.getCacheDir(), "picked.png"));
        // Answering the pick with the PNG's file URI makes the screen start a crop with that URI
        // as input.
        shadowOf(nick).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(nick).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        crop(nick, crop);

        nick.nickNameEdit.setText("Papa");
        nick.submitButton.performClick();
        waitFor(nick::isFinishing);
        State.User dad = state().byPhone("13800000001");
        assertEquals("Papa", dad.nickname);
        assertEquals(1, state().uploads.size());
        // the avatar goes up upright, at the size of the crop
        BufferedImage cropped = ImageIO.read(nick.cropFile);
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(state().uploads.values().iterator().next()));
        assertEquals(cropped.getWidth(), uploaded.getWidth());
        assertEquals(cropped.getHeight(), uploaded.getHeight());
        waitFor(() -> me.nicknameText.getText().toString().equals("Papa"));
        assertEquals(dad.headicon, UserManager.getInstance().getHeadicon());
        // The Me tab's avatar must differ from the drawable captured before editing.
        waitFor(() -> me.avatarView.getDrawable() != null && me.avatarView.getDrawable() != noAvatar);
    }

    @Test
    public void theCameraAsksFirstAndFailuresAreShown() throws Exception {
        login("13800000001", "123456");
        Intent edit = new Intent(app, NickNameActivity.class).putExtra("cid", "-1").putExtra("nickName", "Dad");
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, edit).setup().get();
        String[] asked = NickNameActivity.requiredPermissions;

        chooseAvatar(nick, 1);
        // Request code 100 with the screen's required permissions; the results below pass four
        // entries, one per permission.
        assertEquals(100, shadowOf(nick).getLastRequestedPermission().requestCode);
        assertArrayEquals(asked, shadowOf(nick).getLastRequestedPermission().requestedPermissions);
        // Drains any started activity, so the next check sees only what the permission result
        // starts.
        shadowOf(nick).getNextStartedActivity();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Denying the first permission starts no camera.
        nick.onRequestPermissionsResult(100, asked, denied);
        assertNull(shadowOf(nick).getNextStartedActivity());
        shadowOf(app).grantPermissions(asked);
        // new int[4] is all zeros, which is PERMISSION_GRANTED for each entry; the app-level grant
        // lets the later camera tap skip the request.
        nick.onRequestPermissionsResult(100, asked, new int[4]);
        Intent camera = shadowOf(nick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(nick).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture shows the photo error toast.
        assertEquals("Could not get the photoerr", ShadowToast.getTextOfLatestToast());

        // granted once, the camera opens at once; its photo goes to the crop screen
        chooseAvatar(nick, 1);
        camera = shadowOf(nick).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content URI rather than a file URI.
        assertEquals("content", photo.getScheme());
        // Bytes that are not an image make the crop fail, which exercises its error result.
        Files.write(nick.cameraFile.toPath(), "no picture".getBytes());
        shadowOf(nick).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(nick).getNextStartedActivity();
        assertEquals(photo, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Intent failed = crop(nick, crop);
        assertEquals(UCrop.getError(failed).getMessage(), ShadowToast.getTextOfLatestToast());

        // Clearing the backend's tokens voids the session, so the submit is refused with the
        // backend's message, the screen stays open and the nickname is unchanged.
        state().tokens.clear();
        nick.submitButton.performClick();
        waitFor(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nick.isFinishing());
        assertEquals("Dad", state().byPhone("13800000001").nickname);
    }
}
