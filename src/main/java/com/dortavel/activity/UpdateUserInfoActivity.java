/*
 * Lets the signed-in customer edit their display name and portrait. On creation it posts the
 * stored customer id to the server and fills the name field, phone text and portrait from the
 * reply. Tapping the portrait opens a camera-or-gallery chooser. Its result flows through
 * onActivityResult, doPhoto and upload, which shows the image and keeps a Base64 JPEG in
 * base64String. Saving first posts the new name and, only after the server answers "OK", posts the
 * held photo string if there is one; the name and any returned photo path are then stored in
 * shared preferences and sent back with result code 1 before the screen closes.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.GetCustomerByIdModel;
import com.dortavel.bean.UpdateUserInfoModel;
import com.dortavel.bean.UploadPhotoModel;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.ImageUtils;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class UpdateUserInfoActivity extends BaseActivity {

	/**
	 * Trimmed name set by checkUpdateUserInfo and read later by updateUserInfo and its callbacks,
	 * so the check must run before each save.
	 */
	private String update_userinfo_user_name_tvString;
	/**
	 * Index of the item last tapped in the source dialog: 0 is camera and 1 is gallery, matching
	 * the order of the items array built in onClick.
	 */
	private int photoSource;//对话框中选择的图片来源
	/**
	 * Request codes are compared in doPhoto; only PICK_PHOTO is tested there, and any other code
	 * falls through to the photoUri stored by takePhoto.
	 */
	private static final int TAKE_PHOTO = 0;//拍照 
	private static final int PICK_PHOTO = 1;// 挑选相片 
	/**
	 * Set only after a chosen image loads successfully; while it is empty, saving skips the photo
	 * upload.
	 */
	private String base64String;
	private EditText update_userinfo_user_name_tv;
	private TextView update_userinfo_user_tel_tv;
	/**
	 * For the camera this is the MediaStore row created before launching; for the gallery it is
	 * the Uri returned in the result. doPhoto queries it for the file path.
	 */
	private Uri photoUri;
	private ImageView update_userinfo_user_image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_userinfo);
		initView();
		getUserInfo();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		update_userinfo_user_image=(ImageView) findViewById(R.id.update_userinfo_user_image);
		update_userinfo_user_name_tv=(EditText) findViewById(R.id.update_userinfo_user_name_tv);
		update_userinfo_user_tel_tv=(TextView) findViewById(R.id.update_userinfo_user_tel_tv);
	}
	
	/**
	 * 判断输入是否正确
	 */
	private boolean checkUpdateUserInfo(){
		boolean checkResult=true;
		update_userinfo_user_name_tvString=update_userinfo_user_name_tv.getText().toString().trim();
		update_userinfo_user_tel_tv.getText().toString().trim();
		// Only the name is validated; a value that is empty after trimming, such as "  ", blocks
		// the save with a toast.
		if(TextUtils.isEmpty(update_userinfo_user_name_tvString)){
			MyToast.show("姓名不能为空");
			checkResult=false;
		}
		return checkResult;
	}
	
	/**
	 * Dispatches by view id; the save case runs validation first because updateUserInfo sends the
	 * name that the check stores.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// 头像
		case R.id.update_userinfo_user_image:
			String[] image = { "拍照", "相册" };
			showDialogHeadImage(image);
			break;
		case R.id.update_userinfo_user_save:
			if (checkUpdateUserInfo()) {
				updateUserInfo();
			}
			break;
		case R.id.update_userinfo_user_refuse:
			// Confirming closes the screen and drops unsaved edits; cancel only dismisses the
			// dialog.
			new AlertDialog.Builder(this)
			.setTitle("修改提醒")
			.setMessage("是否取消你所修改的信息？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							destoryCurrentActivity();
							dialog.dismiss();
						}
					})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dialog提示对话框(头像的选择)
	 */
	private void showDialogHeadImage(String[] items) {
		new AlertDialog.Builder(this)
				.setTitle("上传图片")
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoSource = which;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// photoSource keeps its value between dialogs and starts at 0. Confirming without
						// choosing reuses the last choice, or the camera the first time.
						if (photoSource == 0) {
							takePhoto();// 调用相机获取照片
						} else if (photoSource == 1) {
							pickPhoto();// 挑选相片
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * 拍照
	 */
	@SuppressLint("InlinedApi")
	private void takePhoto() {
		// The capture output goes to a new external MediaStore entry, so mounted external storage
		// is required.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定图片路径以及格式
			ContentValues values = new ContentValues();
			// Empty ContentValues create a blank image row. The camera writes into it through
			// EXTRA_OUTPUT, and its data column later yields the file path.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// 拍照得到的图片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PHOTO);
		} else {
			MyToast.show("内存卡不存在，无法拍照");
		}
	}
	
	/**
	 * 从相册挑选相片
	 */
	private void pickPhoto() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers are ignored; only RESULT_OK reaches doPhoto.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}

	}
	
	/**
	 * 获取所选图片的路径并加载
	 */
	private void doPhoto(int requestCode, Intent data) {
		// The gallery returns its Uri in the intent, while the camera path reuses the Uri stored
		// before launch.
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
		// The path stays "" when the query returns no cursor, no such column or no row. The
		// extension check below then rejects it.
		String path = "";// path
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(photoUri, projection, null,
				null, null);
		if (cursor != null) {
			int colunm_index = cursor.getColumnIndex(projection[0]);
			if (colunm_index != -1 && cursor.moveToFirst()) {
				path = cursor.getString(colunm_index);
			}
			cursor.close();
		}
		// Only .png, .PNG, .jpg and .JPG endings pass; for example "a.jpeg" or "a.Jpg" gets the
		// wrong-file toast.
		if (path != null
				&& (path.endsWith(".png") || path.endsWith(".PNG")
						|| path.endsWith(".jpg") || path.endsWith(".JPG"))) {
			upload(path);
		} else {
			MyToast.show("选择图片文件不正确");
		}
	}

	/**
	 * 显示图片并转换为Base64字符串
	 */
	private void upload(final String path) {
		ImageLoader.getInstance().displayImage("file://" + path,
				update_userinfo_user_image, BaseApp.getApp().options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						update_userinfo_user_image.setImageBitmap(ImageUtils
								.getRoundCornerBitmap(loadedImage));
						// The rounded-corner bitmap is encoded rather than the original, so the
						// uploaded image matches the preview.
						base64String=Bitmap2StrByBase64(ImageUtils
								.getRoundCornerBitmap(loadedImage));
						File file = new File(path);
						if (file.exists()
								&& file.length() > 0) {
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// Closes any progress dialog that may be showing and reports the failure;
						// base64String keeps its previous value.
						CustomProgressDialog.closeProgressDialog();
						MyToast.show("图片加载失败");
					}
				});
	}
	
	/**
	 * Bitmap转换为Base64字符串
	 */
	@SuppressLint("NewApi")
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// 将Bitmap压缩成JPEG编码，质量为40
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		// The dialog is closed again in onSuccess, onRetry and onFailure, whichever runs.
		CustomProgressDialog.showProgressDialog(UpdateUserInfoActivity.this, "加载中");
		GetCustomerByIdModel getCustomerByIdModel=new GetCustomerByIdModel();
		getCustomerByIdModel.setCustomerId(SharedPreferencesUtils.getString(UpdateUserInfoActivity.this, "user_customer_id"));
		StringEntity stringEntity = null;
		try {
			// Gson serializes the model holding the stored customer id into a UTF-8 JSON body.
			stringEntity=new StringEntity(new Gson().toJson(getCustomerByIdModel), "utf-8");
		} catch (Exception e) {
		}
		asyncHttpClient.post(UpdateUserInfoActivity.this, Host.GetCustomerById, stringEntity, "", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				CustomProgressDialog.closeProgressDialog();
				LogCat.e("客户信息:"+responseString);
				String name="";
				String rst="";
				String portrait="";
				String Telephone="";
				String Data="";
				CustomProgressDialog.closeProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					rst=jsonObject.optString("rst");
					Data=jsonObject.optString("Data");
					// The reply is expected as {"rst": ..., "Data": ...}, where Data is itself a
					// JSON string parsed a second time; fields are filled only when rst equals
					// "OK".
					if(TextUtils.equals(rst, "OK")){
						JSONObject customer=new JSONObject(Data);
						// optString returns the text "null" for a JSON null, so that case shows an
						// empty name instead.
						if(TextUtils.equals(customer.optString("Name"), "null")){
							name="";
						}else{
							name=customer.optString("Name");
						}
						
						portrait=customer.optString("PortraitUrl");
						// The portrait is loaded only when a URL is given; otherwise the view
						// keeps its current image.
						if(!TextUtils.isEmpty(portrait)){
							ImageLoader.getInstance().displayImage(portrait, update_userinfo_user_image, BaseApp.getApp().options);
						}
						Telephone=customer.optString("Telephone");
						update_userinfo_user_tel_tv.setText(Telephone);
						update_userinfo_user_name_tv.setText(name);
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onRetry(int retryNo) {
				// Dismisses the dialog as soon as the client starts a retry.
				CustomProgressDialog.closeProgressDialog();
				super.onRetry(retryNo);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
				CustomProgressDialog.closeProgressDialog();
			}
		});
	}
	
	/**
	 * 修改用户信息
	 */
	private void updateUserInfo(){
		CustomProgressDialog.showProgressDialog(UpdateUserInfoActivity.this, "提交中...");
		UpdateUserInfoModel updateUserInfoModel=new UpdateUserInfoModel();
		// The same stored customer id identifies the user for both the name update and the photo
		// upload.
		updateUserInfoModel.setCustomerIdOrDriverId(SharedPreferencesUtils.getString(UpdateUserInfoActivity.this, "user_customer_id"));
		updateUserInfoModel.setUserName(update_userinfo_user_name_tvString);
		StringEntity stringEntity=null;
		try {
			stringEntity=new StringEntity(new Gson().toJson(updateUserInfoModel), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(UpdateUserInfoActivity.this, Host.UpdateUserInfo, stringEntity, "", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogCat.e("修改用户信息:"+responseString);
				String rst="";
				CustomProgressDialog.closeProgressDialog();
				// The new name is saved locally on any success callback, before rst is checked.
				SharedPreferencesUtils.putString(UpdateUserInfoActivity.this, "user_name", update_userinfo_user_name_tvString);
				if(!TextUtils.isEmpty(responseString)){
					try {
						JSONObject jsonObject=new JSONObject(responseString);
						rst=jsonObject.optString("rst");
						if(TextUtils.equals(rst, "OK")){
							// The photo upload is chained inside the name-update success, so it
							// runs only after the server accepts the name and only when an image
							// was loaded.
							if(!TextUtils.isEmpty(base64String)){
								UploadPhotoModel  uploadPhotoModel=new UploadPhotoModel();
								uploadPhotoModel.setObjectId(SharedPreferencesUtils.getString(UpdateUserInfoActivity.this, "user_customer_id"));
								uploadPhotoModel.setPhotoStr(base64String);
								StringEntity photoEntity=new StringEntity(new Gson().toJson(uploadPhotoModel), "utf-8");
								asyncHttpClient.post(UpdateUserInfoActivity.this, Host.UploadPhoto, photoEntity, null, new TextHttpResponseHandler("utf-8") {
									
									@Override
									public void onSuccess(int photoStatusCode, Header[] photoHeaders, String photoResponse) {
										if(!TextUtils.isEmpty(photoResponse)){
											try {
												JSONObject photoJson=new JSONObject(photoResponse);
												String data=photoJson.optString("Data");
												// The photo reply's Data is another JSON string; its
												// PhotoPath is stored as user_photo and returned to
												// the caller.
												JSONObject dataJson=new JSONObject(data);
												String photoUrl=dataJson.optString("PhotoPath");
												SharedPreferencesUtils.putString(UpdateUserInfoActivity.this, "user_photo", photoUrl);
												Intent intent=new Intent();
												intent.setClass(UpdateUserInfoActivity.this, UserInfoActivity.class);
												intent.putExtra("PhotoUrl", photoUrl);
												intent.putExtra("Name", update_userinfo_user_name_tvString);
												// Result code 1 carries PhotoUrl and Name extras to
												// the calling screen; the no-photo branch below
												// sends an empty PhotoUrl.
												UpdateUserInfoActivity.this.setResult(1, intent);
												UpdateUserInfoActivity.this.finish();
												destoryCurrentActivity();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
									
									@Override
									public void onFailure(int photoStatusCode, Header[] photoHeaders, String photoResponse, Throwable throwable) {
										// The progress dialog was already closed in the outer
										// onSuccess, so a failed upload only shows the
										// network-error toast.
										throwable.printStackTrace();
										MyToast.show(R.string.net_error);
									}
								});
							}else{
								Intent intent=new Intent();
								intent.setClass(UpdateUserInfoActivity.this, UserInfoActivity.class);
								intent.putExtra("PhotoUrl", "");
								intent.putExtra("Name", update_userinfo_user_name_tvString);
								UpdateUserInfoActivity.this.setResult(1, intent);
								UpdateUserInfoActivity.this.finish();
								destoryCurrentActivity();
							}
						}else{
							MyToast.show("修改失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
				CustomProgressDialog.closeProgressDialog();
			}
		});
	}
	
	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {
		// Sets the header title and makes the back button close the screen without the discard
		// prompt.
		top_text.setText("个人信息修改");
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
	}
	
	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
