/*
 * Shows the drivers offered for one pending order and lets the rider pick one, cancel, or wait for
 * an automatic pick. The driver list arrives as JSON in the launching intent, and the activity and
 * its adapter share one list object. A MyThread runnable on the main-thread handler ticks once per
 * second. When it runs out, it assigns whichever driver is first in the list. Every path that
 * leaves the screen starts MainActivity with a new-task flag: choice, automatic pick, cancel, an
 * incoming accept message, or closeActivity.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.CancelOrderModel;
import com.dortavel.bean.ChoDriverInfo;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.bean.Loc;
import com.dortavel.bean.ReceiverOrder;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarActivity extends BaseActivity {
    /**
     * Built over the same list object as lstDriverInfo, so adding to or removing from that list
     * shows up after notifyDataSetChanged.
     */
    protected DriverInfoAdapter driverInfoAdapter;
    protected PullToRefreshListView listview_order;
    /**
     * Drivers in arrival order; index 0 is both the source of orderId and the driver picked when
     * the countdown ends.
     */
    protected List<ChoDriverInfo> lstDriverInfo;
    private Button order_head_cancel;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread
     * and may update the countdown label.
     */
    Handler handler = new Handler();
    /**
     * Starting value copied into each new MyThread; the label shows 30 down to 0, so the automatic
     * pick happens about 30 seconds after onLoad.
     */
    int second = 30;//倒计时秒数
    /**
     * Kept so cancelOrder, a driver choice, onNewIntent, closeActivity and onDestroy can all stop
     * the same countdown.
     */
    private MyThread myThread;
    private TextView txtGenerateCaptcha;
    /**
     * Taken from the first driver in onLoad and sent by cancelOrder.
     */
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car);
        listview_order = (PullToRefreshListView) findViewById(R.id.list_order);
        txtGenerateCaptcha = (TextView) findViewById(R.id.txtGenerateCaptcha);
        order_head_cancel = (Button) findViewById(R.id.order_head_cancel);
        order_head_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling needs confirmation: only the positive button calls cancelOrder, and
                // the negative one just closes the dialog and leaves the countdown running.
                new AlertDialog.Builder(SelectCarActivity.this)
                        .setTitle("行程提醒")
                        .setMessage("是否取消你的行程")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelOrder();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Runs after the views are bound, because it sets the adapter and starts the countdown
        // that writes into txtGenerateCaptcha.
        onLoad();
    }

    private void onLoad() {
        // The extra holds a JSON array that Gson turns into a list of ChoDriverInfo.
        String data = getIntent().getStringExtra("PushMessageCategory");
        lstDriverInfo = new Gson().fromJson(data, new TypeToken<List<ChoDriverInfo>>() {
        }.getType());
        driverInfoAdapter = new DriverInfoAdapter(this, lstDriverInfo);
        // Needs at least one driver: item 0 supplies the order id, and an empty list makes
        // getItem(0) throw IndexOutOfBoundsException.
        orderId = ((ChoDriverInfo) driverInfoAdapter.getItem(0)).getOrderId();
        listview_order.setAdapter(driverInfoAdapter);
        myThread = new MyThread();
        // post rather than postDelayed shows the first value at once; each run then reposts itself
        // one second later.
        handler.post(myThread);
        BaseApp.getApp();
        // Publishes this instance through a static field of BaseApp.
        BaseApp.selectCarActivity = this;
    }

    // 取消订单
    private void cancelOrder() {
        // Stopped before sending so the countdown cannot still auto-assign a driver to the order
        // being cancelled.
        myThread.setValue(false);
        CancelOrderModel cancelOrderModel = new CancelOrderModel();
        cancelOrderModel.OrderId = orderId;
        StringEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the empty catch is not
            // expected to run. The body is a JSON object with an OrderId field.
            entity = new StringEntity(new Gson().toJson(cancelOrderModel), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The reply arrives later through the callbacks below. The countdown stays stopped even if
        // this request fails, so no automatic pick follows a failed cancel.
        asyncHttpClient.post(SelectCarActivity.this, Host.CancelOrder, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // rst decides the outcome: OK returns to MainActivity, Error only logs the
                    // server's msg, and any other value shows a failure toast. A missing rst
                    // becomes an empty string through optString and counts as another value.
                    String rst = jsonObject.optString("rst");
                    if (TextUtils.equals(rst, "OK")) {
                        MyToast.show("订单取消成功！");
                        Intent in = new Intent(SelectCarActivity.this, MainActivity.class);
                        // Sent as the int 16 under the same key that this screen reads as a JSON
                        // string in onLoad.
                        in.putExtra("PushMessageCategory", 16);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    } else if (TextUtils.equals(rst, "Error")) {
                        LogCat.e(jsonObject.optString("msg"));
                    } else {
                        MyToast.show("订单取消失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                // Network or HTTP errors are only printed; the screen stays open with the
                // countdown already stopped.
                throwable.printStackTrace();
            }
        });


    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        // The header back button asks for the same cancel confirmation as the in-layout cancel
        // button and the back key.
        top_text.setText("等待应答");
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(SelectCarActivity.this)
                            .setTitle("行程提醒")
                            .setMessage("是否取消你的行程?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            cancelOrder();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                } catch (Exception ex) {
                    // Any exception while building or showing the dialog is printed, and the click
                    // does nothing else.
                    ex.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying a msg extra leaves the screen; others are ignored. The message
        // is forwarded unchanged, and the countdown is stopped first so it cannot assign a driver
        // afterwards.
        if (intent != null) {
            if (intent.getSerializableExtra("msg") != null) {
                myThread.setValue(false);
                DriverAcceptOrderMessage msg = (DriverAcceptOrderMessage) intent.getSerializableExtra("msg");
                Intent in = new Intent(SelectCarActivity.this, MainActivity.class);
                in.putExtra("msg", msg);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        }
    }

    @Override
    protected void handlerBackKeyDown() {
        // The back key does not leave directly; it asks whether to cancel the trip and keeps the
        // screen if the rider declines.
        new AlertDialog.Builder(this)
                .setTitle("行程提醒")
                .setMessage("是否取消你的行程?")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelOrder();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }


    /**
     * Countdown step that runs on handler, not on a thread of its own. Trace: runs show 30, 29 …
     * 0. The run that shows 0 leaves secondsLeft at -1, so that same run also enters the second
     * block and assigns the first driver. After setValue(false), the next run skips both blocks
     * and removes itself, ending the chain.
     */
    public class MyThread implements Runnable {

        /**
         * Copied from second when the runnable is built, so a later change to second does not
         * affect a countdown already running.
         */
        int secondsLeft = second;
        /**
         * Only ever set to false by the code in this class; once cleared, the countdown cannot be
         * resumed on this instance.
         */
        private boolean running = true;

        public MyThread() {
        }

        public void setValue(boolean running) {
            this.running = running;

        }

        @Override
        public void run() {
            if (secondsLeft >= 0 && running) {
                txtGenerateCaptcha.setText(secondsLeft + "秒");
                secondsLeft--;
                handler.postDelayed(this, 1000);
            }

            // 倒计时结束，自动选择第一个司机
            if (secondsLeft < 0 && running) {
                // Removes the callback just posted when secondsLeft went from 0 to -1. This makes the
                // assignment below run only once.
                handler.removeCallbacks(this);
                // Takes whichever driver is at index 0 now, which differs from the first one shown
                // if removeView dropped it; an empty list throws here.
                ChoDriverInfo firstDriver = (ChoDriverInfo) driverInfoAdapter.getItem(0);
                ReceiverOrder newOrder = new ReceiverOrder();
                newOrder.setDriverId(firstDriver.getDriverId());
                newOrder.setOrderId(firstDriver.getOrderId());
                newOrder.setCustomerTelephone(SharedPreferencesUtils.getString(SelectCarActivity.this, "user_telephone"));
                newOrder.setTotalPrice(firstDriver.getTotalPrice());
                StringEntity entity = null;
                try {
                    entity = new StringEntity(new Gson().toJson(newOrder), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same AssignDriver request and reply handling as the choose button in the
                // adapter, except that running is left as is because the callback was already
                // removed.
                asyncHttpClient.post(SelectCarActivity.this, Host.AssignDriver, entity, "", new TextHttpResponseHandler("utf-8") {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject result = new JSONObject(responseString);
                                if (TextUtils.equals("OK", result.optString("rst"))) {
                                    // Data is read as a string and parsed again; optString also
                                    // yields the text of a nested object. A missing Data gives an
                                    // empty string whose parse throws JSONException, caught below,
                                    // so no screen change happens.
                                    JSONObject data = new JSONObject(result.optString("Data"));
                                    DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
                                    // Category 1 is set on the message handed to MainActivity;
                                    // closeActivity uses 6 instead.
                                    msg.setPushMessageCategory(1);
                                    msg.setCarNo(data.optString("CarNo"));
                                    msg.setDriverId(data.optString("DriverId"));
                                    msg.setDriverTelephone(data.optString("DriverTelephone"));
                                    msg.setName(data.optString("Name"));
                                    // CurrentLoc is parsed the same way; lat and lon stay strings,
                                    // and a missing field becomes an empty string.
                                    String loc = data.optString("CurrentLoc");
                                    JSONObject jsonObject = new JSONObject(loc);
                                    String lat = jsonObject.optString("lat");
                                    String lon = jsonObject.optString("lon");
                                    Loc currentLoc = new Loc();
                                    currentLoc.setLat(lat);
                                    currentLoc.setLon(lon);
                                    msg.setCurrentLoc(currentLoc);
                                    Intent in = new Intent(SelectCarActivity.this, MainActivity.class);
                                    in.putExtra("msg", msg);
                                    // The price comes from the local driver entry, not from the
                                    // server reply.
                                    in.putExtra("totalprice", firstDriver.getTotalPrice());
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
            // Reached on the first run after setValue(false); removes any pending copy so no
            // further tick or pick happens.
            if (!running) {
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * Parses a JSON array of drivers but adds only its first element; an empty array changes
     * nothing. Duplicates are not checked, so a driver sent twice is listed twice.
     */
    public void refreshView(String Data) {
        List<ChoDriverInfo> tempDriverInfo = new Gson().fromJson(Data, new TypeToken<List<ChoDriverInfo>>() {
        }.getType());
        if (tempDriverInfo.size() > 0) {
            lstDriverInfo.add(tempDriverInfo.get(0));
            driverInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry whose driver id equals Data. If none matches, GetDriverInfo returns
     * null, remove(null) leaves the list unchanged, and the adapter is still notified.
     */
    public void removeView(String Data) {
        ChoDriverInfo driverInfo = GetDriverInfo(lstDriverInfo, Data);
        lstDriverInfo.remove(driverInfo);
        driverInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Stops the countdown, changes the given message to category 6 in place, and hands it to
     * MainActivity.
     */
    public void closeActivity(DriverAcceptOrderMessage Data) {
        myThread.setValue(false);
        Data.setPushMessageCategory(6);
        Intent in = new Intent(this, MainActivity.class);
        in.putExtra("msg", Data);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);

    }

    /**
     * Linear search with TextUtils.equals, so two null ids count as equal; returns the first match
     * or null.
     */
    private ChoDriverInfo GetDriverInfo(List<ChoDriverInfo> lisDriverInfo, String driverId) {
        Iterator<ChoDriverInfo> iterator = lisDriverInfo.iterator();
        ChoDriverInfo info;
        while (iterator.hasNext()) {
            info = iterator.next();
            if (TextUtils.equals(driverId, info.getDriverId())) {
                return info;
            }
        }
        return null;
    }


    /**
     * 适配器
     */
    class DriverInfoAdapter extends BaseAdapter {
        /**
         * Holds the list reference it is given, not a copy, so getCount and getItem follow later
         * changes to lstDriverInfo.
         */
        private List<ChoDriverInfo> list;
        private Context context;

        public DriverInfoAdapter(Context context, List<ChoDriverInfo> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so a driver's id shifts when an earlier driver is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache viewCache = null;
            // Rows are recycled: a row is inflated and its views cached in a ViewCache tag once,
            // and later calls read the tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_selectcar_item, null);
                viewCache = new ViewCache();
                viewCache.img_car_type = (ImageView) convertView.findViewById(R.id.img_car_type);
                viewCache.txt_driver_name = (TextView) convertView.findViewById(R.id.txt_driver_name);
                viewCache.txt_car_no = (TextView) convertView.findViewById(R.id.txt_car_no);
                viewCache.txt_car_license = (TextView) convertView.findViewById(R.id.txt_car_license);
                viewCache.txt_contact_type = (TextView) convertView.findViewById(R.id.txt_contact_type);
                viewCache.rl_select_car = (LinearLayout) convertView.findViewById(R.id.rl_select_car);
                viewCache.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
                viewCache.img_realname_authen = (ImageView) convertView.findViewById(R.id.img_realname_authen);
                viewCache.img_license_cert = (ImageView) convertView.findViewById(R.id.img_license_cert);
                viewCache.img_user_eval_1 = (ImageView) convertView.findViewById(R.id.img_user_eval_1);
                viewCache.img_user_eval_2 = (ImageView) convertView.findViewById(R.id.img_user_eval_2);
                viewCache.img_user_eval_3 = (ImageView) convertView.findViewById(R.id.img_user_eval_3);
                viewCache.img_user_eval_4 = (ImageView) convertView.findViewById(R.id.img_user_eval_4);
                viewCache.img_user_eval_5 = (ImageView) convertView.findViewById(R.id.img_user_eval_5);
                viewCache.txt_choose = (TextView) convertView.findViewById(R.id.txt_choose);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }

            // Final so the click listener below captures the driver for this position.
            final ChoDriverInfo driver = list.get(position);

            viewCache.txt_driver_name.setText("司机姓名：" + driver.getName());
            viewCache.txt_car_no.setText("小车号：" + driver.getCarNo());
            // A null licence shows a placeholder; name, car number and phone are printed as given,
            // so a null there shows as the text null.
            viewCache.txt_car_license.setText(driver.getCarLicense() == null ? "车牌号：(无)" :
                    "车牌号：" + driver.getCarLicense());
            viewCache.txt_contact_type.setText("联系方式：" + driver.getDriverTelephone());
            // The price must be non-null, since toString is called on it.
            viewCache.txt_price.setText(driver.getTotalPrice().toString());
            //司机是否实名认证
            if (driver.isIDApproveStatus()) {
                viewCache.img_realname_authen.setImageResource(R.mipmap.sfz_rz);
            } else {
                viewCache.img_realname_authen.setImageResource(R.mipmap.sfz);
            }
            //司机驾驶证是否认证
            if (driver.isDriverLicenseApproveStatus()) {
                viewCache.img_license_cert.setImageResource(R.mipmap.jsz_rz);
            } else {
                viewCache.img_license_cert.setImageResource(R.mipmap.jsz);
            }
            // Set again on every call because a recycled row may last have shown another driver.
            viewCache.txt_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReceiverOrder receiverOrder = new ReceiverOrder();
                    receiverOrder.setDriverId(driver.getDriverId());
                    receiverOrder.setOrderId(driver.getOrderId());
                    receiverOrder.setCustomerTelephone(SharedPreferencesUtils.getString(SelectCarActivity.this, "user_telephone"));
                    receiverOrder.setTotalPrice(driver.getTotalPrice());
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(new Gson().toJson(receiverOrder), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On rst OK the countdown is stopped before MainActivity starts; on any other
                    // reply or a failure the screen stays and the countdown keeps running.
                    asyncHttpClient.post(SelectCarActivity.this, Host.AssignDriver, entity, "", new TextHttpResponseHandler("utf-8") {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject result = new JSONObject(responseString);
                                    if (TextUtils.equals("OK", result.optString("rst"))) {
                                        JSONObject data = new JSONObject(result.optString("Data"));
                                        DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
                                        msg.setPushMessageCategory(1);
                                        msg.setCarNo(data.optString("CarNo"));
                                        msg.setDriverId(data.optString("DriverId"));
                                        msg.setDriverTelephone(data.optString("DriverTelephone"));
                                        msg.setName(data.optString("Name"));
                                        String loc = data.optString("CurrentLoc");
                                        JSONObject jsonObject = new JSONObject(loc);
                                        String lat = jsonObject.optString("lat");
                                        String lon = jsonObject.optString("lon");
                                        Loc currentLoc = new Loc();
                                        currentLoc.setLat(lat);
                                        currentLoc.setLon(lon);
                                        msg.setCurrentLoc(currentLoc);
                                        myThread.setValue(false);
                                        // The adapter's context is the activity passed in onLoad,
                                        // so this starts MainActivity from this screen.
                                        Intent in = new Intent(context, MainActivity.class);
                                        in.putExtra("msg", msg);
                                        in.putExtra("totalprice", receiverOrder.getTotalPrice());
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(in);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            });
            return convertView;
        }

        /**
         * 加载图片
         */
        public void LoadImage(ImageView img, String src) {
            // Skips empty sources and the literal text null; other strings go to the shared
            // ImageLoader with the app-wide display options. The listener callbacks are empty, so
            // load results are not acted on.
            if (!TextUtils.isEmpty(src) && !TextUtils.equals("null", src)) {
                ImageLoader.getInstance().displayImage(src, img, BaseApp.getApp().options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }

        /**
         * ListView 优化
         */
        public final class ViewCache {
            /**
             * Views of one row, found once in getView and kept as that row's tag.
             */
            public ImageView img_car_type;//车型
            public TextView txt_driver_name;//司机姓名
            public TextView txt_car_no;//小车号
            public TextView txt_car_license;//车牌号
            public TextView txt_contact_type;//联系方式
            public LinearLayout rl_select_car;
            public TextView txt_price;
            public ImageView img_realname_authen;//实名认证
            public ImageView img_license_cert;//驾驶证认证
            public ImageView img_user_eval_1;//评星1
            public ImageView img_user_eval_2;//评星2
            public ImageView img_user_eval_3;//评星3
            public ImageView img_user_eval_4;//评星4
            public ImageView img_user_eval_5;//评星5
            public TextView txt_choose;//选择
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A destroyed screen (e.g. recreated on rotation) must not go on counting down and assign
        // a driver; the new screen runs its own countdown.
        handler.removeCallbacks(myThread);
        super.onDestroy();
    }

}
