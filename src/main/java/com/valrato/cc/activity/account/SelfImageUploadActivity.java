/*
 * Shows a bottom sheet that lets the user choose a gallery image or take a camera photo, sends the
 * image to CustomCropActivity for cropping, then compresses the crop and uploads it with an upload
 * token fetched when the activity is created. The "image" intent extra, held in imageType, picks
 * the token scope in requestUploadToken and how the result is handed back after upload: through
 * ImageResultListener for "normal", or through setResult with a code for each type. uploadToken is
 * static and is filled in asynchronously, so an upload tried before the token request succeeds
 * shows a failure toast. Gallery and camera both return under REQUEST_PICK. A camera photo is
 * recognised by a null result Intent and is found again from the file name saved in the "temp"
 * preferences.
 */
package com.valrato.cc.activity.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.activity.community.CommunityPostingActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.listener.ImageResultListener;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfImageUploadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used for this class's log lines.
     */
    private static final String CLASS_NAME = SelfImageUploadActivity.class.getName();

    /**
     * The camera capture also returns under REQUEST_PICK, so onActivityResult tells camera from
     * gallery only by whether the result Intent is null.
     */
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CROP = 3;

    private TextView selectImageView,takePhotoView,cancelView;

    /**
     * Because it is static, a token set by an earlier instance stays usable here until this
     * instance's own token request returns and overwrites it.
     */
    private static String uploadToken;

    /**
     * Value of the "image" extra; it must be set before requestUploadToken and before every switch
     * on it.
     */
    private String imageType;

    /**
     * Last decoded crop; a null bitmap makes uploadBitmap report failure.
     */
    private Bitmap croppedBitmap = null;

    /**
     * Filled by playEnterAnimation and reused by exitWithAnimation to compute the reverse slide,
     * so the exit depends on the enter animation having run first.
     */
    private int screenHeight ,windowLocation[];

    private LinearLayout moveUpLayout;

    /**
     * Assigned only in the "normal" branch of onActivityResult; the upload callback checks for
     * null.
     */
    private ImageResultListener imageResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        setContentView(R.layout.self_image_activity);

        initViews();
        setListeners();
        // Read before requestUploadToken because it selects the token scope.
        imageType = getIntent().getStringExtra("image");
        // The token arrives asynchronously; uploadBitmap only checks whether it has arrived yet.
        requestUploadToken();
        playEnterAnimation();
    }

    private void initViews() {
        selectImageView = (TextView) findViewById(R.id.tv_select_image);
        takePhotoView = (TextView) findViewById(R.id.tv_taking_photo);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        moveUpLayout = (LinearLayout) findViewById(R.id.move_up_ll);
    }

    private void setListeners() {

        selectImageView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.tv_select_image:
                // First tries ACTION_PICK for any image type; if no app handles it, the catch
                // falls back to ACTION_GET_CONTENT through a chooser.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                try {
                    startActivityForResult(pickIntent, REQUEST_PICK);
                    // The sheet is hidden only after the picker has started; on the fallback path
                    // it stays visible.
                    moveUpLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(moveUpLayout, View.GONE);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(this,"没有相册软件，运行文件浏览器");
                    pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    pickIntent.setType("image/*");
                    Intent fileDir = Intent.createChooser(pickIntent, null);
                    try {
                        startActivityForResult(fileDir, REQUEST_PICK);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // If no picker or file browser exists either, the failure is only logged
                        // and the sheet stays on screen.
                        LogUtil.d("image", "ActivityNotFoundException", ex);
                    }
                }

                break;
            case R.id.tv_taking_photo:
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The "temp" preferences hold the file name of the last camera photo, so deleting
                // that file first keeps at most one such photo in external storage.
                SharedPreferences sharedPreferences = getSharedPreferences("temp",Context.MODE_PRIVATE);
                ItemDbHelper.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),sharedPreferences.getString("tempName",""));

                // Unique name made from the millisecond clock plus ".jpg".
                String newName = System.currentTimeMillis() + ".jpg";

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("tempName",newName);
                // commit writes synchronously, so the name is stored before the camera app starts
                // and onActivityResult can read it back.
                edit.commit();
                // EXTRA_OUTPUT makes the camera write the full image to this file;
                // onActivityResult relies on the result Intent being null in that case to rebuild
                // this path.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), newName)));
                // Reuses REQUEST_PICK so the photo goes through the same crop path as a gallery
                // pick.
                startActivityForResult(captureIntent, REQUEST_PICK);
                moveUpLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(moveUpLayout, View.GONE);
                break;
            case R.id.tv_cancel:
                // Cancel leaves with the same slide-out as the back key.
                back(v);
                break;
        }
    }

    /**
     * Looks up the DATA column for the content Uri; it returns null when the provider gives no
     * cursor or an empty one, and getColumnIndexOrThrow throws if the column is absent.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            String data = null;
            if(cursor.moveToFirst() ){
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
            return data;
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, and because the sheet was already set to
        // GONE it stays hidden.
        if (resultCode == RESULT_OK) {
            Uri iconUri;
            switch (requestCode) {
                case REQUEST_PICK:
                    // A non-null Intent means a gallery or file pick; null means the camera wrote
                    // to the saved temp file.
                    if (data != null) {
                        iconUri = data.getData();
                        if (iconUri != null) {
                            // A Uri that resolves to a file path is turned into a file Uri;
                            // otherwise the original content Uri is kept as it is.
                            if (getRealPathFromUri(iconUri) != null) {
                                iconUri = Uri.fromFile(new File(getRealPathFromUri(iconUri)));
                                LogUtil.d("ruler","data.getData()");
                            }
                        }

                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("temp",Context.MODE_PRIVATE);
                        String path = sharedPreferences.getString("tempName","");
                        iconUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), path));
                    }
                    Intent in = new Intent(this, CustomCropActivity.class);
                    // The crop screen gets the Uri as a string extra, or an empty string when no
                    // Uri was found.
                    if (iconUri != null) {
                        in.putExtra("uri", iconUri.toString());
                    } else {
                        in.putExtra("uri", "");
                    }
                    startActivityForResult(in, REQUEST_CROP);
                    break;
                case REQUEST_CROP:
                    // The crop screen returns its output location in the "uri" extra, and the
                    // content resolver opens it whether it is a file Uri or a content Uri.
                    Uri uri = Uri.parse(data.getStringExtra("uri"));
                    try {
                        croppedBitmap = BitmapFactory
                                .decodeStream(getContentResolver()
                                        .openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        // If the stream cannot be opened, croppedBitmap keeps its previous value,
                        // which is null the first time.
                        e.printStackTrace();
                    }
                    // Every branch uploads. The branches differ only in whether the progress
                    // dialog is shown before or after the upload starts, and in the listener setup
                    // for "normal".
                    switch (imageType) {
                        case "HeadPhoto":
                        case "DocPhoto":
                        case "selfItem":

                            showDialogWithText("处理中,请稍后...");
                            uploadBitmap(croppedBitmap);
                            break;

                        case "normal":

                            if (!TextUtils.equals(getIntent().getStringExtra("type"),"service")) {
                                // For "normal" uploads the listener is set only when the "type"
                                // extra is not "service". If it is never set, the upload
                                // callback skips the listener call.
                                imageResultListener = new CommunityPostingActivity();
                            }
                            uploadBitmap(croppedBitmap);
                            showDialogWithText("处理中,请稍后...");
                            break;
                        default:

                            showDialogWithText("处理中,请稍后...");
                            uploadBitmap(croppedBitmap);
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    }

    // ==================裁剪=======================
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

        // Builds a system crop intent with a 1:1 frame, output of outputX by outputY pixels, no
        // face detection, and temp.jpg on external storage as the output file. The result comes
        // back through onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        LogUtil.d("ruler"," uri:   " + uri.toString());
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/temp.jpg"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Requests a token scoped by imageType: "cece-sns-t" for normal, "xxicon" for HeadPhoto,
     * DocPhoto and selfItem, and "user-album" for anything else. Every success stores it in the
     * static uploadToken, and check sends the user to login or phone binding. fail does nothing,
     * so the token stays unset and a later upload shows the failure toast.
     */
    private void requestUploadToken () {

        LogUtil.d("token",imageType);

        // 0 普通的 1 头像 2，证件照 3,自助服务
        switch (imageType){
            case "normal":

                ApiClient.getInstance().getToken("cece-sns-t", new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.d("token",jsonObject.toString());
                        try {
                            // A response without "token" throws JSONException, which is only
                            // printed, so any earlier token stays in place.
                            uploadToken = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {

                    }
                });
                break;
            // HeadPhoto falls through to DocPhoto and shares its token scope.
            case "HeadPhoto":

            case "DocPhoto":

                ApiClient.getInstance().getToken("xxicon", new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            uploadToken = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {

                    }
                });
                break;
            // selfItem asks for the same "xxicon" scope as the photo types above.
            case "selfItem":
                ApiClient.getInstance().getToken("xxicon", new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            uploadToken = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {

                    }
                });

                break;


            default:    // 文集相册
                ApiClient.getInstance().getToken("user-album", new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            uploadToken = jsonObject.getString("token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {

                    }
                });
                break;
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 75 in memory, writes the bytes to a temp file, and
     * uploads that file under a random key. On success the caller gets the key without its
     * extension.
     */
    private void uploadBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            final byte[] bytes = stream.toByteArray();
            LogUtil.d("bitmap","bytes " + stream.toByteArray().length + " " + bitmap.getHeight() + " " + bitmap.getWidth());
            String fileName = null;
            try {
                // The temp file is created in the platform's default temp directory; its contents
                // are the JPEG bytes from above.
                File temp = File.createTempFile("upload", "png");
                fileName = temp.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File file = new File(fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The key is a random number from 0 to 99 followed by the current millis; for
            // Math.random() = 0.427 the prefix is (int) 42.7 = 42. It is then hashed to MD5 hex
            // and ".png" is appended.
            String key = "" + (int) (Math.random() * 100) + System.currentTimeMillis();
            key = CryptoUtil.md5(key);
            key = key + ".png";
            UploadManager uploadManager = new UploadManager();

            // Without a token nothing is uploaded and only the failure toast is shown.
            if (uploadToken != null) {
                final String finalFileName = fileName;
                uploadManager.put(finalFileName, key, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // On a failed or missing response the dialog is dismissed and the
                                // activity stays open so the user can retry.
                                if (info == null || !info.isOK()) {
                                    dismissDialog();
                                    ToastUtil.show(SelfImageUploadActivity.this,"上传失败");
                                    return;
                                }
                                // MD5 hex contains no dot, so the first dot is the extension's;
                                // "abc123.png" gives "abc123".
                                int index = key.indexOf(".");
                                String s = key.substring(0, index);
                                LogUtil.i(CLASS_NAME,"七牛的key" + s);

                                // Result codes by type: selfItem 3032, DocPhoto 8032, and
                                // HeadPhoto plus any other type 9092 with isSuccess true. "normal"
                                // hands the key to the listener and finishes without setting a
                                // result.
                                switch (imageType){
                                    case "normal" :
                                        if (imageResultListener != null) {
                                            // The listener receives the bitmap that was passed in,
                                            // not the compressed bytes that were uploaded.
                                            imageResultListener.getImageSuccess(bitmap,s);
                                        }
                                        SelfImageUploadActivity.this.finish();
                                        break;
                                    case "selfItem":
                                        Intent mIntent = new Intent();
                                        mIntent.putExtra("key",s);
                                        dismissDialog();
                                        setResult(3032,mIntent);
                                        finish();
                                        break;
                                    case "DocPhoto":
                                        Intent intent = new Intent();
                                        intent.putExtra("key",s);
                                        dismissDialog();
                                        setResult(8032,intent);
                                        finish();
                                        break;
                                    default:
                                        Intent doinIntent = new Intent();
                                        doinIntent.putExtra("key",s);
                                        doinIntent.putExtra("isSuccess",true);
                                        dismissDialog();
                                        setResult(9092,doinIntent);
                                        finish();
                                        break;
                                }

                            }
                        }, null
                );
            } else {
                ToastUtil.show(this,"上传失败");
            }
        } else {
            ToastUtil.show(this,"上传失败");
        }
    }

    /**
     * Back leaves through the slide-out animation instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    public void back(View v) {
        exitWithAnimation();
    }

    /**
     * Turning off the window transition leaves the slide animation as the only visible exit
     * effect.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    private void exitWithAnimation(){
        // Moves the sheet by -(y - screenHeight + width) pixels; with screenHeight 1920, y 1200
        // and width 1080 that is -360.
        TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, -(windowLocation[1]-screenHeight + moveUpLayout.getWidth()));
        upAnimation.setDuration(400);
        upAnimation.setInterpolator(new AccelerateInterpolator(1));
        // fillAfter holds the sheet at its end position until onAnimationEnd calls finish.
        upAnimation.setFillAfter(true);
        moveUpLayout.startAnimation(upAnimation);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes only after the 400 ms slide ends.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    private void playEnterAnimation(){

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Records the display height and the sheet's window position; exitWithAnimation reuses
        // both.
        screenHeight = wm.getDefaultDisplay().getHeight();
        windowLocation = new int[2];
        moveUpLayout.getLocationInWindow(windowLocation);

        // The sheet starts screenHeight - y pixels lower and slides up into place over 500 ms; for
        // screenHeight 1920 and y 1200 it starts 720 px below.
        TranslateAnimation transformationAnimation = new TranslateAnimation(0, 0, screenHeight -windowLocation[1], 0 );
        transformationAnimation.setDuration(500);
        transformationAnimation.setInterpolator(new DecelerateInterpolator(1));
        transformationAnimation.setFillAfter(true);
        moveUpLayout.startAnimation(transformationAnimation);
    }


    //自助服务图片上传
    public void upLoadSelfService(final String imageKey){
        // Needs a non-empty userId in the "setting" preferences and a non-null key; otherwise it
        // only logs.
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String userID = sharedPreferences.getString("userId","");
        if (userID != null&&!userID.equals("")&&imageKey != null){
            // HeadPhoto posts to the icon endpoint and always finishes with 9092, with isSuccess
            // showing the outcome. Every other type posts to the user album with imageType and
            // only shows a toast, leaving the activity open.
            if(imageType.equals("HeadPhoto")){
                ApiClient.getInstance().postXxiconImageData(userID, imageKey, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.i("reset","上传成功 head "+jsonObject.toString());
                        Intent intent = new Intent();
                        intent.putExtra("key",imageKey);
                        intent.putExtra("isSuccess",true);
                        setResult(9092,intent);
                        finish();
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {
                        LogUtil.i(CLASS_NAME,"上传失败" + reason);
                        Intent intent = new Intent();
                        intent.putExtra("key",imageKey);
                        intent.putExtra("isSuccess",false);
                        setResult(9092,intent);
                        finish();
                    }
                });

            }else{
                ApiClient.getInstance().postUseralbumImageData(userID, imageType, imageKey, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.i("reset","上传成功" + jsonObject.toString());
                        ToastUtil.show(SelfImageUploadActivity.this, "上传成功");
                    }

                    @Override
                    public void check(String toastMessage) {
                        PageRouter.startActivityToLoginOrBindPhone(SelfImageUploadActivity.this, toastMessage);
                    }

                    @Override
                    public void fail(String reason) {
                        ToastUtil.show(SelfImageUploadActivity.this, "上传失败");

                    }
                });
            }


        }else {
            LogUtil.i(CLASS_NAME,"用户ID为空或key为空");
        }

    }

}
