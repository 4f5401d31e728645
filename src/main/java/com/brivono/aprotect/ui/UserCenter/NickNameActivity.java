/*
 * Edits either the user's own profile (avatar plus nickname, sent as a multipart form) or a
 * friend's nickname, depending on whether the cid extra is "-1". For the profile, the avatar comes
 * from the gallery (request 1) or the camera (request 2, after a permission request under code
 * 100), is then cropped to a square by uCrop, and the rounded result is shown on avatarButton.
 * onActivityResult drives these steps, and the avatarSelected flag records whether a usable crop
 * is on the button. submitNickName then reads the nickname field and avatarSelected to choose
 * between uploadFormData and updateNickname. Both posts broadcast eb_load_user_info and close the
 * screen on success.
 */
package com.brivono.aprotect.ui.UserCenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.app.ActivityCompat;
import unnamed.AnalyticsHelper;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.BitmapUtil;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpClient;
import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import unnamed.PermissionHelper;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

public class NickNameActivity extends BaseActivity {

    public ImageButton avatarButton;
    public EditText nickNameEdit;
    public Button submitButton;
    public Uri cameraImageUri;
    /**
     * Fixed file names mean every capture and every crop overwrites the same file, which lets
     * onCreate rebuild the camera URI from the name alone.
     */
    public String cameraFileName = "photo_temp.jpg";
    public String cropFileName = "photo_temp_crop.jpg";
    public File cameraFile ,cropFile;
    public Uri cropOutputUri;
    /**
     * Becomes true only after a crop has been decoded and shown; submitNickName adds the icon part
     * only when it is true.
     */
    public boolean avatarSelected = false;
    /**
     * True when the cid extra is "-1"; only then can the avatar be changed and the form upload be
     * used.
     */
    public boolean isFormUpload = false;
    /**
     * needsRequest checks all four, but onRequestPermissionsResult looks only at the first result
     * (CAMERA).
     */
    public static final String[] requiredPermissions =
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_nickname_activity);

        // When the activity is recreated, for example while the camera app is in front, the URI
        // field is lost; it is rebuilt from the fixed camera file so the camera result can still
        // be cropped.
        if (savedInstanceState != null) {
            cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + cameraFileName);
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();

            }
            if (cameraFile.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 (Android N), file URIs may not be passed to other apps, so a
                    // FileProvider content URI is used under the packageName.fileprovider
                    // authority.
                    cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
                } else {
                    cameraImageUri = Uri.fromFile(cameraFile);
                }
                Log.e("imageUri_take: ","恢复imageUri_take");
            }else{
                Log.e("imageUri_take: ","file_take不存在");
            }
        }
        ImageButton backButton = findViewById(R.id.back_button_nick_name);
        backButton.setOnClickListener((v)->{
            this.onBackClicked(v);
        });
        avatarButton = findViewById(R.id.avatar);
        Bundle bundle = getIntent().getExtras();
        // The caller must supply cid, iconUrl and nickName extras.
        String cid = bundle.getString("cid");
        isFormUpload = cid.equals("-1");
        String iconUrl = bundle.getString("iconUrl");
        String nickName = bundle.getString("nickName");

        // Without this listener, tapping the avatar does nothing, so a friend's icon cannot be
        // changed.
        if(isFormUpload) {
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NickNameActivity.this.showAvatarPickerDialog();
                }
            });
        }
        Context appContext = getApplicationContext();
        // Also looks up nickNameEdit, which submitNickName reads, so it must run before the submit
        // button can be used.
        setupUserInfo(iconUrl,nickName);
        submitButton = findViewById(R.id.ok_button);
        submitButton.setOnClickListener((view)->{
            this.submitNickName(appContext,cid,view);
        });
    }
    private void onBackClicked(View v){
        this.finish();
    }
    private void submitNickName(Context context,String cid,View v){
        // Records an analytics event with parameters built by AnalyticsHelper before the form is
        // sent.
        MobclickAgent.onEventObject(this, "ad_nick_name", AnalyticsHelper.getEventParams("ad_nick_name"));
        String nickName = nickNameEdit.getText().toString();
        try {
            if (isFormUpload) {
                List<HttpClient.FormPart> parts = new ArrayList<>();
                if (avatarSelected) {
                    // The uploaded icon is whatever the button currently shows: the rounded
                    // crop result, re-encoded as PNG.
                    Bitmap bitmap = BitmapUtil.fromDrawable(avatarButton.getDrawable());
                    byte[] imageData = new BitmapUtil().toBytes(bitmap, Bitmap.CompressFormat.PNG);
                    parts.add(new HttpClient.FormPart("image/png", "icon", "icon.png", imageData));
                }
                // The nickname is always sent as UTF-8 bytes in a text part with an empty file
                // name, whether or not an icon part was added.
                parts.add(new HttpClient.FormPart("text/plain", "nickname", "", nickName.getBytes("utf-8")));
                uploadFormData(context, nickName, parts);
            } else {

                updateNickname(cid, nickName);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    public final void deleteTempImages(){
        if (cropFile != null && cropFile.exists()) {
            Log.e("NickNameActivity", "删除截图");
        }
        if (cameraFile != null && cameraFile.exists()) {
            Log.e("NickNameActivity", "删除相机拍照照片");
        }
    }

    /**
     * Returns null if the stream cannot be opened or the data does not decode as an image; the
     * try-with-resources block closes the stream in both cases.
     */
    public final Bitmap loadBitmapFromUri(Uri imageUri){
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            // Read from the stream
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            // Handle the error
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A throwable from uCrop shows its own message for a long toast; without one, a generic
     * crop-error string is shown.
     */
    public final void showCropError(Throwable err){
        if(err!=null) {
            Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, getString(R.string.data_avatar_crop_err), Toast.LENGTH_SHORT).show();

        }
    }



    public final void setupUserInfo(String iconUrl,String nickName){

        // An empty or null URL falls back to the bundled default avatar; otherwise Glide loads the
        // image into the button asynchronously.
        if (TextUtils.isEmpty(iconUrl)) {
            avatarButton.setImageResource(R.drawable.theme_user_center_avatar);
        } else {
            Glide.with(this).load(iconUrl).into(avatarButton);
        }
        nickNameEdit = findViewById(R.id.nick_name);
        if (!TextUtils.isEmpty(nickName)) {
            nickNameEdit.setText(nickName);
        }
    }
    public final void uploadFormData(Context context,String nickName,List<HttpClient.FormPart>parts)throws UnsupportedEncodingException{

        // Left empty, so everything the server gets is carried in the parts list.
        final Map<String, String> params = new HashMap<>();
        dialog = LoadingDialog.show(this, getString(R.string.loading_please_wait));

        ApiClient.postFormData(context, params, parts, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss(dialog);
                // Tells subscribers of eb_load_user_info to reload user info before this screen
                // closes.
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                NickNameActivity.this.finish();
            }
            @Override
            public void onFailure(int statusCode, String errorMessage, String details) {
                LoadingDialog.dismiss(dialog);
                Log.e("postFormDataAvatar:", details);
                Toast.makeText(NickNameActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public final void updateNickname(String cid,String nickName){
        dialog = LoadingDialog.show(this, getString(R.string.loading_please_wait));
        final Map<String, String> params = new HashMap<>();
        // frid identifies the friend whose display name is being changed.
        params.put("frid", cid);
        params.put("name", nickName);
        ApiClient.post(this, "https://api.service.example/api/v5/center/nickname" , params, new ApiCallback(){
            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss(dialog);
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                NickNameActivity.this.finish();
            }
            @Override
            public void onFailure(int statusCode, String errorMessage, String details) {
                LoadingDialog.dismiss(dialog);
                Toast.makeText(NickNameActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示选取图片对话框
     */
    public final void showAvatarPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.theme_icon);
        builder.setTitle(R.string.str_choose_title);
//        指定下拉列表的显示数据
        final String[] choices = {getString(R.string.str_choose_gallery), getString(R.string.str_choose_camera)};
        builder.setCancelable(true);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //从相册选择
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    //指定选择类型是"image/*"
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 1 matches RESULT_FROM_GALLERY in onActivityResult.
                    startActivityForResult(intent, 1);
                    dialog.dismiss();//如果对话框是显示状态就使其关闭。
                }
                //拍照
                if (which == 1) {
                    PermissionHelper permissionHelper = new PermissionHelper(NickNameActivity.this);
                    // If any permission is still missing, the photo is taken later from
                    // onRequestPermissionsResult, under the same code 100.
                    if (permissionHelper.needsRequest(requiredPermissions)) {
                        ActivityCompat.requestPermissions(NickNameActivity.this, requiredPermissions, 100);
                    } else {
                        takePhoto();
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    // 裁剪图片方法实现


    public final void startCrop(Uri imageUri,int targetWidth,int targetHeight){

            UCrop.Options options = new UCrop.Options();
            // The crop writes into the same temp folder as the camera file, under its own fixed
            // name.
            cropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + cropFileName);
            if (!cropFile.getParentFile().exists()) {
                cropFile.getParentFile().mkdirs();
            }
            // Saved in a field because uCrop's result intent is not read; the crop case decodes
            // the image straight from this URI.
            cropOutputUri = Uri.fromFile(cropFile);
            UCrop uCrop = UCrop.of(imageUri,cropOutputUri);
            // Square aspect ratio, capped at the size the callers pass, which is 200 by 200.
            uCrop.withAspectRatio(1.0F,1.0F);
            uCrop.withMaxResultSize(targetWidth,targetHeight);
            // The three values are the allowed gestures for the scale, rotate and aspect-ratio
            // tabs, so rotation gestures are disabled.
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
            options.setToolbarTitle(getString(R.string.toolbar_crop_title));
            options.setCropGridRowCount(2);
            options.setCropGridStrokeWidth(10);
            options.setShowCropGrid(false);
            options.setFreeStyleCropEnabled(true);
            options.setHideBottomControls(false);
            //更改toolbar 颜色
            options.setToolbarColor(Color.parseColor("#ffffff"));
            //更改状态栏的颜色
            options.setStatusBarColor(Color.parseColor("#AA000000"));
            options.setActiveWidgetColor( Color.parseColor("#000000"));
            options.setLogoColor(Color.parseColor("#ffffff"));
            //设置裁剪区域的颜色
            options.setCropFrameColor(Color.parseColor("#ffffff"));
            uCrop.withOptions(options);
            uCrop.start(NickNameActivity.this);
    }
    //使用相机获取图片
    public final void takePhoto(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        //用于保存调用相机拍照后所生成的文件
        cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + cameraFileName);
        //跟据文件JPEG图像并保存于一个默认的目录：
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(NickNameActivity.this, getApplicationContext().getPackageName() + ".fileprovider", cameraFile);
        }else {
            cameraImageUri = Uri.fromFile(cameraFile);
        }
         Log.e("NickNameActivity", "takePhoto3: "+cameraImageUri );
        // The camera writes its full-size image to cameraImageUri instead of returning a thumbnail
        // in the result intent; the grant flags let it write through the content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request code 2 matches RESULT_FROM_CAMERA.
        startActivityForResult(intent, 2);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int RESULT_FROM_GALLERY = 1;
        final int RESULT_FROM_CAMERA = 2;
        // uCrop returns with request code 69 (RESULT_CROP); a failed crop comes back under it with
        // result code 96 (UCrop.RESULT_ERROR), which is routed to RESULT_CROP_ERROR.
        final int RESULT_CROP = UCrop.REQUEST_CROP;
        final int RESULT_CROP_ERROR = UCrop.RESULT_ERROR;

        if (requestCode == 100 && resultCode == Activity.RESULT_FIRST_USER) {
            finish();
        }
        // A crop error is matched by its result code rather than its request code; every other
        // result is routed by request code, so gallery request 1 with RESULT_OK reaches the
        // gallery case.
        switch (resultCode == UCrop.RESULT_ERROR ? RESULT_CROP_ERROR : requestCode) {
            //相册获取图片
            case RESULT_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image's content URI goes straight to the cropper, capped at 200
                    // by 200 pixels.
                    startCrop( data.getData(),200,200);
                }

                break;

            case RESULT_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (cameraImageUri != null) {
                        Log.e("NickNameActivity", "onActivityResult: " + cameraImageUri.toString());
                        startCrop(cameraImageUri, 200, 200);
                    }else{
                        Log.e("NickNameActivity", "onActivityResult: imageUri_take为null");
                        Toast.makeText(getBaseContext(),getString(R.string.data_avatar_choosed_err),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("NickNameActivity", "onActivityResult:resultCode不是ok=" + resultCode);
                    Toast.makeText(getBaseContext(),getString(R.string.data_avatar_choosed_err) + "err",Toast.LENGTH_SHORT).show();
                }
                break;

            case RESULT_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    try {

//              Save Cropped image
                        if (cropOutputUri != null) {
                            // Cleared first, so if decoding fails and the exception is caught, no
                            // stale icon is uploaded.
                            avatarSelected = false;
                            Bitmap resultBitmap = loadBitmapFromUri(cropOutputUri);
                            int width     =resultBitmap.getWidth();
                            int height    =resultBitmap.getHeight();
                            RoundedBitmapDrawable drawableRound=RoundedBitmapDrawableFactory.create(getResources(),resultBitmap);
                            drawableRound.getPaint().setAntiAlias(true);
                            // A radius larger than half the side clips the corners until they
                            // meet; for a 200 by 200 crop the radius is 200, so the square becomes
                            // a full circle.
                            drawableRound.setCornerRadius(Math.max(width,height));
                            Bitmap roundedBitmap = BitmapUtil.fromDrawable(drawableRound);
                            // The button now holds the rounded bitmap, which submitNickName later
                            // reads back from the drawable to upload.
                            avatarButton.setImageBitmap(roundedBitmap);
                            avatarSelected = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.deleteTempImages();
                }

                break;

            case RESULT_CROP_ERROR:
                // This case is also reached when the request code equals the error value under a
                // different result code; this check keeps the toast for real crop failures.
                if (resultCode == UCrop.RESULT_ERROR) {
                    this.showCropError(UCrop.getError(data));
                }
                this.deleteTempImages();
            break;
        }
}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; for example, CAMERA granted with storage denied
        // still takes the photo.
        if(requestCode==100 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            takePhoto();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
