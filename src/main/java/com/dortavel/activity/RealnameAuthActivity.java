/*
 * Collects photos of the front and back of an identity card, each taken with the camera or picked
 * from the gallery, and uploads both with the stored customer id as a multipart form. uploadtype
 * records which side the current pick is for. Tapping an image sets it, the chooser dialog opens
 * the camera or gallery, onActivityResult turns the returned Uri into a file path, and the image
 * loader shows the file and stores it in filepos or filerev. Submitting needs both files. A
 * successful upload stores approval status 2 and returns status 0 with result code 2, while
 * leaving by back or the header button returns status 3.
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

public class RealnameAuthActivity extends BaseActivity {

	/*
	 * 拍照时检查SD卡是否安装
	 * 读取相册时获取路径
	 */

	private static final int TAKE_PHOTO = 0;//标记拍照动作
	/**
	 * Request codes passed to startActivityForResult and compared again in doPhoto.
	 */
	private static final int PICK_PHOTO = 1;//标记从相册中选择照片
	/**
	 * For the camera this is set before launch and read when the result comes back, which is why
	 * onSaveInstanceState keeps it.
	 */
	private Uri photoUri;//资源标记
	/**
	 * Index of the dialog item chosen, 0 for camera and 1 for gallery. It keeps its last value
	 * between dialogs and starts at 0, so pressing OK without choosing reuses the earlier choice
	 * or opens the camera.
	 */
	private int photoSource;
	private ImageView img_photo_pos,img_photo_rev;
	private RelativeLayout rl_uploadphoto_pos,rl_uploadphoto_rev,rl_realname_pass,rl_upload_area;
	private Button bt_submit_data;
	private String base64String;
	private int uploadtype = 0; //0为正面 1为反面
	/**
	 * Set only when a picture loads; submit checks both for null before uploading.
	 */
	private File filepos,filerev;
	private TextView txt_field;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_auth);
		// The system may recreate this screen while the camera is open: the shot's row and side stay.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
			uploadtype = savedInstanceState.getInt("uploadtype");
		}

		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
		outState.putInt("uploadtype", uploadtype);
	}
	
	protected void init() {
		txt_field = (TextView) findViewById(R.id.txt_field);
		rl_upload_area = (RelativeLayout) findViewById(R.id.rl_upload_area);
		rl_uploadphoto_pos = (RelativeLayout) findViewById(R.id.rl_uploadphoto_pos);
		img_photo_pos = (ImageView) findViewById(R.id.img_photo_pos);
		img_photo_pos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uploadtype = 0;
				showDialogHeadImage(new String[]{ "拍照", "相册" });
			}
		});

		rl_uploadphoto_rev = (RelativeLayout) findViewById(R.id.rl_uploadphoto_rev);
		img_photo_rev = (ImageView) findViewById(R.id.img_photo_rev);
		img_photo_rev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				uploadtype = 1;
				showDialogHeadImage(new String[]{ "拍照", "相册" });
			}
		});

		rl_realname_pass = (RelativeLayout) findViewById(R.id.rl_realname_pass);
		bt_submit_data = (Button) findViewById(R.id.bt_submit_data);
		bt_submit_data.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The front is checked first, so with neither side chosen only the front message
				// appears.
				if(filepos == null){
					MyToast.show("请上传身份证正面照片。");
				}else if(filerev == null){
					MyToast.show("请上传身份证反面照片。");
				}else if(filerev != null && filepos != null){
					SaveData();
				}
			}
		});

		// -1 shows txt_field and 1 swaps the upload area for the pass panel; other values,
		// including 2 stored after an upload, leave the upload area visible.
		int IDApproveStatus = SharedPreferencesUtils.getInt(this, "driver_id_approve_status");
		if(IDApproveStatus == -1){
			txt_field.setVisibility(View.VISIBLE);
		}
		if(IDApproveStatus == 1){
			rl_upload_area.setVisibility(View.GONE);
			rl_upload_area.setVisibility(View.GONE);
			rl_realname_pass.setVisibility(View.VISIBLE);
		}
	}

	private void SaveData(){
		CustomProgressDialog.showProgressDialog(this,"提交中...");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// RequestParams.put with a File throws FileNotFoundException if the path does not
			// exist; then nothing is sent.
			params.put("front",filepos);
			params.put("opposite",filerev);
			params.put("customerId",SharedPreferencesUtils.getString(this, "user_customer_id"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CustomProgressDialog.closeProgressDialog();
			MyToast.show("选择图片文件出错");
			return;
		}
		// onSuccess does not read the body, so any success reply counts as submitted.
		client.post(Host.UploadCardPhoto,params,new TextHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				// Only the dialog closes; the screen stays open and both files remain set, so the
				// user can submit again.
				CustomProgressDialog.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("a",responseString);
				CustomProgressDialog.closeProgressDialog();
				MyToast.show("上传成功，请耐心等待审批。");
				SharedPreferencesUtils.putInt(RealnameAuthActivity.this, "driver_id_approve_status",2);

				Intent result = new Intent(RealnameAuthActivity.this,SettingActivity.class);
				result.putExtra("DRIVER_APPROVE_STATUS",0); //提交成功但是未认证完成
				// Result code 2 is shared with the two cancel paths; the DRIVER_APPROVE_STATUS
				// extra tells them apart, 0 here and 3 on cancel.
				setResult(2,result);
				finish();
			}
		});
	}

	private void showDialogHeadImage(String[] items){
		new AlertDialog.Builder(this).setTitle("上传图片")
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						photoSource = which;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (photoSource == 0) {
					takePhoto();
				} else if (photoSource == 1) {
					pickPhoto();
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@SuppressLint("InlinedApi")
	private void takePhoto(){
		//检查SD卡是否安装
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting an empty row into MediaStore gives the camera a target Uri; doPhoto later
			// queries this same Uri, because the result Intent is not read for TAKE_PHOTO.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);//获得资源标记
			intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);//指定拍照后图片保存路径
			startActivityForResult(intent,TAKE_PHOTO);
		}else{
			MyToast.show("内存卡不存在，无法拍照");
		}
	}

	private void pickPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent,PICK_PHOTO);
	}

	@SuppressLint("NewApi")
	public String Bitmap2StrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);//以40的质量压缩为JPEG
		byte[] bytes=bos.toByteArray();
		// Base64.DEFAULT wraps the output with line breaks, unlike NO_WRAP.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Covers cancelling the camera or gallery as well, and leaves the shown image and stored
		// file for that side unchanged.
		if(resultCode != RESULT_OK){//操作有问题
			return;
		}
		doPhoto(requestCode, data);
	}

	private void doPhoto(int requestCode,Intent data){//对获取到的图片处理
		// For TAKE_PHOTO the Intent is ignored and photoUri comes from takePhoto or the saved
		// state.
		if(requestCode == PICK_PHOTO){//从相册取图片，有些手机有异常情况，请注意
			if(data == null){
				MyToast.show("选择图片文件出错");
				return;
			}
			photoUri = data.getData();
			if(photoUri == null){
				MyToast.show("选择图片文件出错");
				return;
			}
		}
		String picPath = "";
		//query参数：
		//uri 需要查询的URI（Uri以"content://"的形式表示）
		//projection 需要查询的字段，当传入null时，会返回全部字段
		//selection  查询条件
		//selectionArgs 查询条件中的参数
		//sortOrder 排序
		String[] projection = { MediaStore.Images.Media.DATA };
		// Maps the Uri to a file path through the DATA column. If there is no cursor, no such
		// column or no row, picPath stays "" and fails the extension check below.
		Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
		if(cursor != null){
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if(columnIndex != -1 && cursor.moveToFirst()){
				picPath = cursor.getString(columnIndex);//这就是图片路径
			}
			cursor.close();
		}
		//简单的检查图片是否有效
		if(picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))){
			// uploadtype was set when the user tapped the front or back image, before the dialog
			// opened.
			if(uploadtype == 0){
				ApplyDrawing(picPath,img_photo_pos);
			}else{
				ApplyDrawing(picPath,img_photo_rev);
			}
		}else{
			MyToast.show("选择图片文件不正确");
		}
	}

	private void ApplyDrawing(final String path,final ImageView newimage) {
		ImageLoader.getInstance().displayImage("file://" + path, newimage, BaseApp.getApp().options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				newimage.setImageBitmap(loadedImage);
				base64String = Bitmap2StrByBase64(loadedImage);

				// The file is stored only after the bitmap loads, so a failed load keeps that
				// side's earlier file.
				if(uploadtype == 0 ){
					filepos = new File(path);
				}else{
					filerev = new File(path);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				CustomProgressDialog.closeProgressDialog();
				MyToast.show("图片加载失败");
			}
		});
	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception {
		top_text.setText("实名认证");
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent(RealnameAuthActivity.this,SettingActivity.class);
				result.putExtra("DRIVER_APPROVE_STATUS",3);//不提交任何信息取消了认证
				setResult(2,result);
				finish();
			}
		});
	}

	@Override
	protected void handlerBackKeyDown() {
		Intent result = new Intent(RealnameAuthActivity.this,SettingActivity.class);
		result.putExtra("DRIVER_APPROVE_STATUS",3);//不提交任何信息取消了认证
		setResult(2,result);
		finish();
	}
}
