/*
 * Lets a user write a short text message tied to a chosen place, optionally with a photo, post it
 * to the server as JSON, and view the most recent message. initView reads lat and lon from the
 * launching intent, restores the two switches from shared preferences and fetches the latest
 * message; initBroadCast then wires the suggestion field, the place picker and the send button. A
 * photo flows from the camera or gallery through onActivityResult, doPhoto and upload, which
 * records it in filePhoto only after its preview loads. sendBroadcast posts the message and, if
 * filePhoto is set, uploads the photo in a second request keyed by the Id the server returns.
 * onStop posts the switch states, which are stored locally only when the server answers OK.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.AutomaticPrompt;
import com.dortavel.bean.BroadcastModel;
import com.dortavel.bean.GetLastestBroadcastModel;
import com.dortavel.bean.SearchAddress;
import com.dortavel.bean.UpdateBroadcastModel;
import com.dortavel.common.CustomDropDownAdapter;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.TimeUtils;
import com.dortavel.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so picks from the suggestion drop-down of
 * exittext_broadcast_content arrive in onItemClick.
 */
public class BroadcastActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView broadcast_content, broadcast_address,txt_content;
	private Button broadcast_send;
	private Spinner broadcast_spinner;
	private ArrayAdapter adapter;
	private String spinner_select = "停车贴条";
	private AutoCompleteTextView exittext_broadcast_content;
	private RelativeLayout broadcast_content_rl, broadcast_address_rl;
	private ImageView img_broadcast_image;
	/**
	 * Request codes for the two photo sources; both differ from 4, the code used for the place
	 * picker, so onActivityResult can tell the three results apart.
	 */
	private static final int TAKE_PHOTO = 0;				// 拍照
	private static final int PICK_PHOTO = 1;				// 从相册中选择
	/**
	 * Set only once a chosen image has loaded into the preview. While it is non-null, a successful
	 * send also uploads this file, and it is cleared after that upload succeeds.
	 */
	private File filePhoto;
	/**
	 * Either the media-store row created for a camera capture or the content Uri returned by the
	 * gallery.
	 */
	private Uri photoUri;
	/**
	 * Place returned by the picker; null means no place is chosen, and sendBroadcast refuses to
	 * send until one is.
	 */
	private SearchAddress searchAddress;
	/**
	 * Raw JSON of the latest message's Data field, kept so a tap on txt_content can pass it on;
	 * stays null until a fetch succeeds.
	 */
	private String broadcastString;
	/**
	 * Coordinates from the launching intent, forwarded unchanged to the place picker.
	 */
	private String lat,lon;
	private ArrayList<AutomaticPrompt> automaticPromptArrayList;
	private Switch switch_receive_broadcast, switch_play_broadcast;
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_broadcast);
		// Restores the capture target before any view is bound, so a camera result delivered to a
		// recreated instance still finds it.
		if (savedInstanceBundle != null) {
			photoUri = savedInstanceBundle.getParcelable("photoUri");
		}
		// initView binds img_broadcast_image and starts the latest-message request; initBroadCast
		// binds the views that onActivityResult and sendBroadcast write to.
		initView();
		initBroadCast();
	}

	private void initBroadCast() {

		broadcast_content_rl = (RelativeLayout) findViewById(R.id.broadcast_content_rl);
		broadcast_content_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		broadcast_address_rl = (RelativeLayout) findViewById(R.id.broadcast_address_rl);
		// Opens the place picker with request code 4; its result is read in onActivityResult under
		// the "address" key.
		broadcast_address_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toIntent = new Intent();
				toIntent.putExtra("lat",lat);
				toIntent.putExtra("lon",lon);
				toIntent.setClass(BroadcastActivity.this,BroadcastAddressActivity.class);
				startActivityForResult(toIntent,4);
			}
		});

		broadcast_content = (TextView) findViewById(R.id.broadcast_content);
		broadcast_address = (TextView) findViewById(R.id.broadcast_address);

		exittext_broadcast_content = (AutoCompleteTextView)findViewById(R.id.exittext_broadcast_content);
		String[] promptContents = {"停车贴条","车辆查扣"};
		automaticPromptArrayList = new ArrayList<>();
		// Builds one AutomaticPrompt per fixed string, indexed by position; only index 0 gets a
		// true tag, index 1 gets false.
		for (int i = 0; i < promptContents.length; i++) {
			AutomaticPrompt automaticPrompt = new AutomaticPrompt();
			automaticPrompt.setPromptContent(promptContents[i]);
			automaticPrompt.setPromptIndex(i);
			if(i==0){
				automaticPrompt.setPromptTag(true);
			}else {
				automaticPrompt.setPromptTag(false);
			}
			automaticPromptArrayList.add(automaticPrompt);
		}
		CustomDropDownAdapter promptAdapter = new CustomDropDownAdapter(automaticPromptArrayList,getApplicationContext());

		exittext_broadcast_content.setAdapter(promptAdapter);
		// A threshold of 1 starts filtering after one typed character.
		exittext_broadcast_content.setThreshold(1);
		exittext_broadcast_content.setDropDownHeight(240);

		// Showing the list on focus lets the user see both suggestions before typing anything.
		exittext_broadcast_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					AutoCompleteTextView v = (AutoCompleteTextView) view;
					v.showDropDown();
				}
			}
		});

		exittext_broadcast_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sizes the drop-down from the currently filtered count: 1 entry gives 140, 2 give
				// 240, and any other count, including 0, keeps the previous height.
				int count = exittext_broadcast_content.getAdapter().getCount();

				if(count==1){
					exittext_broadcast_content.setDropDownHeight(140);
				}else if(count==2){
					exittext_broadcast_content.setDropDownHeight(240);
				}

				// The list is forced open only while the field is blank; with text present the
				// adapter's filtering decides what shows.
				if (TextUtils.equals("", exittext_broadcast_content.getText().toString().trim())) {
					AutoCompleteTextView v = (AutoCompleteTextView) view;
					v.showDropDown();
				}
			}
		});

		exittext_broadcast_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
					// Same sizing after every edit, except that a single entry gets 130 here
					// rather than the 140 used on click.
					int count = exittext_broadcast_content.getAdapter().getCount();

					if(count==1){
						exittext_broadcast_content.setDropDownHeight(130);
					}else if(count==2){
						exittext_broadcast_content.setDropDownHeight(240);
					}
			}
		});
		exittext_broadcast_content.setOnItemClickListener(this);

		broadcast_send = (Button) findViewById(R.id.broadcast_send);
		// Both this button and the head save view (see OnClick) lead to the same sendBroadcast.
		broadcast_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter's current filtered list, so position refers to what is
		// shown, not to promptContents.
		AutomaticPrompt prompt = (AutomaticPrompt)exittext_broadcast_content.getAdapter().getItem(position);	// 从自动填充的数据来源中取出相应的数据
		exittext_broadcast_content.setText(prompt.getPromptContent());											// 设置选中TextView文本
		// Places the cursor after the inserted text; for a 4-character suggestion the selection
		// becomes index 4.
		Selection.setSelection(exittext_broadcast_content.getText(),prompt.getPromptContent().length());		// 设置游标位置
	}

	/**
	 * Dispatches clicks by view id: back closes the screen, save sends, and the image view opens
	 * the photo-source dialog.
	 */
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.bt_top_head:
				destoryCurrentActivity();
				break;
			case R.id.order_head_save:
				sendBroadcast();
				break;
			case R.id.img_broadcast_image:
				showDialogHeadImage(new String[]{"拍照","相册"});
				break;
			default:
				break;
		}
	}

	/**
	 * Last choice in the photo-source dialog; 0 is the camera and 1 the gallery. It keeps its
	 * value between dialogs.
	 */
	private int photoSource;

	/**
	 * The list starts with nothing checked (-1), so confirming without a choice uses photoSource
	 * as it stands: 0 on first use, which takes a photo, or the previous choice afterwards.
	 */
	private void showDialogHeadImage(String[] items) {
		new AlertDialog.Builder(BroadcastActivity.this).setTitle("上传图片")
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						photoSource = which;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (photoSource == 0) {
							takePhoto();
						} else if (photoSource == 1) {
							pickPhoto();
						}
						dialogInterface.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 	拍照
	 */
	@SuppressLint("InlinedApi")
	private void takePhoto() {
		// The camera is started only while external storage is mounted; otherwise a toast is shown
		// and nothing else happens.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// The capture target is added to the media store before the camera starts. photoUri
			// must keep this value until the result arrives, also in a recreated instance, because
			// doPhoto reads it for TAKE_PHOTO without using the result intent.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// With EXTRA_OUTPUT set, the camera writes the image to photoUri, which is why doPhoto
			// does not look at the returned intent for captures.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PHOTO);
		} else {
			MyToast.show("内存卡不存在，无法拍照");
		}
	}

	/**
	 * 	从相册中选择
	 */
	private void pickPhoto() {
		// The gallery hands the chosen item back as the result intent's data Uri, which doPhoto
		// reads for PICK_PHOTO.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker or camera, are ignored.
		if (resultCode == RESULT_OK) {
			// The place picker's result must carry a SearchAddress under "address"; its name is
			// shown next to the place label.
			if (requestCode == 4) {
				// 地点选择返回
				searchAddress = (SearchAddress) data.getSerializableExtra("address");
				broadcast_address.setText("地点:     " + searchAddress.getName());
			}
			if (requestCode == PICK_PHOTO || requestCode == TAKE_PHOTO) {
				doPhoto(requestCode, data);
			}
		}
	}

	/**
	 * 	处理照片
	 */
	private void doPhoto(int requestCode, Intent data) {
		// Only gallery results replace photoUri; a camera result keeps the Uri set in takePhoto or
		// restored from the saved state.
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
		String[] projection = {MediaStore.Images.Media.DATA};

		// The file path comes from the DATA column of the chosen or captured row. If there is no
		// cursor, no such column or no row, picPath stays "" and fails the extension check below.
		Cursor cursor = getContentResolver().query(photoUri, projection,null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (columnIndex != -1 && cursor.moveToFirst()) {
				picPath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		// Accepts only paths ending in .png, .PNG, .jpg or .JPG; for example "a.jpeg" or "a.Jpg"
		// is rejected with a toast, as is a null path.
		if (picPath == null || (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
				&& !picPath.endsWith(".jpg") && !picPath.endsWith(".JPG"))) {
			MyToast.show("选择图片文件不正确");
		} else {
			upload(picPath);
		}

	}

	/**
	 * 	加载所选图片并记下待上传的文件
	 */
	private void upload(String path) {
		// 加载本地图片
		ImageLoader.getInstance().displayImage("file://" + path,
				img_broadcast_image, BaseApp.getApp().options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						img_broadcast_image.setImageBitmap(loadedImage);
						// Recording the file only on successful load means a failed load leaves
						// filePhoto at whatever it held before.
						filePhoto = new File(path);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						CustomProgressDialog.closeProgressDialog();
						MyToast.show("图片加载失败");
					}
				});
	}

	/**
	 * Binds the header area of the screen, restores both switches from preferences and starts the
	 * first latest-message fetch.
	 */
	private void initView() {
		lat = getIntent().getStringExtra("lat");
		lon = getIntent().getStringExtra("lon");
		switch_receive_broadcast = (Switch)findViewById(R.id.switch_receive_broadcast);
		switch_play_broadcast = (Switch)findViewById(R.id.switch_play_broadcast);
		txt_content = (TextView)findViewById(R.id.txt_content);
		switch_receive_broadcast.setChecked(SharedPreferencesUtils.getBoolean
				(BroadcastActivity.this,"is_receive_broadcast"));
		switch_play_broadcast.setChecked(SharedPreferencesUtils.getBoolean
				(BroadcastActivity.this,"is_play_broadcast"));
		// Turning receiving off also turns playing off; turning receiving on leaves the play
		// switch as it is.
		switch_receive_broadcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(!isChecked){
					switch_play_broadcast.setChecked(false);
				}
			}
		});
		img_broadcast_image = (ImageView)findViewById(R.id.img_broadcast_image);
		getLastestBroadCast();
		txt_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The detail screen opens only after a fetch has stored broadcastString; before
				// that, taps do nothing.
				if(!TextUtils.isEmpty(broadcastString)){
					Intent intent = new Intent();
					intent.setClass(BroadcastActivity.this,EmptyActivity.class);
					intent.putExtra("broadcast",broadcastString);
					intent.putExtra("isReceived", true);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 	发送广播
	 */
	private void sendBroadcast() {
		// Checks run in order: blank text first, then a missing place, each stopping with its own
		// toast.
		if(TextUtils.equals("",exittext_broadcast_content.getText().toString().trim())){
			MyToast.show("请输入内容");
			return;
		}
		if(searchAddress==null){
			MyToast.show("请选择地点");
			return;
		}
		BroadcastModel model = new BroadcastModel();
		model.setLocationName(searchAddress.getName());
		// The place's coordinates arrive as strings and are parsed here; Double.parseDouble throws
		// on a null or non-numeric value.
		model.setLocationLat(Double.parseDouble(searchAddress.getLoc().getLat()));
		model.setLocationLon(Double.parseDouble(searchAddress.getLoc().getLon()));
		// Sender id and phone come from shared preferences, written elsewhere under these keys.
		model.setBroadcastCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		model.setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
		model.setMessageContent(exittext_broadcast_content.getText().toString().trim());

		Gson gson = new Gson();

		StringEntity stringEntity = null;
		try {
			// The JSON body is encoded as UTF-8 so non-ASCII message text reaches the server
			// intact.
			stringEntity = new StringEntity(gson.toJson(model), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Step one of sending: the text message. Any reply body whose rst is not "OK", or an empty
		// body, ends the flow with no message to the user.
		asyncHttpClient.post(this, Host.SendBroadcast, stringEntity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(!TextUtils.isEmpty(responseString)){
					try{
						JSONObject object = new JSONObject(responseString);
						String rst = object.optString("rst");
						if(TextUtils.equals(rst,"OK")) {
							// 发送成功
							if (filePhoto != null) {
								// 上传图片到服务器
								JSONObject data = object.optJSONObject("Data");

								// Step two, only when a photo is pending: a multipart request on a
								// separate client carries the file under "broadcast" and the new
								// message's Data.Id under "broadcastId".
								AsyncHttpClient client = new AsyncHttpClient();
								RequestParams params = new RequestParams();
								try {
									params.put("broadcast", filePhoto);
									params.put("broadcastId", data.optString("Id"));
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								client.post(Host.UploadBroadCastPhoto, params, new TextHttpResponseHandler() {
									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
										throwable.printStackTrace();
										CustomProgressDialog.closeProgressDialog();
									}

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										Log.e("a",responseString);
										CustomProgressDialog.closeProgressDialog();
										MyToast.show("上传成功，请耐心等待审批。");
										MyToast.show("发送成功");
										// After the photo upload succeeds, the form, place,
										// pending file and preview are all reset, then the latest
										// message is fetched again.
										broadcast_address.setText("地点:");
										searchAddress = null;
										exittext_broadcast_content.setText("");
										filePhoto = null;
										img_broadcast_image.setImageResource(R.mipmap.add2);
										getLastestBroadCast();
									}
								});
							} else {
								// Text-only path: resets text and place and refreshes the latest
								// message; filePhoto is already null here.
								MyToast.show("发送成功");
								broadcast_address.setText("地点:");
								searchAddress = null;
								exittext_broadcast_content.setText("");
								getLastestBroadCast();
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 	获取最新广播
	 */
	private void getLastestBroadCast() {
		// Asks for the newest message visible to the current customer id.
		GetLastestBroadcastModel getLastestBroadcastModel = new GetLastestBroadcastModel();
		getLastestBroadcastModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));

		Gson gson = new Gson();
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(gson.toJson(getLastestBroadcastModel), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		asyncHttpClient.post(this, Host.GetLastestBroadcast, stringEntity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					try {
						JSONObject object = new JSONObject(responseString);
						String rst = object.optString("rst");
						if (TextUtils.equals(rst, "OK")) {
							// Data is kept as a raw string for the detail screen and parsed again
							// here to build the display text.
							broadcastString = object.optString("Data");
							JSONObject broadcast = new JSONObject(broadcastString);
							// Display text is "LocationName MessageContent \nCreatedDate", with
							// the date converted from UTC to local time.
							String broadcastText = broadcast.optString("LocationName") + " "
									+ broadcast.optString("MessageContent")
									+ " \n" + TimeUtils.ConvertFromUTCToLocalTime(broadcast.optString("CreatedDate"));
							Spannable styledText = new SpannableString(broadcastText);
							int start = broadcast.optString("LocationName").length();
							// The span covers the space before the message, the message and the
							// space after it. With LocationName "ab" and MessageContent "xyz" the
							// text begins "ab xyz \n", start is 2 and end is 7, covering " xyz ".
							int end = broadcast.optString("LocationName").length()+broadcast.optString("MessageContent").length()+2;
							// The size value is in pixels, since AbsoluteSizeSpan is built without
							// the dip flag.
							styledText.setSpan(new AbsoluteSizeSpan(58), start,end,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							//加粗斜体
							styledText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start,end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							txt_content.setText(styledText);
						}else{
							// Any reply whose rst is not "OK" is treated as having no latest
							// message.
							MyToast.show("暂时没有最新广播！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts both switch values for the current customer id. Preferences are updated only on an OK
	 * reply, so after a failure the next visit restores the earlier states.
	 */
	private void saveBroadcastState(){
		final UpdateBroadcastModel updateBroadcastModel = new UpdateBroadcastModel();
		updateBroadcastModel.setCustomerId(SharedPreferencesUtils.getString
				(BroadcastActivity.this,"user_customer_id"));
		updateBroadcastModel.setIsReceiveBroadcast(switch_receive_broadcast.isChecked());
		updateBroadcastModel.setIsPlayBroadcast(switch_play_broadcast.isChecked());

		Gson gson = new Gson();
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(gson.toJson(updateBroadcastModel),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		asyncHttpClient.post(BroadcastActivity.this,
				Host.UpdateBroadcast, stringEntity, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if(!TextUtils.isEmpty(responseString)){
							try {
								JSONObject object = new JSONObject(responseString);
								String rst = object.optString("rst");
								if(TextUtils.equals("OK",rst)){
									SharedPreferencesUtils.putBoolean
											(BroadcastActivity.this,"is_receive_broadcast",switch_receive_broadcast.isChecked());
									SharedPreferencesUtils.putBoolean
											(BroadcastActivity.this,"is_play_broadcast",switch_play_broadcast.isChecked());
									LogCat.e("更新广播状态成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; the new one reads its capture target from here.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so the switch states are posted whenever the user leaves the screen,
		// changed or not.
		saveBroadcastState();
	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception{
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
		top_text.setText("广播");
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}


}
