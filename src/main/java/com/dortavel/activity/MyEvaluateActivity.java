/*
 * Shows the fare and driver for a finished ride and lets the customer rate that driver from zero
 * to five stars, then posts the rating. onCreate reads the MyRoute passed in the intent, shows its
 * total price, and starts two JSON POST requests keyed by the route's driver id. One request fills
 * in the driver's phone number and portrait, and the other sets the driver's current rating icons.
 * The five star buttons keep the chosen count in the rating field, and evaluateCustomer sends it
 * with the customer, driver and order ids. The SMS and call dialogs use the Telephone field that
 * the driver-info reply fills in, and a successful submit marks the route evaluated and hands it
 * back as the activity result.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.Evaluation;
import com.dortavel.bean.GetDriverByIdModel;
import com.dortavel.bean.MyRoute;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.ImageUtils;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顾客评价界面
 */
public class MyEvaluateActivity extends BaseActivity {
    //评价图片
    private ImageButton evaluate_evaluate_tv_1,
            evaluate_evaluate_tv_2,
            evaluate_evaluate_tv_3,
            evaluate_evaluate_tv_4,
            evaluate_evaluate_tv_5;
    //评价个数
    private int rating = 0;
    //司机头像
    private ImageView evaluate_user_image;
    //评价完成后的费用
    private TextView evaluate_success_pay_money;
    //司机评价图标
    private ImageView evaluate_result_1,
            evaluate_result_2,
            evaluate_result_3,
            evaluate_result_4,
            evaluate_result_5;
    //电话号码
    private TextView evaluate_user_name_tv;
    //当前订单
    private MyRoute myRoute;
    //司机ID
    private String DriverId;
    //根据司机ID获取司机信息,拿到注册的登录手机号
    private String Telephone;
    //拿到司机头像链接
    private String PortraitUrl;
    //这次服务的费用
    private String TotalPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before initView, because every findViewById there searches
        // this layout. The views must also be found before the two requests below start, since
        // their callbacks write into them.
        setContentView(R.layout.activity_myevaluate);
        //初始化界面
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            // The route is kept in a field because evaluateCustomer later reads its id and flags
            // it as evaluated before returning it.
            myRoute = (MyRoute) intent.getSerializableExtra("myRoute");
            //服务费用总结
            TotalPrice = myRoute.getTotalPrice();
            // The price string is shown unchanged with the yuan sign after it, so a total of "35"
            // displays as "35元".
            evaluate_success_pay_money.setText(TotalPrice + "元");
            //司机ID
            DriverId = myRoute.getDriverId();
            // Both lookups use the same driver id and run asynchronously side by side without
            // waiting for each other. Only getDriverInfo opens the loading dialog.
            getDriverInfo(DriverId);
            //获取司机的评价
            getDriverRating(DriverId);
        }
    }


    private void initView() {
        evaluate_user_image = (ImageView) findViewById(R.id.evaluate_user_image);
        evaluate_result_1 = (ImageView) findViewById(R.id.evaluate_result_1);
        evaluate_result_2 = (ImageView) findViewById(R.id.evaluate_result_2);
        evaluate_result_3 = (ImageView) findViewById(R.id.evaluate_result_3);
        evaluate_result_4 = (ImageView) findViewById(R.id.evaluate_result_4);
        evaluate_result_5 = (ImageView) findViewById(R.id.evaluate_result_5);
        // Every star listener repaints all five buttons, so all five fields must be assigned
        // before any star can be tapped.
        evaluate_evaluate_tv_1 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_1);
        evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
        evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
        evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);
        evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);
        evaluate_evaluate_tv_1 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_1);
        /**
         * 第一颗星的点击事件
         */
        evaluate_evaluate_tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping star N lights stars 1 to N, dims the rest and stores N; star 3 gives
                // rating 3. Tapping the star that is the current rating dims it and the stars above
                // it and stores N-1, so the rating runs from 0 to 5 and always matches the lit stars.
                if (rating != 1) {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 1;
                } else {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    // This is the only branch that brings the rating back to 0, and it leaves all
                    // five buttons on the hx image.
                    rating = 0;
                }
            }
        });
        evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
        //第二颗星
        evaluate_evaluate_tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From rating 2, a second tap on star 2 switches only star 2 back to hx and stores
                // 1. From any other rating, stars 1 and 2 get cx and stars 3 to 5 get hx.
                if (rating != 2) {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 2;
                } else {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 1;
                }
            }
        });
        evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
        //第三颗星
        evaluate_evaluate_tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From rating 5, for example, tapping star 3 sets stars 4 and 5 back to hx and
                // stores 3, whatever was lit before.
                if (rating != 3) {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 3;
                } else {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 2;
                }
            }
        });
        evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);
        //第四颗星
        evaluate_evaluate_tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At rating 4, a second tap on star 4 drops the rating to 3 by switching only star
                // 4 to hx. Stars 1 to 3 keep cx.
                if (rating != 4) {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 4;
                } else {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 3;
                }
            }
        });
        evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);
        //第五颗星
        evaluate_evaluate_tv_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At rating 5, a second tap gives 4, not 0. Stepping down one at a time by
                // re-tapping the top star is the only way back to 0 besides star 1.
                if (rating != 5) {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.cx);
                    rating = 5;
                } else {
                    evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
                    evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
                    rating = 4;
                }
            }
        });
        //评价成功金额
        evaluate_success_pay_money = (TextView) findViewById(R.id.evaluate_success_pay_money);
        //司机电话
        evaluate_user_name_tv = (TextView) findViewById(R.id.evaluate_user_name_tv);

    }

    //给控件注册点击事件的
    public void onClick(View view) {
        // Dispatches taps by view id for the SMS icon, the phone icon and the submit area. Any
        // other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.evaluate_user_sms_image:

                // Confirming opens a messaging app addressed to the driver through an smsto: URI.
                // The text is only sent if the user sends it from that app.
                new AlertDialog.Builder(MyEvaluateActivity.this).setTitle("短信联系")
                        .setMessage("是否要发送短信?")
                                //设置对话框的按钮[确定取消!!!]
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Telephone holds the number from the latest successful
                                // driver-info reply and stays null until one arrives, so this
                                // number depends on getDriverInfo having succeeded first.
                                Uri smsUri = Uri.parse("smsto:" + Telephone);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.evaluate_user_tel_image:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MyEvaluateActivity.this).setTitle("电话联系")
                        .setMessage("是否要拨打电话?")
                                //设置对话框的按钮[确定取消!!!]
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer. Android allows that only when the app holds the
                                // CALL_PHONE permission.
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + Telephone));
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.evaluate_ll_sumbit:
                // The current rating is submitted as it stands, which is 0 if no star was chosen
                // or all were tapped off.
                evaluateCustomer();
                break;
        }
    }

    //客户对司机进行评价
    private void evaluateCustomer() {
        // The dialog opened here is closed in both response callbacks, so the request cannot leave
        // it showing.
        CustomProgressDialog.showProgressDialog(this, "提交中……");
        Evaluation evaluation = new Evaluation();
        // The customer id comes from the value stored under "user_customer_id" in shared
        // preferences. The driver and order ids come from the route received in onCreate.
        evaluation.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        evaluation.setDriverId(DriverId);
        evaluation.setOrderId(myRoute.getId());
        // This sends the 0 to 5 value kept by the star listeners.
        evaluation.setRating(rating);
        LogCat.e("评价星数:" + rating);
        StringEntity stringEntity = null;
        try {
            // If the charset is rejected, the exception is only printed and stringEntity stays
            // null.
            stringEntity = new StringEntity(new Gson().toJson(evaluation), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts the evaluation JSON to Host.AddEvaluation and decodes the reply text as UTF-8.
        asyncHttpClient.post(this, Host.AddEvaluation, stringEntity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgressDialog.closeProgressDialog();
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The dialog is closed before any parsing, so an empty or malformed reply still
                // clears it. An empty reply does nothing else, and a parse error is only printed.
                CustomProgressDialog.closeProgressDialog();
                LogCat.e("完成评价:" + response);
                try {
                    // 创建一个JSON解析器
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String rst = jsonObject.optString("rst");
                        // Only an rst equal to "OK" counts as success. Any other value, including
                        // the empty string optString gives for a missing key, keeps the screen
                        // open so the user can submit again.
                        if (TextUtils.equals(rst, "OK")) {
                            MyToast.show("完成评价");
                            // The flagged route goes back under the same "myRoute" key it arrived
                            // with, so the caller can read the updated object. setResult has to
                            // run before the activity closes for the caller to receive it.
                            myRoute.setHasEvaluated(true);
                            Intent intent = new Intent(MyEvaluateActivity.this, MainActivity.class);
                            intent.putExtra("myRoute", myRoute);
                            setResult(RESULT_OK, intent);
                            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                            destoryCurrentActivity();
                        } else {
                            MyToast.show("未完成评价");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one driver by id to fill in the phone number and portrait. It opens a progress
     * dialog that both callbacks close.
     */
    private void getDriverInfo(final String Id) {
        CustomProgressDialog.showProgressDialog(this, "加载中……");
        GetDriverByIdModel getDriverByIdModel = new GetDriverByIdModel();
        getDriverByIdModel.setDriverId(Id);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(new Gson().toJson(getDriverByIdModel), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.GetDriverById, stringEntity, "", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
                CustomProgressDialog.closeProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                CustomProgressDialog.closeProgressDialog();
                // Any exception while handling the reply is caught and nothing else happens, so
                // the phone text and portrait keep whatever the layout gave them.
                try {
                    // 创建一个JSON解析器
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String rst = jsonObject.optString("rst");
                        // Data is read as a string and parsed again. This works whether the server
                        // sends Data as a nested object or as a string holding JSON, because
                        // optString returns a nested object's JSON text.
                        String Data = jsonObject.optString("Data");
                        if (TextUtils.equals(rst, "OK")) {
                            JSONObject data_cabinfo = new JSONObject(Data);
                            // The number is stored in the field as well as shown, because the SMS
                            // and call dialogs read it later.
                            Telephone = data_cabinfo.optString("Telephone");
                            evaluate_user_name_tv.setText(Telephone);
                            //司机头像URL
                            PortraitUrl = data_cabinfo.optString("PortraitUrl");
                            //显示司机头像
                            ImageLoader.getInstance().displayImage(PortraitUrl, evaluate_user_image, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    MyToast.show("图片加载失败");
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    evaluate_user_image.setImageBitmap(ImageUtils.getRoundCornerBitmap(loadedImage));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 获取司机的评价,按星数点亮评价图标
     */
    private void getDriverRating(final String Id) {
        // Builds the same driver-id body as getDriverInfo but posts it to Host.GetDriverRating,
        // with a null content type and no progress dialog.
        GetDriverByIdModel getDriverByIdModel = new GetDriverByIdModel();
        getDriverByIdModel.setDriverId(Id);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(new Gson().toJson(getDriverByIdModel), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.GetDriverRating, stringEntity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request is only printed, so the rating icons keep their layout images.
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String rst = jsonObject.optString("rst");
                        if (TextUtils.equals(rst, "OK")) {
                            JSONObject data = new JSONObject(jsonObject.optString("Data"));
                            // This local rating shadows the field, so the driver's stored rating
                            // never changes the customer's star selection. Rating is read as a
                            // string and parsed, so 4 and "4" both work, while a value such as
                            // "4.5" throws NumberFormatException and leaves every icon unchanged.
                            int rating = Integer.parseInt(data.optString("Rating"));
                            // Each icon is found by building its id name, so a rating of 3 sets
                            // evaluate_result_1 to evaluate_result_3 to the cx image and leaves 4
                            // and 5 as they were. A rating of 0 changes nothing, and the loop only
                            // sets icons, never clears them.
                            for (int j = 0; j < rating; j++) {
                                String name ="evaluate_result_"+(j+1);
                                int resId = getResources().getIdentifier(name, "id",
                                        getApplicationContext().getPackageName());
                                ImageView imageView=(ImageView)findViewById(resId);
                                imageView.setImageResource(R.mipmap.cx);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * 设置头部部局
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        // Fills the shared header with this screen's title and turns its button into a back
        // button. That button closes the screen without calling setResult, unlike the successful
        // submit.
        top_text.setText("我的评价");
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
        // The hardware back key closes the screen the same way. Neither of these close paths hands
        // the route back, so only evaluateCustomer's success branch calls setResult with the
        // updated route.
        destoryCurrentActivity();
    }
}
