/*
 * Lets a driver submit a photo of their driving licence for approval. On start it reads the saved
 * approval status to decide which panels to show. Tapping the photo opens a dialog that chooses
 * between the camera and the gallery, and the returned image is resolved to a file path, previewed
 * through ImageLoader and only then kept in file. Submitting posts that file with the stored
 * customer id as a multipart request, records status 2 locally and finishes with result code 2.
 * Leaving by the header button or the back key also finishes with result code 2, but with status
 * extra 3.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 司机驾照认证
 */
public class LicensecerFicationActivity extends BaseActivity {

    private TextView txt_field;

    private RelativeLayout rl_upload_area;

    private RelativeLayout rl_uploadphoto_licen;
    // 拍照照面
    private ImageView img_photo_licen;

    private Button bt_submit_data;

    private RelativeLayout rl_realname_pass;

    /**
     * Content URI of the image being handled. takePhoto sets it to an empty MediaStore row the
     * camera writes into, and doPhoto sets it from the gallery result; onSaveInstanceState keeps
     * it across recreation.
     */
    private Uri photoUri;

    /**
     * Request codes passed to startActivityForResult and matched again in doPhoto. The dialog's
     * choice index is compared against the literals 0 and 1, not against these constants.
     */
    private static final int TAKE_PHOTO = 0;
    private static final int PICK_PHOTO = 1;


    // 上传照面图片
    private File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licensecer_fication);
        // The system may recreate this screen while the camera is open: the shot's row stays.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void init() {

        txt_field = (TextView) findViewById(R.id.txt_field);

        rl_upload_area = (RelativeLayout) findViewById(R.id.rl_upload_area);

        rl_uploadphoto_licen = (RelativeLayout) findViewById(R.id.rl_uploadphoto_licen);


        img_photo_licen = (ImageView) findViewById(R.id.img_photo_licen);
        img_photo_licen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item order matters: index 0 is the camera and 1 the gallery, matching the checks
                // in showDialogHeadImage.
                showDialogHeadImage(new String[]{"拍照", "相册"});

            }
        });

        bt_submit_data = (Button) findViewById(R.id.bt_submit_data);
        bt_submit_data.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // file is set only after the preview has loaded, so a picked image that failed to
                // load still blocks submission.
                if (file == null) {
                    com.dortavel.utils.MyToast.show("请上传驾驶证照片。");
                } else if (file != null) {
                    SaveData();
                }
            }
        });

        //认证通过
        rl_realname_pass = (RelativeLayout) findViewById(R.id.rl_realname_pass);


        //判断是否已经提交，显示相应界面
        int LicenseApproveStatus = SharedPreferencesUtils.getInt(this, "driver_license_approve_status");

        // Status -1 only reveals txt_field, and 1 hides the upload area and shows the approved
        // panel. Any other value, including the 2 written after a successful upload, leaves the
        // layout as inflated.
        if (LicenseApproveStatus == -1) {
            txt_field.setVisibility(View.VISIBLE);
        }
        if (LicenseApproveStatus == 1) {

            rl_upload_area.setVisibility(View.GONE);
            rl_upload_area.setVisibility(View.GONE);
            rl_realname_pass.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the chosen file as the multipart field carlisence, with the stored customerId, to
     * Host.UploadCarLisence. The progress dialog shown first is closed on each path: the file
     * error, a network failure and success.
     */
    private void SaveData() {
        CustomProgressDialog.showProgressDialog(this, "提交中...");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // If the file can no longer be opened, this put throws and nothing is sent.
            params.put("carlisence", file);
            params.put("customerId", SharedPreferencesUtils.getString(this, "user_customer_id"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CustomProgressDialog.closeProgressDialog();
            MyToast.show("选择图片文件出错");
            return;
        }
        // On failure only the dialog closes and the screen stays open, so the user can submit
        // again with the same file.
        client.post(Host.UploadCarLisence, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                throwable.printStackTrace();
                CustomProgressDialog.closeProgressDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                Log.e("a", responseString);
                CustomProgressDialog.closeProgressDialog();
                MyToast.show("上传成功，请耐心等待审批。");
                // Status 2 is written locally before finishing, so on the next visit the check in
                // init matches neither -1 nor 1 and the upload area stays visible.
                SharedPreferencesUtils.putInt(LicensecerFicationActivity.this, "driver_license_approve_status", 2);
                Intent mIntent = new Intent();
                mIntent.setClass(LicensecerFicationActivity.this, SettingActivity.class);
                mIntent.putExtra("DRIVER_APPROVE_STATUS", 1);
                // Result code 2 with DRIVER_APPROVE_STATUS 1 marks a submitted upload; the back
                // paths send the same result code with 3.
                setResult(2, mIntent);
                finish();
            }
        });

    }

    /**
     * Index of the last dialog item tapped. It starts at 0 and is never reset, so pressing OK
     * without tapping an item uses the camera the first time and repeats the previous choice after
     * that.
     */
    private int photoSource;

    private void showDialogHeadImage(String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传图片");
        // -1 shows no item checked, even though photoSource still holds a value from before.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoSource = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (photoSource == 0) {
                    takePhoto();
                } else if (photoSource == 1) {
                    pickPhoto();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @SuppressLint("InlinedApi")
    private void takePhoto() {

        // Camera capture writes to external storage, so it is refused with a toast when that
        // storage is not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty row is inserted into the external image store to get a URI for
            // EXTRA_OUTPUT, and the camera writes the full image there. For TAKE_PHOTO, doPhoto
            // reads only this photoUri field and never the returned Intent.
            photoUri = this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            MyToast.show("内存卡不存在，无法拍照");
        }
    }

    private void pickPhoto() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openAlbumIntent, PICK_PHOTO);
    }


    @SuppressLint("NewApi")
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        byte[] bytes = bos.toByteArray();

        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored, and the preview
        // and file stay unchanged.
        if (resultCode == RESULT_OK) {
            doPhoto(requestCode, data);
        }
    }

    /**
     * For PICK_PHOTO the URI comes from the returned Intent; for TAKE_PHOTO it is the photoUri
     * already set in takePhoto.
     */
    private void doPhoto(int requestCode, Intent data) {
        if (requestCode == PICK_PHOTO) {
            if (data == null) {
                MyToast.show("选择图片文件出错");
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                MyToast.show("选择图片文件出错");
                return;
            }
        }
        String picPath = "";
        // The upload needs a real File, so the content URI is resolved to a path through the DATA
        // column. A null cursor, a missing column or no row leaves picPath empty, and the extension
        // check then rejects it.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = this.getContentResolver().query(photoUri,
                proj, null, null, null);
        if (actualimagecursor != null) {
            int actual_image_column_index = actualimagecursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (actual_image_column_index != -1 && actualimagecursor.moveToFirst()) {
                picPath = actualimagecursor
                        .getString(actual_image_column_index);
            }
            actualimagecursor.close();
        }

        // Only paths ending in .png, .PNG, .jpg or .JPG pass. For example, /DCIM/a.jpg is
        // accepted, while a.jpeg or an empty path is rejected with a toast.
        if (picPath == null
                || (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
                && !picPath.endsWith(".jpg") && !picPath.endsWith(".JPG"))) {
            MyToast.show("选择图片文件不正确");
            return;
        }
        ApplyDrawing(picPath);

    }

    private void ApplyDrawing(final String path) {
        ImageLoader.getInstance().displayImage("file://" + path, img_photo_licen,
                BaseApp.getApp().options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        img_photo_licen.setImageBitmap(loadedImage);

                        file = new File(path);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A failed load leaves file as it was, so any image loaded earlier is
                        // still the one that would be uploaded.
                        CustomProgressDialog.closeProgressDialog();
                        MyToast.show("图片加载失败");
                    }

                });
    }

    @Override
    protected void setHeadView(Button top_button, final TextView top_text) throws Exception {
        top_text.setText("驾照认证");
        top_button.setBackgroundResource(R.mipmap.back);
        // The header button finishes with result code 2 and DRIVER_APPROVE_STATUS 3, the same as
        // the back key in handlerBackKeyDown.
        top_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LicensecerFicationActivity.this, SettingActivity.class);
                mIntent.putExtra("DRIVER_APPROVE_STATUS", 3);
                setResult(2, mIntent);
                finish();
            }
        });
    }

    @Override
    protected void handlerBackKeyDown() {
        Intent mIntent = new Intent(LicensecerFicationActivity.this, SettingActivity.class);
        mIntent.putExtra("DRIVER_APPROVE_STATUS", 3);
        setResult(2, mIntent);
        finish();
    }
}
