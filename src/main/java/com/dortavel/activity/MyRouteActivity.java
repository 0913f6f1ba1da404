/*
 * Shows the signed-in customer's trips in a pull-to-refresh list, loaded a page at a time from the
 * ListOrder endpoint. onCreate and pull-down fetch page 1 and rebuild the list; pull-up fetches
 * the page after CurrentPageIndex and appends its rows to the same list, which MyRouteAdapter
 * shares by reference. The adapter labels each row by payment and evaluation state and picks what
 * a tap opens: CompleteActivity, a detail screen awaiting evaluation, or a detail screen with no
 * result. Taps record the row in enter_position, and onActivityResult writes the returned MyRoute
 * back into that slot of routeList.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.ListOrderModel;
import com.dortavel.bean.MyRoute;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyRouteActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult from the row taps and matched in
     * onActivityResult.
     */
    private static final int MyRoute_MyEvaluate = 1;
    private static final int MyRoute_Pay_Cash = 2;

    private MyRouteAdapter myRouteAdapter;

    // 行程列表
    private List<MyRoute> routeList = null;

    private Gson gson = new Gson();

    private PullToRefreshListView pull_refresh_list;

    /**
     * Pages are 1-based: the last page shown. A pull-up advances this once its page's rows arrive.
     */
    private int CurrentPageIndex = 1;

    /**
     * Values for pullDirection: PULLDOWN rebuilds the list from the reply, PULLUP appends to it.
     */
    private final int PULLDOWN = 0;
    private final int PULLUP = 1;

    /**
     * Row index of the last tapped trip, set just before another screen starts and used when its
     * result comes back.
     */
    private int enter_position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroute);

        initView();

        // The first load takes the same path as a pull-down, so routeList and the adapter are
        // created by the first successful reply.
        getRouteOrderList(CurrentPageIndex, PULLDOWN);
    }

    private void initView() {
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        pull_refresh_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // A pull-down always restarts at page 1.
                        CurrentPageIndex = 1;
                        getRouteOrderList(CurrentPageIndex, PULLDOWN);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Asks for the page after the one shown; CurrentPageIndex itself changes
                        // only when that page returns rows.
                        getRouteOrderList(CurrentPageIndex + 1, PULLUP);
                    }

                });
    }

    /**
     * 请求行程列表
     */
    private void getRouteOrderList(final int pageIndex, final int pullDirection) {

        // Both response callbacks close this dialog and end the pull spinner.
        CustomProgressDialog.showProgressDialog(MyRouteActivity.this, "加载中……");

        ListOrderModel model = new ListOrderModel();

        // The request body is ListOrderModel serialized by Gson: the customer id from preferences
        // plus the page number.
        model.setId(SharedPreferencesUtils.getString(MyRouteActivity.this,
                "user_customer_id"));

        model.setPageIndex(pageIndex);
        StringEntity entity = null;

        try {
            entity = new StringEntity(new Gson().toJson(model), "utf-8");
        } catch (Exception e1) {
        }

        asyncHttpClient.post(MyRouteActivity.this, Host.ListOrder, entity, "",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String response) {

                        LogCat.e("行程列表:" + response);

                        // The dialog and spinner end before parsing, so a reply that throws below
                        // still leaves the list usable.
                        CustomProgressDialog.closeProgressDialog();

                        pull_refresh_list.onRefreshComplete();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String rst = jsonObject.optString("rst");
                            String Data = jsonObject.optString("Data");
                            jsonObject.optString("msg");

                            // Any rst other than OK shows a failure toast and leaves the list and
                            // page index as they were.
                            if (TextUtils.equals(rst, "OK")) {
                                // 首次加载或下拉刷新时重建列表
                                // The adapter is recreated to hold that new list. Later pages are
                                // appended to the list the adapter already holds, so a refresh is
                                // enough.
                                if (routeList == null
                                        || pullDirection == PULLDOWN) {
                                    // On a pull-down this happens before the Data check, so an
                                    // empty first page clears the old rows.
                                    routeList = new ArrayList<MyRoute>();
                                    myRouteAdapter = new MyRouteAdapter(MyRouteActivity.this, routeList);
                                    pull_refresh_list.setAdapter(myRouteAdapter);
                                }

                                // An empty page adds nothing, so pulling up past the last page
                                // changes nothing on screen.
                                if (!TextUtils.equals(Data, "[]")) {
                                    // Data is a JSON array string turned into MyRoute objects; the
                                    // TypeToken keeps the element type that erasure would
                                    // otherwise lose.
                                    List<MyRoute> pageRoutes = gson.fromJson(Data, new TypeToken<List<MyRoute>>() {
                                    }.getType());
                                    routeList.addAll(pageRoutes);
                                    // E.g. with page 3 shown, a pull-up asks for page 4; rows make
                                    // CurrentPageIndex 4, while an empty reply, failure or parse
                                    // error keeps it 3, so the next pull-up asks for 4 again.
                                    CurrentPageIndex = pageIndex;
                                    myRouteAdapter.notifyDataSetChanged();

                                }

                            } else {
                                MyToast.show("获取失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable throwable) {
                        // Network or HTTP failures only toast; the list and CurrentPageIndex keep
                        // their values.
                        throwable.printStackTrace();
                        MyToast.show(R.string.net_error);
                        CustomProgressDialog.closeProgressDialog();
                        pull_refresh_list.onRefreshComplete();

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike: on RESULT_OK the returned MyRoute replaces the row
        // at enter_position and the list redraws; any other result leaves the row as it was.
        switch (requestCode) {
            case MyRoute_MyEvaluate:
                if (resultCode == RESULT_OK) {

                    MyRoute myRoute = (MyRoute) data
                            .getSerializableExtra("myRoute");

                    routeList.set(enter_position, myRoute);

                    myRouteAdapter.notifyDataSetChanged();


                }
                break;

            case MyRoute_Pay_Cash:

                if (resultCode == RESULT_OK) {

                    MyRoute myRoute = (MyRoute) data
                            .getSerializableExtra("myRoute");

                    routeList.set(enter_position, myRoute);

                    myRouteAdapter.notifyDataSetChanged();


                }
                break;

            default:
                break;
        }

    }


    /**
     * Keeps the list reference it is given, so rows added to routeList appear after
     * notifyDataSetChanged without being passed in again.
     */
    private class MyRouteAdapter extends BaseAdapter {
        public Context context;

        /**
         * 行程List
         **/
        private List<MyRoute> list;
        private LayoutInflater inflater;

        public MyRouteAdapter(Context context, List<MyRoute> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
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
            // Row ids are positions, so they shift if rows are inserted before them.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 1.声明组件变量
            final ViewHolder holder;
            // 2.判断该行是否是第一次调用
            if (convertView == null) {
                // 3.把布局文件转成view
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.adapter_myroute, null);
                // 4.找打布局中的所有组件赋给holder中的组件变量
                holder.adapter_myroute_start_tv = (TextView) convertView
                        .findViewById(R.id.adapter_myroute_start_tv);
                holder.adapter_myroute_evaluate = (TextView) convertView
                        .findViewById(R.id.adapter_myroute_evaluate);
                holder.adapter_myroute_end_tv = (TextView) convertView
                        .findViewById(R.id.adapter_myroute_end_tv);
                holder.adapter_myroute_enter = (ImageView) convertView
                        .findViewById(R.id.adapter_myroute_enter);

                holder.txt_route_date = (TextView) convertView
                        .findViewById(R.id.txt_route_date);
                holder.line_item = (LinearLayout) convertView.findViewById(R.id.line_item);
                holder.line_travel_content = (RelativeLayout) convertView.findViewById(R.id.line_travel_content);


                convertView.setTag(holder);
            } else {
                // 取值
                holder = (ViewHolder) convertView.getTag();
            }
            holder.adapter_myroute_start_tv.setText(list.get(position)
                    .getFrom());
            // A createdDate in a form such as yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss,
            // since every T is replaced by a space; a null date throws here.
            String date = list.get(position).getCreatedDate().replace("T", " ");
            holder.txt_route_date.setText(date);
            // 已付款时显示评价或取消状态

            if (list.get(position)
                    .isMoneyChecked()) {
                if (list.get(position)
                        .isHasEvaluated()) {

                    holder.adapter_myroute_evaluate.setText("已评价");


                } else if (!list.get(position)
                        .isHasEvaluated()) {
                    // For a paid trip not yet evaluated, orderStatus 1 gives the cancelled label
                    // and 0 the awaiting-evaluation label.
                    if (list.get(position).getOrderStatus() == 1) {

                        holder.adapter_myroute_evaluate.setText("已取消");

                    } else if (list.get(position).getOrderStatus() == 0) {
                        holder.adapter_myroute_evaluate
                                .setText("待评价");

                    }

                }

            } else {
                holder.adapter_myroute_evaluate
                        .setText("未付款");

            }
            holder.adapter_myroute_end_tv.setText(list.get(position)
                    .getTo());


            // The three branches cover every combination of paid and evaluated, so each bind
            // replaces any listener a recycled view carries from an earlier row.
            if (!list.get(position).isMoneyChecked()) {

                holder.line_travel_content
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // position is final and captured, so the tap acts on the row this
                                // view was last bound to.
                                enter_position = position;

                                Intent intentEvaluation = new Intent();
                                intentEvaluation.putExtra("driverId", list.get(position)
                                        .getDriverId());
                                intentEvaluation.putExtra("orderId", list.get(position)
                                        .getId());
                                intentEvaluation.putExtra("driverName", list.get(position)
                                        .getDriverName());
                                intentEvaluation.putExtra("driverTelephone", list.get(position)
                                        .getDriverTelephone());
                                intentEvaluation.putExtra("from", list.get(position)
                                        .getFrom());
                                intentEvaluation.putExtra("to", list.get(position)
                                        .getTo());
                                // The ternary is promoted to double, so the extra is a double
                                // either way: a null price sends 0.0 and "12.5" sends 12.5, while
                                // a non-numeric price throws NumberFormatException on tap.
                                intentEvaluation.putExtra("price", list.get(position)
                                        .getTotalPrice() == null ? 0 : Double.parseDouble(list.get(position)
                                        .getTotalPrice()));

                                intentEvaluation.putExtra("carNo", list.get(position)
                                        .getCarNo());

                                intentEvaluation.putExtra("isRoute", 1);

                                intentEvaluation.putExtra("myRoute", list.get(position));
                                intentEvaluation.setClass(MyRouteActivity.this,
                                        CompleteActivity.class);

                                // Unpaid trips open CompleteActivity under MyRoute_Pay_Cash, so a
                                // RESULT_OK reply replaces this row.
                                startActivityForResult(intentEvaluation, MyRoute_Pay_Cash);

                                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                            }
                        });

            } else if (!list.get(position)
                    .isHasEvaluated()) {
                holder.line_travel_content
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                enter_position = position;
                                MyRoute routeEvaluation = list.get(position);
                                Intent intent = new Intent(
                                        MyRouteActivity.this,
                                        RouteDetailActivity.class);
                                // A paid, unevaluated trip opens the detail with hasEvaluation 0
                                // under MyRoute_MyEvaluate, so a RESULT_OK reply replaces this
                                // row.
                                intent.putExtra("hasEvaluation", 0);
                                intent.putExtra("myRoute", routeEvaluation);
                                startActivityForResult(intent, MyRoute_MyEvaluate);
                                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);

                            }
                        });


            } else if (list.get(position)
                    .isHasEvaluated()) {
                holder.line_travel_content
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enter_position = position;
                                MyRoute routeEvaluation = list.get(position);
                                Intent intent = new Intent(
                                        MyRouteActivity.this,
                                        RouteDetailActivity.class);
                                intent.putExtra("hasEvaluation", 1);
                                intent.putExtra("myRoute", routeEvaluation);
                                // Evaluated trips open the detail with hasEvaluation 1 and await
                                // no result, so this row is not updated on return.
                                startActivity(intent);
                                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);

                            }
                        });
            }

            return convertView;
        }

        /**
         * 刷新数据
         *
         * @param list
         */
        public void updatedatalistView(List<MyRoute> list) {
            // A null list keeps the current one but still triggers a redraw.
            if (list != null) {
                this.list = list;
            }
            notifyDataSetChanged();
        }

        /**
         * Holds a row's child views so a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public TextView adapter_myroute_start_tv;
            public TextView adapter_myroute_evaluate;
            public TextView adapter_myroute_end_tv;
            public TextView txt_route_date;

            public ImageView adapter_myroute_enter;

            public LinearLayout line_item;

            public RelativeLayout line_travel_content;
        }
    }


    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        // Titles the header and makes its button close the screen, the same as the back key.
        top_text.setText("我的行程");
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                destoryCurrentActivity();
            }
        });

    }

    @Override
    protected void handlerBackKeyDown() {
        destoryCurrentActivity();
    }

}
