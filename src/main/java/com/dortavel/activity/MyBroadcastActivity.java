/*
 * Shows the current customer's broadcasts as a paged pull-to-refresh list. listMyBroadcast posts a
 * JSON body with the customer id and page index, and the reply's Data array is parsed with Gson
 * into MyBroadcast rows held in broadcastList, which the adapter reads directly. Pull-down
 * replaces the list from page 1, pull-up appends the next page, and CurrentPageIndex records the
 * last page that returned rows. Tapping a row opens EmptyActivity with request code 5, and when it
 * comes back with isRefresh, that row is marked as commented in place.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.MyBroadcast;
import com.dortavel.bean.MyBroadcastModel;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.TimeUtils;
import com.dortavel.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyBroadcastActivity extends BaseActivity {

    private PullToRefreshListView pull_refresh_list;

    /**
     * 广播列表
     */
    private List<MyBroadcast> broadcastList = null;

    /**
     * Gson解析
     */
    private Gson gson = new Gson();


    private MyBroadcastAdapter myBroadcastAdapter;

    /**
     * 页数记录，默认为1
     */
    private int CurrentPageIndex = 1;

    /**
     * These tell listMyBroadcast whether to rebuild the list (PULLDOWN) or append to it (PULLUP).
     */
    private final int PULLDOWN = 0;

    private final int PULLUP = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybroadcast);
        initView();
        // The first load counts as a pull-down from page 1.
        listMyBroadcast(CurrentPageIndex, PULLDOWN);
    }

    private void initView() {
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.broadcast_list);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1. Pull-up asks for the page after the last
                // one shown, and the index moves on only once that page's rows arrive.
                CurrentPageIndex = 1;
                listMyBroadcast(CurrentPageIndex, PULLDOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listMyBroadcast(CurrentPageIndex + 1, PULLUP);
            }
        });
    }


    /**
     * Shows a progress dialog and posts the model as UTF-8 JSON through the inherited
     * asyncHttpClient, with an empty content type. If serialisation throws, the exception is
     * swallowed and the post goes out with a null entity. Either callback closes the dialog and
     * ends the refresh animation.
     */
    private void listMyBroadcast(final int pageIndex, final int pullDirection) {
        CustomProgressDialog.showProgressDialog(this, "加载中……");
        MyBroadcastModel broadcastModel = new MyBroadcastModel();
        broadcastModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        broadcastModel.setPageIndex(pageIndex);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(broadcastModel), "utf-8");
        } catch (Exception e) {
        }
        asyncHttpClient.post(this, Host.ListBroadcasts, entity, "", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, String responseString) {
                CustomProgressDialog.closeProgressDialog();

                // The pull animation ends before parsing, so it stops even when the reply is
                // malformed or rst is not OK; in those cases the list is left untouched.
                pull_refresh_list.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String rst = jsonObject.optString("rst");
                    String Data = jsonObject.optString("Data");
                    jsonObject.optString("msg");
                    // Any rst other than OK leaves the list and the page index unchanged.
                    if (TextUtils.equals(rst, "OK")) {
                        // A new list is started on the first reply or on pull-down, and the adapter
                        // is bound to it, so later addAll calls show up after notifyDataSetChanged.
                        // Pull-up appends to the existing one.
                        if (broadcastList == null || pullDirection == PULLDOWN) {
                            broadcastList = new ArrayList<>();
                            myBroadcastAdapter = new MyBroadcastAdapter(MyBroadcastActivity.this, broadcastList);
                            pull_refresh_list.setAdapter(myBroadcastAdapter);
                        }
                        // An empty page "[]" adds nothing.
                        if (!TextUtils.equals(Data, "[]")) {
                            List<MyBroadcast> pageBroadcasts = gson.fromJson(Data, new TypeToken<List<MyBroadcast>>() {
                            }.getType());
                            broadcastList.addAll(pageBroadcasts);
                            // Example: pages 1 to 3 are shown and a pull-up requests page 4. If
                            // page 4 returns [], the index stays 3 and the next pull-up asks for 4
                            // again. A pull-down that returns [] still empties the list, because
                            // the list was replaced above.
                            CurrentPageIndex = pageIndex;
                            myBroadcastAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Failures show the network error toast and leave the list and the page index as
                // they were.
                MyToast.show(R.string.net_error);
                CustomProgressDialog.closeProgressDialog();
                pull_refresh_list.onRefreshComplete();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 matches the row tap in the adapter, which sends the tapped row's index as
        // the position extra.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (null != data) {
                boolean isRefresh = data.getBooleanExtra("isRefresh", false);
                if (isRefresh) {
                    int postion = data.getIntExtra("position", -1);
                    MyBroadcast broadcast = broadcastList.get(postion);
                    // Setting hasCommented to 1 makes getView show 已评价 for that row when it is a
                    // received broadcast.
                    broadcast.setHasCommented(1);
                    broadcastList.set(postion, broadcast);
                    myBroadcastAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Both the header button and the back key call destoryCurrentActivity without setting a
     * result.
     */
    @Override
    protected void setHeadView(Button top_button, final TextView top_text) throws Exception {
        top_text.setText("我的广播");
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

    /**
     * 列表项视图缓存
     */
    public class ViewHolder {
        public TextView adapter_mybroadcast_content_tv;
        public TextView adapter_mybroadcast_location_tv;
        public TextView adapter_mybroadcast_evaluate;
        public TextView txt_broad_date;
        public ImageView adapter_myroute_out_image;
        public ImageView adapter_myroute_in_image;
        public LinearLayout line_item;
    }

    /**
     * 适配器
     */
    private class MyBroadcastAdapter extends BaseAdapter {


        private LayoutInflater inflater;

        /**
         * This is the same List object as broadcastList, so rows the activity appends are shown
         * after notifyDataSetChanged without rebinding the adapter.
         */
        private List<MyBroadcast> list;

        public Context context;

        public MyBroadcastAdapter(Context context, List<MyBroadcast> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(this.context);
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
            // The row id is simply its position.
            return position;
        }

        /**
         * 获取View
         *
         * @param position    位置
         * @param convertView 转换视图
         * @param parent      parent
         * @return View
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_mybroadcast, null);
                holder.adapter_mybroadcast_content_tv = (TextView) convertView.findViewById(R.id.adapter_mybroadcast_content_tv);
                holder.adapter_mybroadcast_location_tv = (TextView) convertView.findViewById(R.id.adapter_mybroadcast_location_tv);
                holder.adapter_mybroadcast_evaluate = (TextView) convertView.findViewById(R.id.adapter_mybroadcast_evaluate);
                holder.txt_broad_date = (TextView) convertView.findViewById(R.id.txt_broad_date);
                holder.adapter_myroute_out_image = (ImageView) convertView.findViewById(R.id.adapter_myroute_out_image);
                holder.adapter_myroute_in_image = (ImageView) convertView.findViewById(R.id.adapter_myroute_in_image);
                holder.line_item = (LinearLayout) convertView.findViewById(R.id.line_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.adapter_mybroadcast_location_tv.setText(list.get(position).getLocationName());
            holder.adapter_mybroadcast_content_tv.setText(list.get(position).getMessageContent());
            // isReceived 0 shows the outgoing icon with an empty rating text. Any other value
            // shows the incoming icon, with 已评价 when hasCommented is 1 and 未评价 otherwise.
            if (list.get(position).isReceived() == 0) {
                holder.adapter_mybroadcast_evaluate.setText("");
                holder.adapter_myroute_out_image.setVisibility(View.VISIBLE);
                holder.adapter_myroute_in_image.setVisibility(View.GONE);
            } else {
                holder.adapter_myroute_out_image.setVisibility(View.GONE);
                holder.adapter_myroute_in_image.setVisibility(View.VISIBLE);
                holder.adapter_mybroadcast_evaluate.setText(list.get(position).isHasCommented() == 1 ? "已评价" : "未评价");
            }
            holder.txt_broad_date.setText(TimeUtils.ConvertFromUTCToLocalTime(list.get(position).getCreatedDate()));

            // A new listener is set on every bind so it captures the current position. The detail
            // screen gets the row as Gson JSON, its received flag as a boolean, the position and
            // from 5, and it reports back through request code 5.
            holder.line_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyBroadcastActivity.this, EmptyActivity.class);
                    mIntent.putExtra("broadcast", new Gson().toJson(list.get(position)));
                    mIntent.putExtra("isReceived", (list.get(position).isReceived() == 1));
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("from", 5);
                    startActivityForResult(mIntent, 5);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });

            return convertView;
        }

        /**
         * Swaps in a new backing list when one is given. A null argument keeps the current list
         * but still refreshes the views.
         */
        public void updatedatalistView(List<MyBroadcast> list) {
            if (list != null) {
                this.list = list;
            }
            notifyDataSetChanged();
        }
    }

}
